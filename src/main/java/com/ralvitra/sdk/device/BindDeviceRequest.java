/*
 * Binds a device to the account with a POST to "/bind/<did>" whose body carries the pin, model,
 * name and timestamp fields, and reports the outcome as an SdkSession event. ApiRequest drives the
 * call: a received payload goes to handleData and a failed call goes to onFailure. Both end in
 * notifyResult, which picks the event number from the session's adding-device flag.
 */
package com.ralvitra.sdk.device;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 绑定设备请求 
 *
 */

public class BindDeviceRequest extends ApiRequest {

    private String deviceId = null;
    /** 设备绑定验证码 */
    private String pin = null;
    /** 设备型号 */
    private String model = null;
    /** 设备名称 */
    private String name = null;
    /** 设备请求时间戳 */
    private String timestamp = null;

    public BindDeviceRequest(String did, String pin, String model,
            String timestamp) {
        this.pin = pin;
        this.model = model;
        this.timestamp = timestamp;
        this.httpMethod = "POST";
        this.path = "/bind/" + did;
        this.deviceId = did;
    }

    @Override
    public String buildParams() {
        // CryptoPacketUtil.buildJson pairs the key array with the value array by position, so both
        // arrays must keep the same order and length when a field is added or removed.
        return CryptoPacketUtil.buildJson(new String[] { "pin",
                "model", "name", "timestamp" }, new Object[] { this.pin,
                this.model, this.name, this.timestamp });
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
            // On failure errorCode keeps whatever value the base request left in it; on success it
            // is overwritten with "0" so the shared field and the Result agree.
            errorCode = "0";
            result.setSuccess(0);
        }
        result.setErrorCode(errorCode);

        // 已初始化时先复位标志再按绑定事件通知，否则按绑定状态事件通知
        if (SdkSession.getInstance().isAddingDevice()) {
            SdkSession.getInstance().setAddingDevice(false);
            SdkSession.getInstance().dispatchEvent(
                    54, result, deviceId);
        } else {
            SdkSession.getInstance().dispatchEvent(
                    12, result,
                    deviceId);
        }
    }

}
