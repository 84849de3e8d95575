/*
 * Turns a fault notification into a DeviceFaultInfo that lists the fault ids, and always
 * dispatches it through dispatchEvent(49, ...). The device id is taken from fromId, or from "sid"
 * when present. The comma-separated "fids" string is split into an array.
 */
package com.ralvitra.sdk.event;

import android.text.TextUtils;

import com.ralvitra.sdk.domain.DeviceFaultInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.protocol.Request;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障信息请求对象
 * 
 */
public class FaultNotice extends Request {

    public static final String logTag = FaultNotice.class.getSimpleName();

    /**
     * Keeps the last "fids" string that was read, and is overwritten on each reply that has one.
     */
    private String faultIds;

    public FaultNotice() {
        command = "fault";
    }

    @Override
    public boolean handleResponse(JSONObject jsonObject) throws JSONException {
        Result result = new Result();
        boolean success = false;
        // 非第一时间消息处理
        String deviceId = fromId; // 匹配messageId返回时的did
        if (jsonObject.has("sid")) {
            // 第一时间消息处理
            deviceId = jsonObject.getString("sid");
        }
        DeviceFaultInfo faultInfo = new DeviceFaultInfo();
        faultInfo.setDeviceId(deviceId);
        // When "fids" is missing or the id is empty, code is left at its inherited value and false
        // is returned. The event is still dispatched.
        if (jsonObject.has("fids") && !TextUtils.isEmpty(deviceId)) {
            faultIds = jsonObject.getString("fids");
            if (faultIds == null) {
                Log.e(logTag, "Fids字段为空.");
                code = "-17";
            } else {
                // For example, "E1,E2" becomes ["E1","E2"].
                faultInfo.setDeviceFaults(faultIds.split(","));
                result.setSuccess(Result.SUCCESS);
                code = "0";
                success = true;
            }
        }
        result.setErrorCode(code);
        SdkSession.getInstance().dispatchEvent(49, result, faultInfo);
        return success;
    }

}
