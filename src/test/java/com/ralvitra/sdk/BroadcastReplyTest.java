/*
 * Feeds hand-built LAN discovery replies, binary and JSON, to BroadcastPacketBuilder. It checks
 * the SearchedLanDevice each reply reports, the effect on a DeviceLanConfig already in
 * DeviceListStore, and that malformed replies are refused. reply assembles the binary layout,
 * known registers a device and sets the address the builder attributes replies to, and found waits
 * for the next onSearchLanDevice event.
 */
package com.ralvitra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvitra.example.EventLog;
import com.ralvitra.sdk.auth.BroadcastPacketBuilder;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.DEVICE_CONTROL_MODEL;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.DEVICE_SUPPORT_PROTOCOL;
import com.ralvitra.sdk.core.DeviceListStore;
import com.ralvitra.sdk.domain.SearchedLanDevice;
import com.ralvitra.sdk.util.DeviceLanConfig;
import com.ralvitra.sdk.util.SdkSession;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.Test;

public class BroadcastReplyTest extends SdkTestCase {
    private static final String IP = "127.0.0.9";
    private static final String MODEL = "20120230301";
    private final BroadcastPacketBuilder builder = new BroadcastPacketBuilder();

    /** [idLen][id][modelLen][model][proto][ctrl][status] then the tail bytes as given. */
    private static byte[] reply(String id, int proto, int ctrl, int status, int... tail) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each length must stay
        // below 256 to mean what it says.
        out.write(id.length());
        out.writeBytes(id.getBytes());
        out.write(MODEL.length());
        out.writeBytes(MODEL.getBytes());
        out.write(proto);
        out.write(ctrl);
        out.write(status);
        for (int b : tail) out.write(b);
        return out.toByteArray();
    }

    private DeviceLanConfig known(String protocol) {
        // Starts with an empty lanPin and the given protocol, so the test can see a reply rewrite
        // the protocol and the host.
        DeviceLanConfig config = DeviceLanConfig.parse(DEVICE, "{\"lanPin\":\"\",\"protocol\":\"" + protocol + "\"}");
        DeviceListStore.getInstance().addDevice(config);
        builder.setIp(IP);
        return config;
    }

    private SearchedLanDevice found() {
        EventLog.Event event = events.await("onSearchLanDevice", WAIT);
        assertNotNull(event);
        return event.arg(0);
    }

    @Test
    public void workingRepliesReportEachDeviceAndMarkTheKnownOneBinary() {
        DeviceLanConfig config = known("1.0");
        // Status 0 replies go to onSearchLanDevice. proto 1 with ctrl 1 is expected as BINARY and
        // SUPPORT_LAN, and proto 0 with ctrl 2 as JSON and NOT_SUPPORT_LAN.
        assertTrue(builder.handleReply(reply(DEVICE, 1, 1, 0), null));
        assertTrue(builder.handleReply(reply("dev00000002", 0, 2, 0), null));

        SearchedLanDevice first = found(), second = found();
        assertEquals(DEVICE, first.getDeviceId());
        assertEquals(MODEL, first.getDeviceModel());
        assertEquals(IP, first.getIp());
        assertEquals(DEVICE_SUPPORT_PROTOCOL.BINARY, first.getSupportProtocol());
        assertEquals(DEVICE_CONTROL_MODEL.SUPPORT_LAN, first.getControlModel());
        assertEquals(DEVICE_CURRENT_WORK_STATUS.WORK_NOT_CONNECTED, first.getCurrentStatus());
        assertEquals("dev00000002", second.getDeviceId());
        assertEquals(DEVICE_SUPPORT_PROTOCOL.JSON, second.getSupportProtocol());
        assertEquals(DEVICE_CONTROL_MODEL.NOT_SUPPORT_LAN, second.getControlModel());
        // The known device's stored config is rewritten: protocol "1.0" becomes "2.0", and the
        // host becomes the builder's IP.
        assertEquals("2.0", config.getProtocol());
        assertEquals(IP, config.getHost());
    }

    @Test
    public void provisioningReplyGoesToSetDeviceWiFiWithItsPinAndATruncatedPinIsRejected() {
        SdkSession.getInstance().setSettingWiFi(true);
        // Status 1 while the session is setting Wi-Fi routes the reply to onSetDeviceWiFi. The
        // tail is a pin length of 3 followed by three bytes, reported as lowercase hex "01abff",
        // and the empty id comes back as a null device id.
        assertTrue(builder.handleReply(reply("", 0, 0, 1, 3, 0x01, 0xAB, 0xFF), null));
        SearchedLanDevice device = expect("onSetDeviceWiFi", "0").arg(1);
        assertNull(device.getDeviceId());
        assertEquals(MODEL, device.getDeviceModel());
        assertEquals("01abff", device.getDevicePin());
        assertEquals(DEVICE_CURRENT_WORK_STATUS.SETTING_WIFI, device.getCurrentStatus());
        assertFalse(SdkSession.getInstance().isSettingWiFi());

        // The handled reply cleared the session flag, so the flag is set again before each of the
        // following cases.
        SdkSession.getInstance().setSettingWiFi(true);
        // A pin length of 5 with only 2 bytes after it is refused with "-15", and so is a status-1
        // reply with no tail at all.
        assertFalse(new BroadcastPacketBuilder().handleReply(reply(DEVICE, 0, 1, 1, 5, 0x01, 0x02), null));
        expect("onSetDeviceWiFi", "-15");
        SdkSession.getInstance().setSettingWiFi(true);
        assertFalse(new BroadcastPacketBuilder().handleReply(reply(DEVICE, 0, 1, 1), null));
        expect("onSetDeviceWiFi", "-15");
    }

    @Test
    public void shortOrOverrunningRepliesAreRejected() {
        assertFalse(builder.handleReply(null, null));
        assertFalse(builder.handleReply(new byte[9], null));
        byte[] overrun = reply(DEVICE, 1, 1, 0);
        // The first byte is the id length, and 40 claims more id bytes than the reply carries.
        overrun[0] = (byte) 40;
        assertFalse(builder.handleReply(overrun, null));
        overrun = reply(DEVICE, 1, 1, 0);
        // This index holds the model length. 20 exceeds the 11 model bytes plus the 3 bytes that
        // follow them.
        overrun[1 + DEVICE.length()] = (byte) 20;
        assertFalse(builder.handleReply(overrun, null));
    }

    @Test
    public void lanDevInfoReportsTheDeviceAndMarksItJsonLinesOtherJsonIsRejected() throws Exception {
        DeviceLanConfig config = known("2.0");
        // A JSON "lanDevInfo" reply naming a known did is reported like a binary one, and the
        // stored protocol goes from "2.0" to "1.0".
        assertTrue(builder.handleResponse(new JSONObject("{\"cmd\":\"lanDevInfo\",\"did\":\"" + DEVICE + "\"}")));
        SearchedLanDevice device = found();
        assertEquals(DEVICE, device.getDeviceId());
        assertEquals(IP, device.getIp());
        assertEquals(DEVICE_CONTROL_MODEL.SUPPORT_LAN, device.getControlModel());
        assertEquals("1.0", config.getProtocol());
        assertEquals(IP, config.getHost());

        // Any other cmd, or a lanDevInfo without a did, makes handleResponse return false.
        assertFalse(builder.handleResponse(new JSONObject("{\"cmd\":\"getLanDev\",\"did\":\"" + DEVICE + "\"}")));
        assertFalse(builder.handleResponse(new JSONObject("{\"cmd\":\"lanDevInfo\"}")));
    }
}
