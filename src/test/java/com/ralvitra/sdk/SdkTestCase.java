/*
 * Base class for the SDK tests. It starts one CloudStub per test class, and for each test a fresh
 * Robolectric Activity, mounted external storage and a new temporary SdkConfig.baseDir. It points
 * the SDK at the cloud and at loopback broadcast, and registers an EventLog listener before
 * startSDK. Subclasses read callbacks through expect, which waits up to WAIT and checks the result
 * code.
 */
package com.ralvitra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.Environment;

import com.ralvitra.example.EventLog;
import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.util.SdkConfig;
import com.ralvitra.stub.cloud.CloudStub;

import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The host an app gives the SDK (an Activity, mounted storage, a network), the stand-in cloud, and a started SDK. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected static final String USER = "13800000001";
    protected static final String PASSWORD = "pass1234";
    protected static final String DEVICE = "dev00000001";
    protected static final String PRODUCT = "100";
    /**
     * Milliseconds that expect, and the polls built on it, wait before failing.
     */
    protected static final long WAIT = 15000;

    protected static CloudStub cloud;

    protected Activity activity;
    protected EventLog events;
    protected RalvitraSDK sdk;

    @BeforeClass
    public static void startStandIns() {
        // Port 0 lets the cloud pick free ports; tests read them back through nlsAddress and
        // baseUrl.
        cloud = CloudStub.start("stubs/data", 0, 0, 0);
    }

    @AfterClass
    public static void stopStandIns() {
        cloud.stop();
    }

    @Before
    public void startSdk() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sdk = RalvitraSDK.getInstance();
        sdk.setContext(activity);
        // A new temp directory per test, so files downloaded or written by one test do not reach
        // the next.
        SdkConfig.baseDir = Files.createTempDirectory("sdk").toString();
        SdkConfig.broadcastHost = "127.0.0.1";
        sdk.setServerAddress(cloud.nlsAddress(), cloud.baseUrl());
        events = new EventLog(false);
        // The listener is set before startSDK, so startup callbacks such as the catalog download
        // are logged.
        sdk.setSdkListener(events);
        sdk.startSDK(activity, PRODUCT);
    }

    @After
    public void stopSdk() {
        // The listener is removed before stopSDK, so nothing the stop reports is logged into this
        // test's events.
        sdk.removeSdkListener(events);
        sdk.stopSDK();
    }

    /** Waits for the callback and checks that it brings the code. */
    protected EventLog.Event expect(String callback, String code) {
        EventLog.Event event = events.await(callback, WAIT);
        assertNotNull(callback + " never came; pending: " + events.pending(), event);
        // Passing null expects an event whose code is null, as used for callbacks that carry none.
        assertEquals(callback, code, event.code());
        return event;
    }

    protected void login() {
        sdk.userLogin(USER, PASSWORD, 1);
        expect("onUserLogin", "0");
    }
}
