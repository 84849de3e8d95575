/*
 * Downloads the recorded history of a device's attributes with a POST to
 * <apiV1Url>/device/<id>/datapoints and delivers it as event 40. The constructor marks a usable
 * request by switching httpMethod to POST, and buildUrl checks that method and returns null
 * otherwise, so the method field doubles as the valid-parameter flag. handleData builds one
 * AidHistoryData per report, each holding a time-to-value map.
 */
package com.ralvitra.sdk.device;

import com.ralvitra.sdk.domain.DeviceHistoryData;
import com.ralvitra.sdk.domain.DeviceHistoryDataParam;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConfig;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistoryRequest extends ApiRequest {

    private DeviceHistoryData historyData = new DeviceHistoryData();

    /**
     * When param is null, failure is dispatched with "-9" and the method stays GET; buildUrl then
     * gives null, so nothing is sent.
     */
    public DeviceHistoryRequest(DeviceHistoryDataParam param) {
        super();
        if (param == null) {
            Log.e(TAG, "param为null.");
            errorCode = "-9";
            notifyResult(false);
            return;
        }
        httpMethod = "POST";
        historyData.setDeviceId(param.getDeviceId());
    }

    @Override
    protected void handleData(JSONObject data) {
        try {
            // 有效数据格式：{"success":1,"data":[]}
            if (data.has("success") && data.getInt("success") == 1 && data.has("data")) {
                JSONArray aidReports = data.getJSONArray("data");
                for (int i = 0; i < aidReports.length(); i++) {
                    DeviceHistoryData.AidHistoryData aidHistoryData = new DeviceHistoryData.AidHistoryData();

                    JSONObject aidReportObj = aidReports.getJSONObject(i);
                    if (aidReportObj.has("data")) {
                        JSONArray tList = aidReportObj.getJSONArray("data");
                        for (int j = 0; j < tList.length(); j++) {
                            JSONObject t = tList.getJSONObject(j);
                            // Points lacking either key or value are skipped silently, and a
                            // repeated key overwrites the earlier value in the map.
                            if (t.has("key") && t.has("value")) {
                                aidHistoryData.getTimeValueMap().put(t.getString("key"),
                                        t.getString("value"));
                            }
                        }
                    }
                    if (aidReportObj.has("device_value_id")) {
                        // A report without device_value_id is still appended, with its aid left
                        // unset.
                        aidHistoryData.setAid(aidReportObj.getInt("device_value_id"));
                    }

                    historyData.getAidHistoryDataList().add(aidHistoryData);
                }
                notifyResult(true);
                return;
            }

        } catch (JSONException e) {
            Log.e(TAG, "获取设备历史数据异常：" + e.getMessage(), true);
            e.printStackTrace();
        }
        // Reached both after a caught JSON error and when the format check fails; errorCode is not
        // changed here, and reports appended before an error stay in historyData and travel with
        // the failure event.
        notifyResult(false);
    }

    @Override
    public String buildUrl() {
        if (!"POST".equals(httpMethod)) {
            return null;
        }
        StringBuilder url = new StringBuilder();
        url.append(SdkConfig.apiV1Url);
        url.append("/device").append("/").append(historyData.getDeviceId())
                .append("/datapoints");
        return url.toString();
    }

    @Override
    protected void onFailure() {
        notifyResult(false);
    }

    private void notifyResult(boolean success) {
        Result result = new Result();
        if (success) {
            errorCode = "0";
            result.setSuccess(0);
        }
        result.setErrorCode(errorCode);
        SdkSession.getInstance().dispatchEvent(
                40, result, historyData);
    }
}
