/*
 * Checks how CommandDispatcher routes one incoming JSON message to an SDK callback, depending on
 * whether the session is the server link or a LAN link to DEVICE. Each test builds a
 * ConnectionSession, optionally registers the requests that are waiting for a reply, and hands the
 * parsed object to the dispatcher. It then reads the callback name, result code and arguments from
 * the event log inherited from SdkTestCase. Replies are matched to requests by "mid" and pushes by
 * "cmd". The @Before step registers DEVICE with protocol "1.0", which the LAN conversion tests
 * depend on.
 */
package com.ralvitra.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvitra.example.EventLog;
import com.ralvitra.sdk.command.DataMessage;
import com.ralvitra.sdk.command.QueryCommand;
import com.ralvitra.sdk.connect.ConnectionSession;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.DataSender;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.DeviceOnOffline;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.NotifyMessageType;
import com.ralvitra.sdk.core.CommandDispatcher;
import com.ralvitra.sdk.core.DeviceListStore;
import com.ralvitra.sdk.domain.AidStatus;
import com.ralvitra.sdk.domain.AlarmMsgInfo;
import com.ralvitra.sdk.domain.DeviceFaultInfo;
import com.ralvitra.sdk.domain.DevicePermissionChangedNotification;
import com.ralvitra.sdk.domain.DeviceStatus;
import com.ralvitra.sdk.domain.ModuleVersionInfo;
import com.ralvitra.sdk.domain.OfficialMessageSummary;
import com.ralvitra.sdk.domain.ReceivedDeviceMessage;
import com.ralvitra.sdk.protocol.Request;
import com.ralvitra.sdk.util.DeviceLanConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class CommandRulesTest extends SdkTestCase {
    /**
     * Session type the tests use for the server link; a session typed with DEVICE stands for a LAN
     * link to that device.
     */
    private static final String SERVER = "server";

    /**
     * Runs before every test, so each test sees DEVICE in the shared DeviceListStore as a protocol
     * "1.0" device with an empty lanPin.
     */
    @Before
    public void knowTheDeviceAsProtocol1() {
        DeviceListStore.getInstance().addDevice(DeviceLanConfig.parse(DEVICE, "{\"lanPin\":\"\",\"protocol\":\"1.0\"}"));
    }

    /**
     * Dispatches one message on a fresh session of the given type. The object is returned after
     * handling so a test can inspect changes the dispatcher made to it in place, such as "fids" at
     * the end of the protocol 1 query test.
     */
    private static JSONObject handle(String sessionType, String json, Request... pending) throws Exception {
        ConnectionSession session = new ConnectionSession(sessionType, null, false);
        for (Request request : pending) session.addCallback(request);
        JSONObject object = new JSONObject(json);
        CommandDispatcher.getInstance().handleMessage(session, object);
        // Whatever result code a reply carries, a reply whose mid matches must remove its request
        // from the session; a request still left means the reply was not matched.
        if (pending.length > 0) assertTrue("still pending", session.getCallbacks().isEmpty());
        return object;
    }

    /**
     * Prefixes the request's own message id to the remaining fields; for example rest
     * "\"code\":1001" gives {"mid":"<id>","code":1001}.
     */
    private static String mid(Request request, String rest) {
        return "{\"mid\":\"" + request.getMessageId() + "\"," + rest + "}";
    }

    /**
     * Waits up to WAIT for the named callback and fails the test if it never arrives, so callers
     * can read its arguments directly.
     */
    private EventLog.Event await(String callback) {
        EventLog.Event event = events.await(callback, WAIT);
        assertNotNull(callback + " never came", event);
        return event;
    }

    /**
     * Compares the number of pending events before and after dispatch; an unchanged count means
     * the dispatcher raised no callback for this message.
     */
    private void assertNoCallback(String sessionType, String json) throws Exception {
        int before = events.pending().size();
        handle(sessionType, json);
        assertEquals(json, before, events.pending().size());
    }

    /**
     * Renders statuses as "[aid=value, ...]" in list order, so an "as" object of
     * {"1":"on","2":"20"} reads "[1=on, 2=20]".
     */
    private static String aids(List<AidStatus> statuses) {
        List<String> pairs = new ArrayList<String>();
        for (AidStatus status : statuses) pairs.add(status.getAid() + "=" + status.getValue());
        return pairs.toString();
    }

    @Test
    public void replyWithAPendingMidGoesToThatRequestWithItsCode() throws Exception {
        QueryCommand query = new QueryCommand(DEVICE);
        handle(SERVER, mid(query, "\"as\":{\"1\":\"on\"}"), query);
        DeviceStatus status = expect("onQueryDeviceStatus", "0").arg(1);
        assertEquals("[1=on]", aids(status.getAidStatusList()));

        query = new QueryCommand(DEVICE);
        handle(SERVER, mid(query, "\"code\":1001"), query);
        expect("onQueryDeviceStatus", "1001");
        DataMessage opt = new DataMessage(DEVICE);
        // A nonzero code on an opt reply does not pass through: the code 5 arrives on
        // onReceiveDeviceMessage as -1.
        handle(SERVER, mid(opt, "\"code\":5"), opt);
        expect("onReceiveDeviceMessage", "-1");
    }

    @Test
    public void protocol1QueryReplyIsConvertedOnlyOnTheLan() throws Exception {
        QueryCommand query = new QueryCommand(DEVICE);
        JSONObject reply = handle(DEVICE, mid(query, "\"values\":[{\"dvid\":\"1\",\"value\":\"on\"},{\"dvid\":\"2\",\"value\":\"20\"}],\"fids\":\"3,7\""), query);
        DeviceStatus status = expect("onQueryDeviceStatus", "0").arg(1);
        assertEquals(DEVICE, status.getDeviceId());
        assertEquals("[1=on, 2=20]", aids(status.getAidStatusList()));
        // The comma string "3,7" is replaced in the handled object by a JSON array whose text is
        // [3,7].
        assertEquals("[3,7]", ((JSONArray) reply.get("fids")).toString());

        query = new QueryCommand(DEVICE);
        handle(SERVER, mid(query, "\"values\":[{\"dvid\":\"1\",\"value\":\"on\"}]"), query);
        expect("onQueryDeviceStatus", "-1");
    }

    @Test
    public void protocol1OptReplyIsConvertedOnlyOnTheLan() throws Exception {
        DataMessage opt = new DataMessage(DEVICE);
        handle(DEVICE, mid(opt, "\"values\":[{\"dvid\":\"2\",\"value\":\"30\"}]"), opt);
        ReceivedDeviceMessage message = expect("onReceiveDeviceMessage", "0").arg(1);
        assertEquals(DEVICE, message.getDeviceId());
        assertEquals(DataSender.DEVICE, message.getDataSender());
        assertTrue(message.isRespMsg());
        assertEquals("[2=30]", aids(message.getAidStatusList()));

        opt = new DataMessage(DEVICE);
        // A value without its dvid fails the conversion with -15.
        handle(DEVICE, mid(opt, "\"values\":[{\"value\":\"30\"}]"), opt);
        expect("onReceiveDeviceMessage", "-15");
        opt = new DataMessage(DEVICE);
        // On the server link the "values" array is not converted, so the message still arrives but
        // carries no aid status list.
        handle(SERVER, mid(opt, "\"from\":\"" + DEVICE + "\",\"values\":[{\"dvid\":\"2\",\"value\":\"30\"}]"), opt);
        assertNull(((ReceivedDeviceMessage) await("onReceiveDeviceMessage").arg(1)).getAidStatusList());
    }

    @Test
    public void optSendsOnlyTheFirstPairOnJsonLinesAndAllPairsInAsElsewhere() throws Exception {
        DataMessage opt = new DataMessage(DEVICE);
        assertNull(opt.buildJson());
        opt.setStatuses(new String[] {"1", "2"}, new String[] {"on", "20"});
        JSONObject line = new JSONObject(opt.buildJson());
        assertEquals(5, line.length());
        assertEquals(DEVICE, line.getString("to"));
        assertEquals("opt", line.getString("cmd"));
        assertEquals(opt.getMessageId(), line.getString("mid"));
        assertEquals("1", line.getString("dvid"));
        assertEquals("on", line.getString("value"));
        // Encoding for a DEVICE session created with true yields that JSON line followed by a
        // newline.
        assertArrayEquals((opt.buildJson() + "\n").getBytes(), opt.encode(new ConnectionSession(DEVICE, null, true)));

        JSONObject message = new JSONObject(opt.buildMessage());
        assertEquals(4, message.length());
        assertEquals("{\"1\":\"on\",\"2\":\"20\"}", message.getJSONObject("as").toString());
    }

    @Test
    public void postNeedsFromOnTheServerAndTakesTheLinkDeviceOnTheLan() throws Exception {
        handle(SERVER, "{\"cmd\":\"post\",\"from\":\"" + DEVICE + "\",\"as\":{\"1\":\"off\"}}");
        ReceivedDeviceMessage message = expect("onReceiveDeviceMessage", "0").arg(1);
        assertEquals(DEVICE, message.getDeviceId());
        assertEquals(DataSender.SERVER, message.getDataSender());
        assertFalse(message.isRespMsg());
        assertEquals("[1=off]", aids(message.getAidStatusList()));

        // Without "from", a post on the server link raises no callback.
        assertNoCallback(SERVER, "{\"cmd\":\"post\",\"as\":{\"1\":\"off\"}}");
        handle(DEVICE, "{\"cmd\":\"post\",\"as\":{\"2\":\"25\"}}");
        message = expect("onReceiveDeviceMessage", "0").arg(1);
        assertEquals(DEVICE, message.getDeviceId());
        assertEquals(DataSender.DEVICE, message.getDataSender());
    }

    @Test
    public void onlineAndOfflineAreWanOnTheServerAndLanOnADeviceLink() throws Exception {
        // Each row gives the session type, the message, the expected device id and the expected
        // DeviceOnOffline constant name.
        String[][] cases = {
            {SERVER, "{\"cmd\":\"online\",\"did\":\"gw000000001\"}", "gw000000001", "DEVICE_WAN_ONLINE"},
            {SERVER, "{\"cmd\":\"offline\",\"from\":\"gw000000001\"}", "gw000000001", "DEVICE_WAN_OFFLINE"},
            {DEVICE, "{\"cmd\":\"online\"}", DEVICE, "DEVICE_LAN_ONLINE"},
            {DEVICE, "{\"cmd\":\"offline\"}", DEVICE, "DEVICE_LAN_OFFLINE"}};
        for (String[] c : cases) {
            handle(c[0], c[1]);
            EventLog.Event event = await("onDeviceOnOffline");
            assertEquals(c[1], c[2], event.arg(0));
            assertEquals(c[1], DeviceOnOffline.valueOf(c[3]), event.arg(1));
        }
        // Without "did", an online message on the server link raises no callback.
        assertNoCallback(SERVER, "{\"cmd\":\"online\"}");
    }

    @Test
    public void alarmNeedsMsgAndThreeAidsAndGivesLevel6Or5() throws Exception {
        handle(SERVER, "{\"cmd\":\"alarm\",\"from\":\"" + DEVICE + "\",\"aid\":[1,2,6],\"msg\":\"hot\",\"ts\":\"1700000000\"}");
        AlarmMsgInfo alarm = expect("onReceiveAlarmMsg", "0").arg(1);
        assertEquals(DEVICE, alarm.getDeviceId());
        assertEquals("hot", alarm.getContent());
        assertEquals("6", alarm.getLevel());
        assertEquals("1700000000", alarm.getRecvTime());
        handle(SERVER, "{\"cmd\":\"alarm\",\"from\":\"" + DEVICE + "\",\"aid\":[1,2,3],\"msg\":\"warm\"}");
        assertEquals("5", ((AlarmMsgInfo) expect("onReceiveAlarmMsg", "0").arg(1)).getLevel());

        // Without "msg" the alarm fails with -17, and with only two aids it fails with -15.
        handle(SERVER, "{\"cmd\":\"alarm\",\"from\":\"" + DEVICE + "\",\"aid\":[1,2,6]}");
        expect("onReceiveAlarmMsg", "-17");
        handle(SERVER, "{\"cmd\":\"alarm\",\"from\":\"" + DEVICE + "\",\"aid\":[1,2],\"msg\":\"hot\"}");
        expect("onReceiveAlarmMsg", "-15");
    }

    @Test
    public void faultSplitsFidsForTheSenderOrSid() throws Exception {
        handle(SERVER, "{\"cmd\":\"fault\",\"from\":\"" + DEVICE + "\",\"fids\":\"E1,E2\"}");
        DeviceFaultInfo fault = expect("onReceiveDeviceFaults", "0").arg(1);
        assertEquals(DEVICE, fault.getDeviceId());
        assertArrayEquals(new String[] {"E1", "E2"}, fault.getDeviceFaults());
        handle(SERVER, "{\"cmd\":\"fault\",\"from\":\"gw000000001\",\"sid\":\"sub01\",\"fids\":\"E3\"}");
        assertEquals("sub01", ((DeviceFaultInfo) expect("onReceiveDeviceFaults", "0").arg(1)).getDeviceId());
        handle(SERVER, "{\"cmd\":\"fault\",\"from\":\"" + DEVICE + "\"}");
        expect("onReceiveDeviceFaults", "-1");
    }

    @Test
    public void messageNotifyAndPushromReachTheirCallbacks() throws Exception {
        handle(SERVER, "{\"cmd\":\"message\",\"type\":2,\"param\":\"http://x/1\",\"title\":\"News\"}");
        OfficialMessageSummary summary = expect("onReceiveOfficialMessage", "0").arg(1);
        assertEquals("http://x/1", summary.getUrl());
        assertNull(summary.getMsgId());
        assertEquals("News", summary.getTitle());
        handle(SERVER, "{\"cmd\":\"message\",\"type\":1,\"param\":\"42\"}");
        assertEquals("42", ((OfficialMessageSummary) expect("onReceiveOfficialMessage", "0").arg(1)).getMsgId());

        // A notify of type "unbind" becomes a permission change for "did" and carries the sender's
        // nickname.
        handle(SERVER, "{\"cmd\":\"notify\",\"did\":\"" + DEVICE + "\",\"type\":\"unbind\",\"nick\":\"Bob\"}");
        DevicePermissionChangedNotification notice = expect("onDevicePermissionChangedNotify", "0").arg(1);
        assertEquals(DEVICE, notice.getDeviceId());
        assertEquals(NotifyMessageType.UNBIND, notice.getType());
        assertEquals("Bob", notice.getNickName());

        // A notify of type "upgrade" and a pushrom both reach onReceiveModuleUpdateMessage. For
        // pushrom the device id comes from "sid", the new version from "newVer", and "cancel" 0
        // means the upgrade cannot be cancelled.
        handle(SERVER, "{\"cmd\":\"notify\",\"did\":\"" + DEVICE + "\",\"type\":\"upgrade\",\"newVer\":\"1.1.0\"}");
        assertEquals(DEVICE, ((ModuleVersionInfo) await("onReceiveModuleUpdateMessage").arg(0)).getDeviceId());
        handle(SERVER, "{\"cmd\":\"pushrom\",\"sid\":\"sub01\",\"otaType\":1,\"ver\":\"1.0.0\",\"newVer\":\"1.2.0\",\"ts\":\"1700000000\",\"cancel\":0}");
        ModuleVersionInfo rom = await("onReceiveModuleUpdateMessage").arg(0);
        assertEquals("sub01", rom.getDeviceId());
        assertEquals("1.2.0", rom.getNewVersion());
        assertFalse(rom.isUpgradeCanCancel());
    }

    @Test
    public void ignoredUnknownAndCmdlessMessagesReachNoCallback() throws Exception {
        for (String cmd : new String[] {"addDev", "report", "acts", "whatever"}) {
            assertNoCallback(SERVER, "{\"cmd\":\"" + cmd + "\",\"from\":\"" + DEVICE + "\",\"as\":{\"1\":\"on\"}}");
        }
        // A reply whose mid matches no pending request is dropped as well.
        assertNoCallback(DEVICE, "{\"mid\":\"no-such-mid\",\"as\":{\"1\":\"on\"}}");
    }
}
