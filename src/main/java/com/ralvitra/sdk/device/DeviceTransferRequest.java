/*
 * Transfers a device to another user with a POST to "/transfer" whose body names the device under
 * "did" and the recipient under "to". It then dispatches event 23 carrying only the Result, so
 * listeners do not receive the device id.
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
 * @Description: 设备转移请求 
 * 
 */

public class DeviceTransferRequest extends ApiRequest {
    
    private String deviceId = null;
    private String targetUser = null;
    
    public DeviceTransferRequest(String did, String targetUser) {
        this.deviceId = did;
        this.targetUser = targetUser;
        this.httpMethod = "POST";
        this.path = "/transfer";
    }

    @Override
    public String buildParams() {
        // Keys and values pair by position; the device id has to travel in the body because the
        // path carries no id.
        return CryptoPacketUtil.buildJson(new String[] { "did",
                "to" }, new Object[] { this.deviceId, this.targetUser });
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
        SdkSession.getInstance().dispatchEvent(23,
                result);
    }
    

}
