/*
 * Drives the SDK's LAN discovery, provisioning and local control against a DeviceStub on loopback,
 * on top of the SdkTestCase cloud. Each control test first searches (login, cloud device list, one
 * discovery answer). It then connects with a key and checks the online event, and then exchanges
 * operations, status queries and device posts, over the binary link and over the JSON-line link.
 * Per-test hooks wait out the previous test's discovery thread and drain its leftover events, and
 * switch provisioning off afterwards.
 */
package com.ralvitra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvitra.example.EventLog;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.DEVICE_CONTROL_MODEL;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.DataSender;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.DeviceOnOffline;
import com.ralvitra.sdk.domain.AidStatus;
import com.ralvitra.sdk.domain.Device;
import com.ralvitra.sdk.domain.DeviceListInfo;
import com.ralvitra.sdk.domain.DeviceStatus;
import com.ralvitra.sdk.domain.ReceivedDeviceMessage;
import com.ralvitra.sdk.domain.SearchedLanDevice;
import com.ralvitra.stub.device.DeviceStub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class LanJobsTest extends SdkTestCase {
    /**
     * LAN_PIN is the key the successful connect tests pass; EASYLINK is the product argument given
     * to setDeviceWiFi and addDevice.
     */
    static final String LAN_PIN = "lanpin0123456789", EASYLINK = "10120230301";
    /**
     * Static and shared with the tests, which change writeChunk on it while the device is running.
     */
    private static DeviceStub.Config config;
    private static DeviceStub device;

    @BeforeClass
    public static void startDevice() {
        config = new DeviceStub.Config();
        config.easyLinkPort = 7694; // deaf to provisioning: only discovery finds it
        config.broadcastPort = 7693;
        device = DeviceStub.start(config);
    }

    @AfterClass
    public static void stopDevice() {
        device.stop();
    }

    /** The last test's discovery round may still answer into this one: let it end, drop its finds. */
    @Before
    public void awaitLastSearch() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("Broadcast".equals(t.getName())) {
                t.join();
            }
        }
        // With a zero timeout each await only takes an event already logged, so the loop ends once
        // no stale onSearchLanDevice is left.
        while (events.await("onSearchLanDevice", 0) != null) {
        }
    }

    @After
    public void leaveProvisioning() {
        // Reset after every test, so a provisioning test that fails does not leave the device in
        // provisioning for the next one.
        device.setProvisioning(false);
    }

    @Test
    public void searchFindsTheDeviceAfterTheIntervalInSeconds() {
        login();
        sdk.startSearchLanDevices(3, false);
        EventLog.Event found = events.await("onSearchLanDevice", 7500);
        assertNotNull("nothing found 3 s and a round later", found);
        SearchedLanDevice d = found.arg(0);
        assertEquals(DEVICE, d.getDeviceId());
        assertEquals("20120230301", d.getDeviceModel());
        assertEquals("127.0.0.1", d.getIp());
        assertEquals(DEVICE_CONTROL_MODEL.SUPPORT_LAN, d.getControlModel());
    }

    @Test
    public void stoppedSearchFindsNothing() {
        login();
        sdk.startSearchLanDevices(3, false);
        // Stopping right after starting must cancel the first round, so nothing arrives within 6
        // s, twice the 3-second interval.
        sdk.stopSearchLanDevices();
        assertNull(events.await("onSearchLanDevice", 6000));
    }

    @Test
    public void binaryLinkCarriesStatusOperationsAndReports() {
        search();
        connect(LAN_PIN);
        // Sets aid 2 to 61; the reply's sender is the device itself.
        ReceivedDeviceMessage reply = operate("61");
        assertEquals(DataSender.DEVICE, reply.getDataSender());
        expect("onReceiveDeviceMessage", "0"); // the device's post of that change
        queryMatchesDevice();
        // A change made on the device side, not requested by the SDK, arrives as a post whose
        // isRespMsg is false.
        device.setAid("1", "on");
        ReceivedDeviceMessage post = expect("onReceiveDeviceMessage", "0").arg(1);
        assertEquals(Collections.singletonMap("1", "on"), aids(post.getAidStatusList()));
        assertEquals(false, post.isRespMsg());
    }

    @Test
    public void binaryFramesSplitAcrossSegmentsArriveWhole() {
        config.writeChunk = 3; // the header's first bytes, then the rest of it and the payload, in pieces
        try {
            search();
            connect(LAN_PIN);
            operate("63");
        } finally {
            // Restored in finally because config is static and shared by every test in the class.
            config.writeChunk = 0;
        }
    }

    @Test
    public void jsonLineLinkCarriesStatusAndOperations() {
        search();
        sdk.stopSearchLanDevices();
        SearchedLanDevice d;
        do { // the answer to the JSON probe marks the device protocol "1.0"
            d = events.await("onSearchLanDevice", WAIT).arg(0);
        } while (d.getDeviceModel() != null);
        connect("notthelanpin0000"); // JSON-line links carry no key
        operate("62");
        queryMatchesDevice();
    }

    @Test
    public void connectRefusesAnUnknownDeviceAndAWrongKey() {
        // Before any search the SDK knows no device, so connecting fails with -22 and names the id
        // that was asked for.
        sdk.connectLanDevice("nosuchdevice", LAN_PIN, false);
        assertEquals("nosuchdevice", expect("onConnectLanDevice", "-22").arg(1));
        search();
        sdk.connectLanDevice(DEVICE, "wrongpin01234567", false);
        assertEquals(DEVICE, expect("onConnectLanDevice", "1").arg(1)); // the device's refusal code
    }

    @Test
    public void deviceFoundInProvisioningModeIsBound() {
        // Logs in as the second account, so the binding happens on a user other than USER.
        loginAs2(this);
        device.setProvisioning(true);
        // Provisioning was switched on just above, so setDeviceWiFi reports the device found with
        // code 0.
        sdk.setDeviceWiFi("home", "secret", EASYLINK);
        SearchedLanDevice found = expect("onSetDeviceWiFi", "0").arg(1);
        sdk.setDeviceWiFiCancle();
        sdk.bindDevice(found);
        assertEquals(DEVICE, expect("onBindDevice", "0").arg(1));
        // addDevice reports the same device id with code 0, and provisioning is cancelled again
        // afterwards.
        sdk.addDevice("home", "secret", EASYLINK);
        assertEquals(DEVICE, expect("onAddDevice", "0").arg(1));
        sdk.setDeviceWiFiCancle();
        // The cloud's list for the second user must now hold the device.
        assertTrue(listed(this).contains(DEVICE));
    }

    /** Logs in, fills the SDK's device list from the cloud and waits for the first discovery answer. */
    private void search() {
        login();
        sdk.queryDeviceList();
        expect("onQueryDeviceList", "0");
        sdk.startSearchLanDevices(3, false);
        assertNotNull(events.await("onSearchLanDevice", WAIT));
    }

    /**
     * Requires both a success callback and a DEVICE_LAN_ONLINE event for DEVICE before returning.
     */
    private void connect(String key) {
        sdk.connectLanDevice(DEVICE, key, false);
        assertEquals(DEVICE, expect("onConnectLanDevice", "0").arg(1));
        EventLog.Event online = events.await("onDeviceOnOffline", WAIT);
        assertEquals(DEVICE, online.arg(0));
        assertEquals(DeviceOnOffline.DEVICE_LAN_ONLINE, online.arg(1));
    }

    /**
     * Sets aid 2, then checks that the reply carries exactly that one aid and that the device now
     * holds the value.
     */
    private ReceivedDeviceMessage operate(String value) {
        sdk.operateDevice(DEVICE, new String[] {"2"}, new String[] {value});
        ReceivedDeviceMessage reply = expect("onReceiveDeviceMessage", "0").arg(1);
        assertEquals(Collections.singletonMap("2", value), aids(reply.getAidStatusList()));
        assertEquals(value, device.aid("2"));
        return reply;
    }

    /**
     * Compares every aid the device holds with the status the SDK reports, so an extra or missing
     * aid fails as well.
     */
    private void queryMatchesDevice() {
        sdk.queryDeviceStatus(DEVICE);
        DeviceStatus status = expect("onQueryDeviceStatus", "0").arg(1);
        assertEquals(device.aids(), aids(status.getAidStatusList()));
    }

    /**
     * Turns the aid list into a map for comparison; a repeated aid keeps its last value.
     */
    private static Map<String, String> aids(List<AidStatus> list) {
        Map<String, String> m = new HashMap<>();
        for (AidStatus s : list) {
            m.put(s.getAid(), s.getValue());
        }
        return m;
    }

    /**
     * Static with package access, so other test classes can log the second account in on their own
     * SdkTestCase.
     */
    static void loginAs2(SdkTestCase t) {
        t.sdk.userLogin("13800000002", "pass5678", 1);
        t.expect("onUserLogin", "0");
    }

    /** The ids of the devices the cloud lists for the logged-in user. */
    static List<String> listed(SdkTestCase t) {
        t.sdk.queryDeviceList();
        DeviceListInfo info = t.expect("onQueryDeviceList", "0").arg(1);
        List<String> ids = new ArrayList<>();
        for (Device d : info.getDeviceList()) {
            ids.add(d.getId());
        }
        return ids;
    }
}
