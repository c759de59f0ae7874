package com.ixvirex.sdk.push.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushBeansTest {

    @Test
    public void beansDecideAddressesTimesAndPushable() {
        ArrayList<ArrayList<String>> rows = new ArrayList<>();
        // The first entry of each row is the host name; the rest are its addresses.
        rows.add(new ArrayList<>(Arrays.asList("push.a", "10.0.0.1", "10.0.0.2")));
        rows.add(new ArrayList<>(Arrays.asList("push.b")));
        ServerAddressBean bean = new ServerAddressBean(rows);
        assertArrayEquals(new String[]{"10.0.0.1", "10.0.0.2"}, bean.getAddress("push.a"));
        // A host with no addresses gives an empty array, while an unknown host or null rows give
        // null.
        assertArrayEquals(new String[0], bean.getAddress("push.b"));
        assertNull(bean.getAddress("push.c"));
        assertNull(new ServerAddressBean(null).getAddress("push.a"));

        // 60 000 left offline keeps the client offline; 0 lets it come online.
        assertFalse(new OfflineTimeBean(60_000).shouldOnLine());
        assertTrue(new OfflineTimeBean(0).shouldOnLine());
        assertFalse(new RecoveryTimeBean(60_000).isRecovered());
        // A negative recovery time counts as recovered.
        assertTrue(new RecoveryTimeBean(-1).isRecovered());

        assertTrue(new ClientPushableBean(true).isPushable());
        assertFalse(new ClientPushableBean(false).isPushable());
    }
}
