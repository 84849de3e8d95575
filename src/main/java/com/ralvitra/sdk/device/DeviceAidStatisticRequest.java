/*
 * Fetches statistics for one device attribute with a GET whose URL is built entirely by buildUrl
 * from the parameter object, and hands the figures to listeners as event 55. The constructor
 * copies the device id and aid into the result object. handleData flattens the response's "data"
 * array into one map and reads max, min and total. Each path ends in notifyResult, which
 * dispatches the same statisticData instance whether the call succeeded or not.
 */
package com.ralvitra.sdk.device;

import com.ralvitra.sdk.domain.DeviceAidStatisticData;
import com.ralvitra.sdk.domain.DeviceAidStatisticDataParam;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConfig;
import com.ralvitra.sdk.util.SdkSession;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAidStatisticRequest extends ApiRequest {

    protected static final String TAG = DeviceAidStatisticRequest.class
            .getSimpleName();
    /**
     * Created at field initialisation, before the constructor body runs, so the event carries a
     * non-null object even when the constructor fails on a null param.
     */
    private DeviceAidStatisticData statisticData = new DeviceAidStatisticData();
    private DeviceAidStatisticDataParam param;

    /**
     * When param is null, failure is dispatched at once with code "-9" and the fields stay unset;
     * buildUrl then gives null, so nothing is sent.
     */
    public DeviceAidStatisticRequest(DeviceAidStatisticDataParam param) {
        super();
        if (param == null) {
            Log.e(TAG, "param为null.");
            errorCode = "-9";
            notifyResult(false);
            return;
        }
        httpMethod = "GET";
        statisticData.setDeviceId(param.getDeviceId());
        statisticData.setAid(param.getAid());
        this.param = param;
    }

    @Override
    protected void handleData(JSONObject data) {
        try {
            if (data.has("data")) {
                JSONArray valueArray = data
                        .getJSONArray("data");
                for (int i = 0; i < valueArray.length(); i++) {
                    JSONObject obj = valueArray.getJSONObject(i);
                    Iterator<?> it = obj.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        String value = obj.getString(key);
                        // The pairs of every element of "data" are merged into one map, so a key
                        // seen in a later element replaces the earlier value, e.g.
                        // [{"a":"1"},{"a":"2"}] leaves a mapped to "2".
                        statisticData.getStatisticData().put(key, value);
                    }
                }
            }
            // Missing figures default to 0, so a response without max, min or total still counts
            // as success.
            statisticData.setMax(data.optLong("max", 0));
            statisticData.setMin(data.optLong("min", 0));
            statisticData.setTotal(data.optLong("total", 0));
            notifyResult(true);

        } catch (JSONException e) {
            Log.e(TAG,
                    "获取设备属性统计数据异常：" + e.getMessage(),
                    true);
            e.printStackTrace();
            notifyResult(false);
        }
    }

    @Override
    public String buildUrl() {
        if (param == null) {
            return null;
        }
        StringBuilder url = new StringBuilder();
        url.append(SdkConfig.apiV2Url);
        // Segments follow the fixed order device id, aid, algorithm type, period type and date,
        // each separated by a slash under the v2 base URL and the "/statistic" prefix.
        url.append("/statistic").append("/").append(param.getDeviceId())
                .append("/").append(param.getAid()).append("/")
                .append(param.getAlgType().getType()).append("/")
                .append(param.getPeriodType().getType()).append("/")
                .append(param.getDate());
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
                55,
                result, statisticData);
    }
}
