/*
 * Checks that messages the cloud pushes over the long connection, and those queued while the user
 * was offline, reach the matching SDK listener callbacks with their fields decoded. Tests log in
 * through SdkTestCase, make CloudStub push or queue JSON, and then read the callbacks in order
 * from the event log. They also cover being kicked off and switching the subscription to all
 * device messages.
 */
package com.ralvitra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvitra.example.EventLog;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.DeviceOnOffline;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.ServerConnStatus;
import com.ralvitra.sdk.domain.AidStatus;
import com.ralvitra.sdk.domain.AlarmMsgInfo;
import com.ralvitra.sdk.domain.DeviceFaultInfo;
import com.ralvitra.sdk.domain.DevicePermissionChangedNotification;
import com.ralvitra.sdk.domain.ModuleVersionInfo;
import com.ralvitra.sdk.domain.OfficialMessageSummary;
import com.ralvitra.sdk.domain.ReceivedDeviceMessage;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;

public class PushJobsTest extends SdkTestCase {

    /**
     * Polls up to 500 times at 20 ms, about 10 s, then asserts once more so that a condition still
     * false fails.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Joins the alarm's fields into one string, so a single assertEquals checks them all; notice
     * below does the same for permission changes.
     */
    private static String alarm(AlarmMsgInfo a) {
        return a.getDeviceId() + " " + a.getContent() + " " + a.getLevel() + " " + a.isOffline();
    }

    private static String notice(DevicePermissionChangedNotification n) {
        return n.getDeviceId() + " " + n.getType() + " " + n.getNickName() + " " + n.isOffline();
    }

    @Test
    public void offlineMessagesComeAsTheirEventsUntilNoneIsLeft() {
        // Fifty extra official messages are queued before login, each carrying its index as its
        // param.
        for (int i = 0; i < 50; i++) {
            cloud.queueOffline(USER, "{'cmd':'message','type':2,'param':'u" + i + "'}");
        }
        login();
        sdk.queryOffLineMessages();
        // The alarm, the official message and the permission notice come from data the cloud
        // already holds, ahead of the fifty queued above, and they report isOffline true.
        AlarmMsgInfo alarm = expect("onReceiveAlarmMsg", "0").arg(1);
        assertEquals("dev00000001 Lamp overheated 6 true 1700000100", alarm(alarm) + " " + alarm.getRecvTime());
        OfficialMessageSummary m = expect("onReceiveOfficialMessage", "0").arg(1);
        assertEquals("1 m1 Welcome", m.getType() + " " + m.getMsgId() + " " + m.getTitle());
        assertEquals("gw000000001 BIND Friend true", notice(expect("onDevicePermissionChangedNotify", "0").arg(1)));
        for (int i = 0; i < 50; i++) {
            // The queued messages come back in queue order, each param read as the url.
            assertEquals("u" + i, expect("onReceiveOfficialMessage", "0").<OfficialMessageSummary>arg(1).getUrl());
        }
        // By the end no onQueryOfflineMessages callback is pending; the results came only as their
        // own events.
        assertFalse(events.pending().contains("onQueryOfflineMessages"));
    }

    @Test
    public void cloudPushesReachTheirCallbacks() {
        login();
        // The device list is loaded first, so the online changes and posts refer to a device the
        // SDK knows.
        sdk.queryDeviceList();
        expect("onQueryDeviceList", "0");
        // Going offline then online yields two onDeviceOnOffline events, WAN offline then WAN
        // online, checked below in that order.
        cloud.setDeviceOnline(DEVICE, false);
        cloud.setDeviceOnline(DEVICE, true);
        for (String json : new String[] {"{'cmd':'alarm','from':'dev00000001','aid':[1,2,3],'msg':'Too hot'}",
                "{'cmd':'fault','from':'dev00000001','fids':'E1,E2'}",
                "{'cmd':'notify','did':'dev00000001','type':'transfer','nick':'Friend'}",
                "{'cmd':'notify','did':'dev00000001','type':'upgrade','otaType':0,'ver':'1.1.0','newVer':'1.2.0'}",
                "{'cmd':'message','type':2,'param':'http://news','title':'News'}",
                "{'cmd':'post','as':{'2':'30'}}", "{'cmd':'post','from':'dev00000001','as':{'2':'40'}}"}) {
            cloud.pushJson(USER, json);
        }
        for (DeviceOnOffline state : new DeviceOnOffline[] {DeviceOnOffline.DEVICE_WAN_OFFLINE, DeviceOnOffline.DEVICE_WAN_ONLINE}) {
            EventLog.Event e = expect("onDeviceOnOffline", null);
            assertEquals(DEVICE + " " + state, e.arg(0) + " " + e.arg(1));
        }
        assertEquals("dev00000001 Too hot 5 false", alarm(expect("onReceiveAlarmMsg", "0").arg(1)));
        DeviceFaultInfo fault = expect("onReceiveDeviceFaults", "0").arg(1);
        // The comma-separated fids string arrives split into an array of two codes.
        assertEquals(DEVICE + " [E1, E2]", fault.getDeviceId() + " " + Arrays.toString(fault.getDeviceFaults()));
        // The lowercase type transfer arrives as TRANSFER, with isOffline false for a live push.
        assertEquals("dev00000001 TRANSFER Friend false", notice(expect("onDevicePermissionChangedNotify", "0").arg(1)));
        // The upgrade notice with otaType 0 is reported as a MODULE update carrying the old and
        // new versions.
        ModuleVersionInfo update = expect("onReceiveModuleUpdateMessage", null).arg(0);
        assertEquals(DEVICE + " MODULE 1.1.0 1.2.0", update.getDeviceId() + " " + update.getType() + " "
                + update.getVersion() + " " + update.getNewVersion());
        OfficialMessageSummary m = expect("onReceiveOfficialMessage", "0").arg(1);
        // The push has no msgId, so getMsgId returns null.
        assertEquals("2 http://news News null", m.getType() + " " + m.getUrl() + " " + m.getTitle() + " " + m.getMsgId());
        // the post without "from" is dropped: the first report is the one that names its device
        ReceivedDeviceMessage post = expect("onReceiveDeviceMessage", "0").arg(1);
        AidStatus aid = post.getAidStatusList().get(0);
        // The post that names its device arrives with SERVER as sender and aid 2 set to 40.
        assertEquals(DEVICE + " SERVER 2=40", post.getDeviceId() + " " + post.getDataSender() + " " + aid.getAid() + "=" + aid.getValue());
    }

    @Test
    public void kickOffLogsTheUserOut() throws Exception {
        login();
        cloud.kickOff(USER);
        assertEquals(ServerConnStatus.LOGOUT_KICKOFF, expect("onServerConnectStatusChanged", null).arg(0));
        waitUntil(() -> !cloud.isConnected(USER));
        // After the kick-off, this call fails with 1002.
        sdk.queryOffLineMessages();
        expect("onQueryOfflineMessages", "1002");
    }

    @Test
    public void subscriptionToAllDeviceMessagesReachesTheLongConnection() throws Exception {
        login();
        // Unsubscribing first means the later subscribe has to change the cloud's state rather
        // than find it already set.
        sdk.unsubscribeAllDevicesMsg();
        waitUntil(() -> !cloud.isSubscribedToDevices(USER));
        sdk.subscribeAllDevicesMsg();
        waitUntil(() -> cloud.isSubscribedToDevices(USER));
    }
}
