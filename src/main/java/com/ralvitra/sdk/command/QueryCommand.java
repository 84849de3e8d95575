/*
 * Asks a device for its status and turns the reply into a DeviceStatus, which is always delivered
 * through dispatchEvent(5, ...). Replies received over the LAN from a protocol "1.0" device are
 * first rewritten: the "values" array becomes an "as" object and the comma-separated "fids" string
 * becomes a JSON array. The DeviceStatus is only built when the reply ends up with an "as" object.
 * The last built status is kept in a field and is reused by onError and onTimeout.
 */
package com.ralvitra.sdk.command;

import android.text.TextUtils;

import com.ralvitra.sdk.core.DeviceListStore;
import com.ralvitra.sdk.domain.DeviceStatus;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.protocol.Request;
import com.ralvitra.sdk.util.DeviceLanConfig;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 查询设备状态请求对象
 * 
 */
public class QueryCommand extends Request {

    private final static String logTag = QueryCommand.class.getSimpleName();

    private String deviceId = null;

    /**
     * Stays null until a reply with "as" is handled. It keeps its last value, so later failures
     * dispatch the earlier status.
     */
    private DeviceStatus status;

    /**
     * 构造函数，封装了targetId的构造函数
     * 
     * @param deviceId
     *            设备id
     */
    public QueryCommand(String deviceId) {
        command = "query";
        closed = true;
        this.deviceId = deviceId;
        targetId = deviceId;
    }

    /**
     * Addressed to the cloud id, with the device id sent as sessionId and used for the local
     * device lookup.
     */
    public QueryCommand(String deviceId, String cloudId) {
        command = "query";
        closed = true;
        this.deviceId = deviceId;
        targetId = cloudId;
        sessionId = deviceId;
    }

    @Override
    protected void onSuccess(JSONObject jsonObject) {
        Result result = new Result();

        code = "0";

        DeviceLanConfig deviceLanConfig = DeviceListStore.getInstance().findDevice(deviceId);

        // When the device is not found in DeviceListStore, no conversion is done and code "-1" is
        // dispatched with the current status.
        if (deviceLanConfig == null) {
            code = "-1";
        } else {
            Log.d(logTag, "onSuccess protocol:" + deviceLanConfig.getProtocol());
            Log.d(logTag, "longConnection:" + longConnection);
            // 需要将返回的数据格式进行转换
            if ("1.0".equals(deviceLanConfig.getProtocol())
                    && !longConnection) {
                // LOCAL

                // 转换values
                if (jsonObject.has("values")) {
                    JSONObject as = new JSONObject();
                    JSONArray values = jsonObject.optJSONArray("values");

                    // A "values" key that is not an array gives code "-17". A failure part-way
                    // through the conversion gives "-15", and "as" is then not added.
                    if (values != null) {
                        try {
                            for (int i = 0; i < values.length(); i++) {
                                JSONObject value = (JSONObject) values.get(i);
                                as.put(value.getString("dvid"),
                                        value.getString("value"));
                            }

                            jsonObject.remove("values");
                            jsonObject.put("as", as);

                            Log.d(logTag, "json after confer:" + jsonObject);
                        } catch (Exception e) {
                            Log.e(logTag, "device values confer error:" + e.getMessage());
                            code = "-15";
                        }
                    } else {
                        code = "-17";
                    }
                }

                try {
                    // 转换fids
                    String fids = jsonObject.optString("fids");
                    if (!TextUtils.isEmpty(fids)) {
                        // Joins the parts back with brackets and parses them as a JSON array. For
                        // example, "3,7" becomes "[3,7]" and then the array [3,7]. On a parse
                        // error only a log line is written and "fids" stays a string.
                        String[] fidsArray = fids.split(",");
                        StringBuilder fidsListBuilder = new StringBuilder();
                        fidsListBuilder.append("[");

                        for (int i = 0; i < fidsArray.length; i++) {
                            fidsListBuilder.append(fidsArray[i]);
                            if (i < fidsArray.length - 1) {
                                fidsListBuilder.append(",");
                            }
                        }

                        fidsListBuilder.append("]");
                        jsonObject.put("fids", new JSONArray(fidsListBuilder
                                .toString()));
                    }
                } catch (Exception e) {
                    Log.e(logTag, "device fids confer error:" + e.getMessage());
                }
            }

            // A missing "as" sets code "-1", which replaces any "-15" or "-17" set above. A reply
            // that does have "as" keeps any earlier code, even though it is marked successful.
            if (!jsonObject.has("as")) {
                code = "-1";
            } else {
                status = new DeviceStatus(deviceId, jsonObject);
                result.setSuccess(Result.SUCCESS);
            }
        }

        result.setErrorCode(code);

        SdkSession.getInstance().dispatchEvent(5,
                result, status);
    }

    @Override
    protected void onError() {
        Result result = new Result();
        // Dispatches the code currently held in the inherited field, without changing it.
        result.setErrorCode(code);
        SdkSession.getInstance().dispatchEvent(5,
                result, status);
    }

    @Override
    public void onTimeout() {
        // The timeout is only reported, with code "-4", when version is below 1. Otherwise it is
        // ignored entirely.
        if (this.version < 1) {
            super.onTimeout();
            Result result = new Result();
            result.setErrorCode("-4");
            SdkSession.getInstance().dispatchEvent(5,
                    result, status);
        }
    }
}
