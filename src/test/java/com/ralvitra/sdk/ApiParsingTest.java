/*
 * Checks DeviceListRequest.parseResponse against hand-written JSON bodies, the onQueryDeviceList
 * callback it raises, and how the parsed LAN pins reach DeviceListStore. parse asserts the return
 * value and the reported code in one step; describe flattens a Device into one pipe-separated line
 * so a whole list compares as strings. Other tests feed null or oversized input to several SDK
 * calls and expect a single failure answer from each, and reload the store on a second thread
 * while lookups run.
 */
package com.ralvitra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.ralvitra.sdk.core.DeviceListStore;
import com.ralvitra.sdk.device.DeviceListRequest;
import com.ralvitra.sdk.domain.Device;
import com.ralvitra.sdk.domain.DeviceListInfo;
import com.ralvitra.sdk.domain.Group;
import com.ralvitra.sdk.util.DeviceLanConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

public class ApiParsingTest extends SdkTestCase {
    private static final String PIN = "abcdefgh12345678";

    /**
     * The callback is expected even when parseResponse returns false, and it carries the code
     * given here.
     */
    private DeviceListInfo parse(String body, boolean accepted, String code) throws Exception {
        assertEquals(accepted, new DeviceListRequest().parseResponse(body));
        return expect("onQueryDeviceList", code).arg(1);
    }

    private static String describe(Device d) {
        return String.join("|", d.getId(), d.getName(), d.getType(), String.valueOf(d.getSymbol()), d.getFirm(),
                d.getProduct(), d.getModel(), d.getPid(), String.valueOf(d.isOnline()));
    }

    @Test
    public void codeAbsentOrZeroReachesTheDataOtherCodesFailWithThatCode() throws Exception {
        // A non-zero code makes parseResponse return false and leaves the group list null. A zero
        // or absent code returns true and yields an empty, non-null list.
        assertNull(parse("{\"code\":1001,\"group\":[]}", false, "1001").getDeviceGroupList());
        assertNotNull(parse("{\"code\":0,\"group\":[]}", true, "0").getDeviceGroupList());
        assertNotNull(parse("{\"group\":[]}", true, "0").getDeviceGroupList());
        assertFalse(new DeviceListRequest().parseResponse(null));
    }

    @Test
    public void refusedInputGivesOneCallbackAndSendsNothing() {
        login();
        // Every pixel gets a random opaque colour from a fixed seed, so the same 512x512 image is
        // uploaded on every run.
        Bitmap noise = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 512; y++) {
            for (int x = 0; x < 512; x++) {
                noise.setPixel(x, y, 0xff000000 | random.nextInt());
            }
        }
        sdk.editUserInfo(null);
        sdk.resetUserPassword(null);
        sdk.uploadUserAvatar("big.jpg", noise);
        sdk.getDeviceAidHistoryData(null);
        sdk.getDeviceAidStatisticData(null);
        String[] callbacks = { "onEditUserInfo", "onResetUserPassword", "onUploadUserAvatar",
                "onQueryDeviceHistoryData", "onGetDeviceAidStatisticData" };
        for (String callback : callbacks) {
            // The avatar upload is expected to fail with "-12", and every null-argument call with
            // "-9".
            expect(callback, callback.equals("onUploadUserAvatar") ? "-12" : "-9");
        }
        // "none" is expected to stay absent, and each callback is then checked again with a zero
        // wait, so each refused call must have answered exactly once.
        assertNull(events.await("none", 2000));
        for (String callback : callbacks) {
            assertNull(callback, events.await(callback, 0));
        }
    }

    @Test
    public void devicesGatewaysAndGroupsAreParsedAndTheirLanPinsStored() throws Exception {
        // Stored before parsing so the test can show that a successful parse replaces the saved
        // devices rather than adding to them.
        DeviceListStore.getInstance().addDevice(DeviceLanConfig.parse("gone", "{\"lanPin\":\"x\",\"protocol\":\"2.0\"}"));
        DeviceListInfo info = parse("{\"devs\":["
                + "{\"did\":\"dev1\",\"name\":\"Lamp\",\"online\":1,\"model\":\"M1\",\"modelId\":\"201\",\"firm\":\"F1\",\"product\":\"P1\",\"lanPin\":\"" + PIN + "\"},"
                + "{\"did\":\"dev2\",\"name\":\"Fan\",\"online\":0,\"model\":\"ABCDEFGHIJK\"},"
                + "{\"did\":\"dev3\",\"name\":\"Plug\",\"online\":1,\"model\":\"M2\"},"
                + "{\"did\":\"bad\",\"online\":1,\"model\":\"ABCDEFGHIJK\"},"
                + "{\"did\":\"gw1\",\"name\":\"Gateway\",\"online\":1,\"model\":\"201202303GW\",\"gateway\":1,"
                + "\"devs\":[{\"sid\":\"sub1\",\"name\":\"Plug\",\"online\":1,\"model\":\"S1\"},{\"sid\":\"bad2\"}]}],"
                + "\"group\":[{\"id\":7,\"name\":\"Hall\",\"dids\":[\"dev1\",\"dev2\"]}]}", true, "0");

        List<String> devices = new ArrayList<String>();
        for (Device device : info.getDeviceList()) devices.add(describe(device));
        // An 11-character model with no modelId is expected split 3/3/3/2 into symbol, firm,
        // product and model, and a modelId becomes the type. Gateways get pid "1", other devices
        // "0", and a sub-device's pid is its gateway's id. The nameless entries "bad" and "bad2"
        // are expected to be dropped.
        assertEquals(Arrays.asList("dev1|Lamp|201|null|F1|P1|M1|0|true",
                "dev2|Fan|ABCDEFGHIJK|ABC|DEF|GHI|JK|0|false",
                "dev3|Plug|M2|null|null|null|null|0|true",
                "gw1|Gateway|201202303GW|201|202|303|GW|1|true",
                "sub1|Plug|S1|null|null|null|null|gw1|true"), devices);
        Group group = info.getDeviceGroupList().get(0);
        assertEquals(7, group.getGroupId());
        assertEquals("Hall", group.getName());
        assertEquals(Arrays.asList("dev1", "dev2"), group.getDidList());

        DeviceListStore store = DeviceListStore.getInstance();
        // Clearing the in-memory list and reloading shows what was persisted: five devices
        // including the sub-device and no "gone". dev1's pin is expected as the 16-character pin
        // written twice, and the sub-device's pin as empty.
        store.getDevices().clear();
        store.loadDevices();
        assertEquals(5, store.getDevices().size());
        assertNull(store.findDevice("gone"));
        assertEquals(PIN + PIN, store.findDevice("dev1").getLanPin());
        assertEquals("", store.findDevice("sub1").getLanPin());
    }

    @Test
    public void lookupsRunWhileTheStoreIsRefilled() throws Exception {
        DeviceListStore store = DeviceListStore.getInstance();
        for (int i = 0; i < 50; i++) {
            store.addDevice(DeviceLanConfig.parse("dev" + i, "{\"lanPin\":\"x\",\"protocol\":\"2.0\"}"));
        }
        store.saveDevices(store.getDevices());
        AtomicBoolean done = new AtomicBoolean();
        Thread refill = new Thread(() -> {
            while (!done.get()) {
                store.loadDevices();
            }
        });
        refill.start();
        // The finally block stops and joins the refill thread even when an assertion fails, so the
        // thread cannot keep running into later tests.
        try {
            for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;) {
                assertNull(store.findDevice("none"));
            }
        } finally {
            done.set(true);
            refill.join();
        }
    }

    @Test
    public void neitherDevsNorGroupFailsWithMinus17AndKeepsTheStore() throws Exception {
        DeviceListStore.getInstance().addDevice(DeviceLanConfig.parse("kept", "{\"lanPin\":\"x\",\"protocol\":\"2.0\"}"));
        // The list sits under "devices" rather than "devs". Parsing is still accepted, but the
        // callback reports "-17", the device list is null and the earlier store entry survives.
        DeviceListInfo info = parse("{\"code\":0,\"devices\":[]}", true, "-17");
        assertNull(info.getDeviceList());
        assertNotNull(DeviceListStore.getInstance().findDevice("kept"));
    }
}
