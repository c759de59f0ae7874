package com.ixvirex.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvirex.sdk.DroiError;
import com.ixvirex.stubs.CloudStandIn;
import com.teltaria.aidlservice.internal.ServiceConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DroiCloudTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() {
        Core.initialize(RuntimeEnvironment.getApplication());
        cloud = new CloudStandIn().start().pointSdkHere();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void callRestApiRoundTripAndServerDown() {
        // The error starts out non-OK, so the assertion below shows that a success resets it.
        DroiError error = new DroiError(1, "stale");
        String answer = DroiCloud.callRestApi("app1", "/droianalytics/v2/data/c1", DroiCloud.Method.POST,
                "{\"k\":\"v\"}", error);
        assertTrue(error.toString(), error.isOk());
        assertEquals("{\"Code\":0}", answer);
        // The posted body is stored as one element under the collection id at the end of the path.
        assertEquals("[{\"k\":\"v\"}]", cloud.analyticsData("c1").toString());

        cloud.stop();
        error = new DroiError();
        assertNull(DroiCloud.callRestApi("app1", "/droianalytics/v2/data/c1", DroiCloud.Method.POST, "{}", error));
        assertFalse(error.isOk());
        assertEquals(ServiceConstants.ERR_NETWORK, error.getCode());
    }
}
