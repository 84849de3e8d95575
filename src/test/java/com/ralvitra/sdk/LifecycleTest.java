package com.ralvitra.sdk;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LifecycleTest extends SdkTestCase {

    @Test
    public void loginReachesTheLongConnection() {
        login();
        assertEquals(true, cloud.isConnected(USER));
    }
}
