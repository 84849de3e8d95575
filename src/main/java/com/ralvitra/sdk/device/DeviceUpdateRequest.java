/*
 * Renames a device, or an entry under it identified by sid, with a PUT to "/device/<did>" and
 * dispatches event 29 with the device id.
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
 * @Description: 设备名称修改请求 
 * 
 */

public class DeviceUpdateRequest extends ApiRequest {

    private String deviceId = null;
    private String name = null;
    private String sid = null;

    /**
     * Leaves sid null; use the three-argument form to rename an entry under the device.
     */
    public DeviceUpdateRequest(String did, String name) {
        this.deviceId = did;
        this.name = name;
        this.httpMethod = "PUT";
        this.path = "/device/" + did;
    }

    /**
     * Uses the same path as the two-argument form; only the body differs, by carrying sid
     * alongside the name.
     */
    public DeviceUpdateRequest(String did, String sid, String name) {
        this.deviceId = did;
        this.name = name;
        this.sid = sid;
        this.httpMethod = "PUT";
        this.path = "/device/" + did;
    }

    @Override
    public String buildParams() {
        return CryptoPacketUtil.buildJson(
                new String[] { "name", "sid" }, new Object[] { this.name,
                        this.sid });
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
            errorCode = "0";
            result.setSuccess(0);
        }
        result.setErrorCode(errorCode);
        
        // The event carries the did, not the sid, for both constructor forms.
        SdkSession.getInstance().dispatchEvent(29, result, deviceId);
    }
}
