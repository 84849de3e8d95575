package com.ralvitra.sdk.device;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 获取设备绑定状态请求 
 *
 */

public class BindStatusRequest extends ApiRequest {

    private String deviceId = null;

    /**
     * This uses the same "/bind/" path as BindDeviceRequest with GET, and it dispatches event 12
     * just as a bind does when no device is being added.
     */
    public BindStatusRequest(String deviceId) {
        this.httpMethod = "GET";
        this.path = "/bind/" + deviceId;
        this.deviceId = deviceId;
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

        SdkSession.getInstance().dispatchEvent(
                12, result,
                deviceId);
    }

}
