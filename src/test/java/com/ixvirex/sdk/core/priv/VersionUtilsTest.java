package com.ixvirex.sdk.core.priv;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionUtilsTest {

    @Test
    public void compareVersionsDecidesTheHandOver() {
        // Parts compare as numbers, so 10 beats 9. Only as many parts as the shorter version has
        // are compared, so "1.2" equals "1.2.5". A non-numeric part or null gives invalid.
        assertEquals(VersionUtils.greater, VersionUtils.compareVersions("0.5.10", "0.5.9"));
        assertEquals(VersionUtils.less, VersionUtils.compareVersions("0.4.99", "0.5.0"));
        assertEquals(VersionUtils.equal, VersionUtils.compareVersions("1.2", "1.2.5"));
        assertEquals(VersionUtils.invalid, VersionUtils.compareVersions("1.x", "1.2"));
        assertEquals(VersionUtils.invalid, VersionUtils.compareVersions(null, "1.2"));
    }
}
