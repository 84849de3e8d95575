/*
 * Unbinds a device with a POST and reports the outcome as event 13, using an UnbindDeviceResult
 * prepared in the constructor. One constructor takes an unbind type and user id and posts to
 * "/unbind/<deviceId>". The other unbinds a device from a gateway and posts to
 * "/unbind/<gatewayId>/<deviceId>". buildParams then picks the body by unbind type.
 */
package com.ralvitra.sdk.device;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.UnbindDeviceResult;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description: 设备解绑请求 
 *
 */

public class UnbindDeviceRequest extends ApiRequest {

    private String deviceId = null;
    /**
     * Set only by the gateway constructor; it stays null for the other form.
     */
    private String gatewayId = null;
    /** 解绑操作类型 */
    private RalvitraSDKConstant.UnbindType unbindType = RalvitraSDKConstant.UnbindType.UNBIND;
    /** 用户id */
    private String uid;
    private UnbindDeviceResult unbindResult = new UnbindDeviceResult();

    public UnbindDeviceRequest(String deviceId, RalvitraSDKConstant.UnbindType unbindType,
            String uid) {
        this.deviceId = deviceId;
        this.unbindType = unbindType;
        this.uid = uid;

        this.httpMethod = "POST";
        this.path = "/unbind/" + deviceId;

        unbindResult.setDeviceId(deviceId);
        unbindResult.setUnbindType(unbindType);
        // uid is recorded only here; the gateway form leaves the result's uid unset.
        unbindResult.setUid(this.uid);
    }

    public UnbindDeviceRequest(String deviceId, String gatewayId) {
        this.deviceId = deviceId;
        this.gatewayId = gatewayId;
        this.unbindType = RalvitraSDKConstant.UnbindType.GATE_WAY_UNBIND;

        this.httpMethod = "POST";
        this.path = "/unbind/" + gatewayId + "/" + deviceId;

        unbindResult.setDeviceId(deviceId);
        unbindResult.setUnbindType(unbindType);
    }

    @Override
    public String buildParams() {
        // HOST_UNBIND sends the uid as "host", HOST_UNBIND_CLIENT sends it as "usr" and
        // GATE_WAY_UNBIND sends both ids; every other type, including UNBIND, yields a null body.
        switch (unbindType) {
        case HOST_UNBIND:
            return CryptoPacketUtil.buildJson(new String[] { "host" },
                    new Object[] { uid });

        case HOST_UNBIND_CLIENT:
            return CryptoPacketUtil.buildJson(new String[] { "usr" },
                    new Object[] { uid });

        case GATE_WAY_UNBIND:
            return CryptoPacketUtil.buildJson(new String[] {
                    "deviceId", "gatewayId" }, new Object[] { this.deviceId,
                    this.gatewayId });

        default:
            return null;
        }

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

        // The result carries the device id and unbind type set in the constructor, whether the
        // call succeeded or not.
        SdkSession.getInstance().dispatchEvent(
                13, result,
                unbindResult);
    }

}
