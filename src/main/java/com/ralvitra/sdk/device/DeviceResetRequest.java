/*
 * Asks the server to reset a device with a POST to "/reset/<deviceId>" whose body holds the pin
 * and timestamp, then dispatches event 47 with the device id on both success and failure.
 */
package com.ralvitra.sdk.device;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceResetRequest extends ApiRequest {

    private String deviceId;
    /** 设备绑定验证码 */
    private String pin;
    /** 设备重置请求时间戳 */
    private String timestamp;

    public DeviceResetRequest(String deviceId, String pin, String timestamp) {
        this.deviceId = deviceId;
        this.pin = pin;
        this.timestamp = timestamp;

        this.httpMethod = "POST";
        this.path = "/reset/" + deviceId;
    }

    @Override
    public String buildParams() {
        // Keys and values are paired by position, so both arrays must keep the same order.
        return CryptoPacketUtil.buildJson(new String[] { "pin",
                "timestamp" }, new Object[] { this.pin, this.timestamp });
    }

    @Override
    protected void handleData(JSONObject data) throws JSONException {
        notifyResult(true);
    }

    @Override
    protected void onFailure() {
        notifyResult(false);
    }

    private void notifyResult(boolean isSuccess) {
        Result result = new Result();
        if (isSuccess) {
            // Success overwrites the shared errorCode with "0"; failure leaves whatever the base
            // request recorded.
            errorCode = "0";
            result.setSuccess(0);
        }
        result.setErrorCode(errorCode);

        SdkSession.getInstance().dispatchEvent(
                47, result, deviceId);
    }
}
