/*
 * Drives RalvitraSDK device calls end to end and checks both the callback results and the state
 * held by the inherited cloud fixture. Each test logs in as USER, often fetches the device list
 * first, issues a call and reads its callback through expect, which checks the result code and
 * returns the arguments. Lookup helpers find one device, user or group by id and return null when
 * there is none, which is how the group test proves a deletion.
 */
package com.ralvitra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.ralvitra.example.EventLog;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.DeviceGroupOptType;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.UnbindType;
import com.ralvitra.sdk.domain.AidStatus;
import com.ralvitra.sdk.domain.Device;
import com.ralvitra.sdk.domain.DeviceAid;
import com.ralvitra.sdk.domain.DeviceAttributeInfo;
import com.ralvitra.sdk.domain.DeviceGroupOperateInfo;
import com.ralvitra.sdk.domain.DeviceListInfo;
import com.ralvitra.sdk.domain.DeviceShareCode;
import com.ralvitra.sdk.domain.DeviceStatus;
import com.ralvitra.sdk.domain.DeviceUsersInfo.DeviceUser;
import com.ralvitra.sdk.domain.DeviceUsersInfo;
import com.ralvitra.sdk.domain.Group;
import com.ralvitra.sdk.domain.ReceivedDeviceMessage;
import com.ralvitra.sdk.domain.UnbindDeviceResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Device jobs over the cloud: list, status, operate, attributes, binding, users, groups, names, share code, order, reset. */
public class DeviceJobsTest extends SdkTestCase {
    /**
     * GW is a gateway whose sub-device is SUB, and MODEL is the type reported for DEVICE.
     */
    private static final String GW = "gw000000001", SUB = "sub01", MODEL = "20120230301";
    private static final String USER2 = "13800000002", PASSWORD2 = "pass5678";
    /**
     * The cloud accepts KEY for DEVICE, while WRONG_KEY is refused with 1007, both for binding and
     * for factory reset.
     */
    private static final String KEY = "bindkey0123456789abcdefghijklmno", WRONG_KEY = "0123456789abcdef0123456789abcdef";

    private DeviceListInfo list() {
        sdk.queryDeviceList();
        return expect("onQueryDeviceList", "0").arg(1);
    }

    private static Device device(DeviceListInfo info, String id) {
        for (Device d : info.getDeviceList()) {
            if (d.getId().equals(id)) {
                return d;
            }
        }
        return null;
    }

    /**
     * Maps aid to value; if an aid repeats, its last value wins.
     */
    private static Map<String, String> values(List<AidStatus> list) {
        Map<String, String> map = new HashMap<String, String>();
        for (AidStatus s : list) {
            map.put(s.getAid(), s.getValue());
        }
        return map;
    }

    /**
     * Logs out, then retries the login up to 30 times with a 500 ms wait each, so it gives up
     * after about 15 seconds.
     */
    private void loginAs(String user, String password) {
        sdk.userLogout();
        expect("onUserLoginOut", "0");
        EventLog.Event in = null;
        for (int i = 0; i < 30 && in == null; i++) {   // a login before the worker has closed the old links is dropped
            sdk.userLogin(user, password, 1);
            in = events.await("onUserLogin", 500);
        }
        // Fails with "no onUserLogin" when every attempt timed out, instead of failing on a null
        // event.
        assertEquals("0", in == null ? "no onUserLogin" : in.code());
    }

    /** The reply to an operation, then the report the device pushes, both carrying the value. */
    private void operated(String id, String aid, String value) {
        // The first message must be the reply, with isRespMsg true, and the second the pushed
        // report; both must carry the value for the given aid.
        for (boolean reply : new boolean[] {true, false}) {
            ReceivedDeviceMessage m = expect("onReceiveDeviceMessage", "0").arg(1);
            assertEquals(id, m.getDeviceId());
            assertEquals(reply, m.isRespMsg());
            assertEquals(value, values(m.getAidStatusList()).get(aid));
        }
    }

    /**
     * Looks up one user of the device by uid from a fresh users query; returns null when that uid
     * is not a user.
     */
    private DeviceUser user(String deviceId, String uid) {
        sdk.queryDeviceUsersInfo(deviceId);
        DeviceUsersInfo info = expect("onQueryDeviceUsersInfo", "0").arg(1);
        for (DeviceUser u : info.getDeviceUserList()) {
            if (u.getUid().equals(uid)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Waits for a successful group operation and checks that it concerns the expected group id.
     */
    private DeviceGroupOperateInfo groupOperated(int id) {
        DeviceGroupOperateInfo op = expect("onDeviceGroupOperate", "0").arg(1);
        assertEquals(id, op.getGroupId());
        return op;
    }

    private static Group group(DeviceListInfo info, int id) {
        for (Group g : info.getDeviceGroupList()) {
            if (g.getGroupId() == id) {
                return g;
            }
        }
        return null;
    }

    @Test
    public void deviceListHoldsBoundDevicesAndTheGatewaysSubDevice() {
        login();
        DeviceListInfo info = list();
        List<String> top = new ArrayList<String>();
        for (Device d : info.getDeviceList()) {
            if (!d.getPid().equals(GW)) {
                top.add(d.getId());
            }
        }
        assertEquals(cloud.boundDevices(USER), top);
        assertEquals(MODEL, device(info, DEVICE).getType());
        assertEquals("0", device(info, DEVICE).getPid());
        assertEquals("1", device(info, GW).getPid());
        assertEquals("40140240301", device(info, SUB).getType());
        assertTrue(device(info, SUB).isOnline());
    }

    @Test
    public void statusOfDeviceAndSubDeviceIsWhatTheCloudHolds() {
        login();
        list();
        sdk.queryDeviceStatus(DEVICE);
        DeviceStatus status = expect("onQueryDeviceStatus", "0").arg(1);
        assertEquals(DEVICE, status.getDeviceId());
        assertEquals(cloud.deviceValue(null, DEVICE, "1"), values(status.getAidStatusList()).get("1"));
        assertEquals(cloud.deviceValue(null, DEVICE, "2"), values(status.getAidStatusList()).get("2"));
        sdk.queryDeviceStatus(GW, SUB);
        status = expect("onQueryDeviceStatus", "0").arg(1);
        assertEquals(cloud.deviceValue(GW, SUB, "1"), values(status.getAidStatusList()).get("1"));
    }

    @Test
    public void operatedValuesComeBackAndStayInTheCloud() {
        login();
        list();
        sdk.operateDevice(DEVICE, new String[] {"1", "2"}, new String[] {"on", "57"});
        operated(DEVICE, "2", "57");
        assertEquals("on", cloud.deviceValue(null, DEVICE, "1"));
        assertEquals("57", cloud.deviceValue(null, DEVICE, "2"));
        sdk.operateDevice(GW, SUB, new String[] {"1"}, new String[] {"19.5"});
        operated(SUB, "1", "19.5");
        assertEquals("19.5", cloud.deviceValue(GW, SUB, "1"));
        sdk.operateDevice(DEVICE, new String[] {"1", "2"}, new String[] {"off"});
        expect("onReceiveDeviceMessage", "-9");
    }

    @Test
    public void attributesOfAModel() {
        login();
        sdk.getDeviceAttribute(MODEL);
        DeviceAttributeInfo info = expect("onGetDeviceAttribute", "0").arg(1);
        assertEquals(MODEL, info.getDeviceModel());
        assertEquals(2, info.getAidList().size());
        DeviceAid power = info.getAidList().get(0), brightness = info.getAidList().get(1);
        assertEquals("power", power.getAidName());
        assertFalse(power.isReadOnly());
        assertEquals("Off", power.getAidValueMap().get("off"));
        assertEquals(2, brightness.getAid());
        assertEquals(2, brightness.getAidType());
        assertEquals(100, brightness.getAidValueMax());
    }

    @Test
    public void hostUnbindsThenBindsAgainWithTheKey() {
        login();
        sdk.unbindDevice(DEVICE, UnbindType.UNBIND, null);
        UnbindDeviceResult unbound = expect("onUnbindDevice", "0").arg(1);
        assertEquals(DEVICE, unbound.getDeviceId());
        assertFalse(cloud.boundDevices(USER).contains(DEVICE));
        sdk.bindDevice(DEVICE, "Lamp", null);
        expect("onBindDevice", "-9");
        sdk.bindDevice(DEVICE, "Lamp", WRONG_KEY);
        expect("onBindDevice", "1007");
        assertFalse(cloud.boundDevices(USER).contains(DEVICE));
        sdk.bindDevice(DEVICE, "Lamp", KEY);
        assertEquals(DEVICE, expect("onBindDevice", "0").arg(1));
        assertTrue(cloud.boundDevices(USER).contains(DEVICE));
    }

    @Test
    public void shareCodeBindsAnotherUserWhomTheHostThenRemoves() throws Exception {
        login();
        sdk.getDeviceShareCode(DEVICE);
        DeviceShareCode code = expect("onGetDeviceShareCode", "0").arg(1);
        assertEquals(DEVICE, code.getDeviceId());
        Bitmap qr = code.getDeviceShareCodeBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] pixels = new int[w * h];
        qr.getPixels(pixels, 0, w, 0, 0, w, h);
        // Reads the bitmap's ARGB pixels into a luminance source, binarizes it and decodes it as a
        // QR code.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        assertEquals(code.getDeviceShareCode(), text);

        loginAs(USER2, PASSWORD2);
        sdk.bindDeviceByShareCode(text);
        expect("onBindDevice", "0");
        assertTrue(cloud.boundDevices(USER2).contains(DEVICE));

        loginAs(USER, PASSWORD);
        String uid2 = cloud.uidOf(USER2);
        DeviceUser friend = user(DEVICE, uid2);
        assertEquals(USER2, friend.getTelephone());
        assertFalse(friend.isHost());
        sdk.unbindDevice(DEVICE, friend.getUid());
        expect("onUnbindDevice", "0");
        assertFalse(cloud.boundDevices(USER2).contains(DEVICE));
    }

    @Test
    public void hostTransferMakesTheOtherUserHost() {
        login();
        assertTrue(user(GW, cloud.uidOf(USER)).isHost());
        sdk.deviceHostTransfer(GW, cloud.uidOf(USER2));
        expect("onTransferDeviceHost", "0");
        assertTrue(user(GW, cloud.uidOf(USER2)).isHost());
        assertFalse(user(GW, cloud.uidOf(USER)).isHost());
    }

    @Test
    public void groupIsAddedSavedRenamedAndDeleted() {
        login();
        sdk.addDeviceGroup("Living room", Arrays.asList(DEVICE), null);
        DeviceGroupOperateInfo added = expect("onDeviceGroupOperate", "0").arg(1);
        assertEquals(DeviceGroupOptType.ADD, added.getOptType());
        int id = added.getGroupId();
        assertEquals("Living room", group(list(), id).getName());
        sdk.saveDeviceGroup(id, Arrays.asList(DEVICE, GW));
        assertEquals(DeviceGroupOptType.MODIFY, groupOperated(id).getOptType());
        sdk.modifyDeviceGroupName(id, "Den");
        assertEquals(DeviceGroupOptType.MODIFY, groupOperated(id).getOptType());
        Group group = group(list(), id);
        assertEquals("Den", group.getName());
        // The saved member list comes back in the order it was given.
        assertEquals(Arrays.asList(DEVICE, GW), group.getDidList());
        sdk.deleteDeviceGroup(id);
        assertEquals(DeviceGroupOptType.DELETE, groupOperated(id).getOptType());
        assertNull(group(list(), id));
    }

    @Test
    public void renamedDeviceAndSubDeviceComeBackInTheList() {
        login();
        sdk.modifyDeviceName(DEVICE, "Desk lamp");
        assertEquals(DEVICE, expect("onModifyDeviceName", "0").arg(1));
        sdk.modifyDeviceName(GW, "Hall sensor", SUB);
        assertEquals(GW, expect("onModifyDeviceName", "0").arg(1));
        DeviceListInfo info = list();
        assertEquals("Desk lamp", device(info, DEVICE).getName());
        assertEquals("Hall sensor", device(info, SUB).getName());
        assertEquals("Gateway", device(info, GW).getName());
    }

    @Test
    public void reorderedDevicesComeBackInTheNewOrder() {
        login();
        Map<String, Integer> order = new HashMap<String, Integer>();
        order.put(DEVICE, 7);
        order.put(GW, 3);
        sdk.reorderDevice(order);
        expect("onReorderDevice", "0");
        List<Device> devices = list().getDeviceList();
        assertEquals(Arrays.asList(GW, SUB, DEVICE), Arrays.asList(devices.get(0).getId(), devices.get(1).getId(), devices.get(2).getId()));
        assertEquals(7, devices.get(2).getOrderNo());
    }

    @Test
    public void factoryResetNeedsTheDeviceKey() {
        login();
        list();
        sdk.operateDevice(DEVICE, new String[] {"2"}, new String[] {"90"});
        expect("onReceiveDeviceMessage", "0");
        sdk.restoreDeviceFactorySettings(null, DEVICE, WRONG_KEY);
        expect("onRestoreDeviceFactorySettings", "1007");
        assertEquals("90", cloud.deviceValue(null, DEVICE, "2"));
        sdk.restoreDeviceFactorySettings(null, DEVICE, KEY);
        assertEquals(DEVICE, expect("onRestoreDeviceFactorySettings", "0").arg(1));
        assertEquals("20", cloud.deviceValue(null, DEVICE, "2"));
    }
}
