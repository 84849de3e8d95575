/*
 * Drives Wi-Fi provisioning and device adding against a DeviceStub on fixed ports. setWiFiAndAdd
 * logs in, puts the stub into provisioning and expects onSetDeviceWiFi to report it, then
 * provisions again and expects onAddDevice and the device in the list. Other tests read private
 * SDK state by reflection to confirm that cancelling stops the adder's Timer, and one checks which
 * strings canAddDirect and isDeviceCode accept.
 */
package com.ralvitra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ralvitra.sdk.connect.RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS;
import com.ralvitra.sdk.domain.SearchedLanDevice;
import com.ralvitra.stub.device.DeviceStub;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class AddDeviceJobsTest extends SdkTestCase {
    private static final String MODEL = "20120230301";
    private static DeviceStub device;

    /**
     * One stub serves every test in the class and is stopped once after all of them.
     */
    @BeforeClass
    public static void startDevice() {
        DeviceStub.Config c = new DeviceStub.Config();
        c.binaryPort = 7690; // deaf to discovery: only the provisioning channels reach it here
        c.jsonPort = 7692;
        device = DeviceStub.start(c);
    }

    @AfterClass
    public static void stopDevice() {
        device.stop();
    }

    /**
     * Runs after each test, so the next one starts with the stub out of provisioning whatever
     * state a failed test left behind.
     */
    @After
    public void leaveProvisioning() {
        device.setProvisioning(false);
    }

    @Test
    public void easyLinkSetsWiFiAndAddsTheDevice() {
        setWiFiAndAdd(LanJobsTest.EASYLINK);
    }

    @Test
    public void broadcastSetsWiFiAndAddsTheDeviceOfTheProductOnly() {
        // With the stub provisioning, a product code other than MODEL is expected to fail with
        // "-8" before the call with MODEL succeeds.
        device.setProvisioning(true);
        sdk.setDeviceWiFi("home", "secret", "20199999999");
        expect("onSetDeviceWiFi", "-8");
        setWiFiAndAdd(MODEL);
    }

    @Test
    public void cancelStopsTheEasyLinkTimer() throws Exception {
        sdk.setDeviceWiFi("home", "secret", LanJobsTest.EASYLINK);
        sdk.setDeviceWiFiCancle();
        assertCancelled((Timer) field(field(sdk, "mDeviceAdder"), "timer"));
    }

    @Test
    public void cancelAfterAnAnswerThatAddsNothingStopsTheTimerToo() throws Exception {
        sdk.setDeviceWiFi("home", "secret", LanJobsTest.EASYLINK);
        Object adder = field(sdk, "mDeviceAdder");
        ServerSocket ftc = (ServerSocket) field(field(adder, "easyLink"), "ftc");
        // Sends one JSON line that is not a provisioning answer to the adder's listening socket.
        // The socket closes when the try block ends.
        try (Socket other = new Socket("127.0.0.1", ftc.getLocalPort())) {
            other.getOutputStream().write("{\"cmd\":\"hello\"}\n".getBytes());
        }
        // Polls every 20 ms until the adder clears easyLink or WAIT milliseconds pass, so the
        // cancel below runs after the answer has been handled.
        for (long end = System.currentTimeMillis() + WAIT; field(adder, "easyLink") != null && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
        }
        sdk.setDeviceWiFiCancle();
        assertCancelled((Timer) field(adder, "timer"));
    }

    @Test
    public void deviceAndModelCodes() {
        assertTrue(sdk.canAddDirect("ABCDEF123456-ABCDEFGHI123456789-0123456789abcdef0123456789abcdef"));
        assertFalse(sdk.canAddDirect("ABCDEF123456-ABCDEFGHI123456789"));
        assertFalse(sdk.canAddDirect(null));
        assertTrue(sdk.isDeviceCode(MODEL + "0"));
        assertTrue(sdk.isDeviceCode("abcDEF"));
        assertFalse(sdk.isDeviceCode("0" + MODEL));
        assertFalse(sdk.isDeviceCode(""));
    }

    private void setWiFiAndAdd(String productCode) {
        LanJobsTest.loginAs2(this);
        device.setProvisioning(true);
        sdk.setDeviceWiFi("home", "secret", productCode);
        SearchedLanDevice d = expect("onSetDeviceWiFi", "0").arg(1);
        assertEquals(DEVICE, d.getDeviceId());
        assertEquals(MODEL, d.getDeviceModel());
        assertEquals(DEVICE_CURRENT_WORK_STATUS.SETTING_WIFI, d.getCurrentStatus());
        // The stub leaves provisioning once it has answered, so it must be put back into
        // provisioning before addDevice.
        assertFalse(device.isProvisioning());
        device.setProvisioning(true);
        sdk.addDevice("home", "secret", productCode);
        assertEquals(DEVICE, expect("onAddDevice", "0").arg(1));
        assertTrue(LanJobsTest.listed(this).contains(DEVICE));
    }

    private static void assertCancelled(Timer timer) {
        // java.util.Timer.schedule throws IllegalStateException once the timer has been cancelled,
        // which is how the private Timer's state is observed.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 1));
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so a field inherited from a
        // superclass is not found and NoSuchFieldException is thrown.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
