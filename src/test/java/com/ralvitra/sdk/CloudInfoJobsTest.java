/*
 * Exercises the SDK's cloud calls against the cloud server and a DeviceStub. Each test calls an
 * SDK method and reads the result from the callback events. The calls cover firmware version
 * queries with a module upgrade and its progress, version time formatting, app version, start page
 * and device guide lookups, feedback, official messages, and device history and statistics.
 * Results are flattened into strings or maps so one assertion covers many fields.
 */
package com.ralvitra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ralvitra.sdk.connect.RalvitraSDKConstant.DeviceAidStatisticAlgType;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.DeviceAidStatisticPeriodType;
import com.ralvitra.sdk.connect.RalvitraSDKConstant.FeedbackType;
import com.ralvitra.sdk.domain.AppLatestVersionInfo;
import com.ralvitra.sdk.domain.AppStartPageInfo;
import com.ralvitra.sdk.domain.DeviceAidStatisticData;
import com.ralvitra.sdk.domain.DeviceAidStatisticDataParam;
import com.ralvitra.sdk.domain.DeviceGuideInfo;
import com.ralvitra.sdk.domain.DeviceGuidePicture;
import com.ralvitra.sdk.domain.DeviceHistoryData;
import com.ralvitra.sdk.domain.DeviceHistoryDataParam;
import com.ralvitra.sdk.domain.DevicesModuleVersionInfo;
import com.ralvitra.sdk.domain.ModuleUpdateProgress;
import com.ralvitra.sdk.domain.ModuleVersionInfo;
import com.ralvitra.sdk.domain.OfficialMessageDetail;
import com.ralvitra.stub.device.DeviceStub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;

public class CloudInfoJobsTest extends SdkTestCase {

    /**
     * Renders a ModuleVersionInfo as "deviceId type version>newVersion", for example "dev00000001
     * MODULE 1.0.0>1.1.0".
     */
    private static String version(ModuleVersionInfo v) {
        return v.getDeviceId() + " " + v.getType() + " " + v.getVersion() + ">" + v.getNewVersion();
    }

    @Test
    public void firmwareVersionsAndUpgradeOverTheLongConnection() {
        // Started within this test and stopped in the finally block, so the stub is stopped even
        // if an assertion fails.
        DeviceStub device = DeviceStub.start();
        try {
            login();
            // The search starts before the list query, and the test then expects both the list
            // callback and a LAN connection to the stub.
            sdk.startSearchLanDevices(3, true);
            sdk.queryDeviceList();
            expect("onQueryDeviceList", "0");
            expect("onConnectLanDevice", "0");
            sdk.queryAllDevicesModuleVersionInfo();
            List<String> all = new ArrayList<>();
            for (ModuleVersionInfo v : expect("onQueryAllDevicesModuleVersionInfo", "0")
                    .<DevicesModuleVersionInfo>arg(1).getDevicesModuleVersionList()) {
                all.add(version(v));
            }
            // The device and the gateway each report two entries, a MODULE one and a DEVICE one,
            // in the order listed.
            assertEquals(List.of("dev00000001 MODULE 1.0.0>1.1.0", "dev00000001 DEVICE 2.0.0>2.0.0",
                    "gw000000001 MODULE 3.0.0>3.0.0", "gw000000001 DEVICE 1.0.0>1.2.0"), all);
            // Querying one device raises onQueryDeviceModuleVersion once per entry: first the
            // DEVICE entry, then the MODULE entry, which is kept for the upgrade.
            sdk.queryDeviceModuleVersionInfo(DEVICE);
            assertEquals("dev00000001 DEVICE 2.0.0>2.0.0", version(expect("onQueryDeviceModuleVersion", "0").arg(1)));
            ModuleVersionInfo module = expect("onQueryDeviceModuleVersion", "0").arg(1);
            assertEquals("dev00000001 MODULE 1.0.0>1.1.0", version(module));
            // with a LAN link open to the device, the upgrade must still go to the cloud
            sdk.requestDeviceModuleUpgrade(module);
            expect("onRequestDeviceModuleUpgrade", "0");
            List<String> steps = new ArrayList<>();
            // Six progress events are expected, each with a null result code, covering download
            // and then upgrade at progress 0, 50 and 100.
            for (int i = 0; i < 6; i++) {
                ModuleUpdateProgress p = expect("onReceiveModuleUpdateProgress", null).arg(0);
                steps.add(p.getDeviceId() + " " + p.getType() + " " + p.getCurrentStatus() + " " + p.getCurrentProgress());
            }
            assertEquals(List.of("dev00000001 MODULE START_DOWNLOAD 0", "dev00000001 MODULE DOWNLOADING 50",
                    "dev00000001 MODULE DOWNLOAD_SUCCESS 100", "dev00000001 MODULE START_UPGRADE 0",
                    "dev00000001 MODULE UPGRADING 50", "dev00000001 MODULE UPGRADE_SUCCESS 100"), steps);
            // After the upgrade, the reported module shows 1.1.0 as both its current and its new
            // version.
            assertEquals("dev00000001 MODULE 1.1.0>1.1.0", version(expect("onReceiveModuleUpdateMessage", null).arg(0)));
        } finally {
            device.stop();
        }
    }

    @Test
    public void versionTimeReadsOnA24HourClock() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // TimeZone.setDefault changes the whole JVM, so the old zone is restored in finally to
        // keep other tests unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            ModuleVersionInfo v = new ModuleVersionInfo();
            // The timestamp is given as a string of seconds. The expected hour 15 would read 03 on
            // a 12-hour clock, and that is the case the test guards against.
            v.initFromJson(new JSONObject().put("ts", "1700060400"));
            assertEquals("2023-11-15 15:00:00", v.getTimeStr());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void upgradeNeedsAModuleWithANewVersion() {
        // A null module is expected to fail with "-9", and a module built only from a device id,
        // with no new version, with "-10".
        sdk.requestDeviceModuleUpgrade(null);
        expect("onRequestDeviceModuleUpgrade", "-9");
        sdk.requestDeviceModuleUpgrade(new ModuleVersionInfo(DEVICE));
        expect("onRequestDeviceModuleUpgrade", "-10");
    }

    @Test
    public void appVersionStartPageAndDeviceGuide() {
        login();
        sdk.getAppLatestVersionInfo(PRODUCT);
        AppLatestVersionInfo app = expect("onGetAppLatestVersionInfo", "0").arg(1);
        // All five app version fields are joined into one string so a single assertion checks
        // them.
        assertEquals("2.1.0 21 new features http://127.0.0.1/app.apk false", app.getVersion() + " " + app.getVersionCode()
                + " " + app.getVersionInfo() + " " + app.getDownloadUrl() + " " + app.isForceUpdate());
        sdk.getAppStartPage(PRODUCT);
        AppStartPageInfo page = expect("onGetAppStartPage", "0").arg(1);
        assertEquals(PRODUCT, page.getAppId());
        assertNotNull(page.getPictureDrawable());
        sdk.getDeviceGuideInfo("20120230301");
        List<DeviceGuideInfo.DeviceGuide> guides = expect("onGetDeviceGuideInfo", "0").<DeviceGuideInfo>arg(1).getDeviceGuideList();
        // The guide picture URL is expected to be the cloud base URL plus the image path, and the
        // same URL is then fetched back through getDeviceGuidePicture.
        String url = cloud.baseUrl() + "/v2.0/app/image/guide1.png";
        DeviceGuideInfo.DeviceGuide g = guides.get(0);
        assertEquals("1 Step 1|Press the button|" + url + "|1",
                guides.size() + " " + g.getTitle() + "|" + g.getDescription() + "|" + g.getPictureUrl() + "|" + g.getIndex());
        sdk.getDeviceGuidePicture(url);
        DeviceGuidePicture picture = expect("onGetDeviceGuidePicture", "0").arg(1);
        assertEquals(url, picture.getPictureUrl());
        assertNotNull(picture.getPictureDrawable());
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as a device: what is no image decodes to null
        sdk.getDeviceGuidePicture(cloud.baseUrl() + "/v2.0/app/error/" + PRODUCT + "/zh/file");
        // With invalid image data no longer allowed, fetching this error path is expected to fail
        // with "-17".
        expect("onGetDeviceGuidePicture", "-17");
    }

    @Test
    public void feedbackReachesTheCloudInItsFields() throws Exception {
        login();
        sdk.commitFeedbackAboutApp("Works well", "me@example.com", "2.1.0");
        assertEquals(FeedbackType.APP, expect("onCommitFeedback", "0").arg(1));
        sdk.commitFeedbackAboutDevice("20120230301", "Too dim", "you@example.com", DEVICE);
        assertEquals(FeedbackType.DEVICE, expect("onCommitFeedback", "0").arg(1));
        List<String> sent = cloud.feedback();
        // The last two recorded feedback requests are expected to be the app feedback and then the
        // device feedback, in call order.
        JSONObject app = new JSONObject(sent.get(sent.size() - 2)), dev = new JSONObject(sent.get(sent.size() - 1));
        assertEquals("/v2.0/app/feedback/2.1.0|Works well|me@example.com",
                app.getString("path") + "|" + app.getString("content") + "|" + app.getString("contact"));
        // Besides content and contact, the device feedback path and the "model" field carry the
        // model, and "appId" carries the device id.
        assertEquals("/v2.0/app/device/feedback/20120230301|20120230301|dev00000001|Too dim|you@example.com",
                dev.getString("path") + "|" + dev.getString("model") + "|" + dev.getString("appId") + "|"
                        + dev.getString("content") + "|" + dev.getString("contact"));
    }

    @Test
    public void officialMessageDetailAndSubscription() {
        login();
        sdk.getOfficialMessageDetail("m1");
        OfficialMessageDetail m = expect("onGetOfficialMessageDetail", "0").arg(1);
        assertEquals("m1|Welcome|Hello from the cloud|2026-01-01 10:00:00",
                m.getMessageId() + "|" + m.getTitle() + "|" + m.getContent() + "|" + m.getPushTime());
        sdk.getOfficialMessageDetail("m9");
        // An unknown message id is reported with code "1012", but the result still carries the
        // requested id.
        assertEquals("m9", expect("onGetOfficialMessageDetail", "1012").<OfficialMessageDetail>arg(1).getMessageId());
        sdk.officialMessageSubscribe(false);
        // The callback is expected to echo the requested subscription state, for both false and
        // true.
        assertEquals(false, expect("onOfficialMessageSubscribe", "0").arg(1));
        sdk.officialMessageSubscribe(true);
        assertEquals(true, expect("onOfficialMessageSubscribe", "0").arg(1));
    }

    @Test
    public void historyAndStatisticDataComeFromTheDeviceHistory() {
        login();
        sdk.getDeviceAidHistoryData(new DeviceHistoryDataParam(DEVICE));
        DeviceHistoryData history = expect("onQueryDeviceHistoryData", "0").arg(1);
        Map<Integer, Map<String, String>> byAid = new HashMap<>();
        for (DeviceHistoryData.AidHistoryData aid : history.getAidHistoryDataList()) {
            // Keyed by aid so the comparison does not depend on the order of the returned list.
            byAid.put(aid.getAid(), aid.getTimeValueMap());
        }
        assertEquals(DEVICE, history.getDeviceId());
        // Each aid maps timestamp strings to values: aid 1 has two points and aid 2 has three.
        assertEquals(Map.of(1, Map.of("1700000000", "on", "1700003600", "off"),
                2, Map.of("1700000000", "20", "1700003600", "60", "1700086400", "80")), byAid);
        sdk.getDeviceAidStatisticData(new DeviceAidStatisticDataParam(DEVICE, 2, DeviceAidStatisticAlgType.SUM,
                DeviceAidStatisticPeriodType.DAY, "2023-11-14"));
        DeviceAidStatisticData stat = expect("onGetDeviceAidStatisticData", "0").arg(1);
        // The three aid-2 values land in hourly buckets keyed by date and hour. Max 80, min 20 and
        // total 160 = 20 + 60 + 80 follow from those same points.
        assertEquals(Map.of("2023-11-14 22", "20.0", "2023-11-14 23", "60.0", "2023-11-15 22", "80.0"), stat.getStatisticData());
        assertEquals("2 80 20 160", stat.getAid() + " " + stat.getMax() + " " + stat.getMin() + " " + stat.getTotal());
    }
}
