/*
 * Resets a password using a verification code sent to the user's phone or email, and reports the
 * outcome as event 30. A null parameter object makes the constructor report error "-9" at once. In
 * that case buildUrl and buildParams return null. Otherwise the body carries the code, the
 * registered name under a key taken from the register type, and the new password hashed with
 * md5Hex.
 */
package com.ralvitra.sdk.user;

import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.domain.ResetPasswordParam;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.SdkConfig;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    @description 用验证码重置用户密码.
 *
 */
public class ResetPasswordRequest extends ApiRequest {
    
    /** TAG标签 */
    public static final String TAG = ResetPasswordRequest.class.getSimpleName();
    /** 重置密码参数 */
    ResetPasswordParam param;
    
    /**
     * 构造重置密码请求
     * @param param 重置密码参数
     */
    public ResetPasswordRequest(ResetPasswordParam param){
        if (null == param) {
            Log.e(TAG, "param为null.");
            errorCode = "-9";
            // The failure event is dispatched during construction, before any network call.
            notifyResult(false);
        } else {
            this.param = param;
            httpMethod = "POST";
            path = "/user/password/reset";
        }
    }

    /**
     *
     * 构造HTTP请求的URL
     *
     * @return  返回URL
     *
     */
    @Override
    public String buildUrl() {
        // Even for a reset, the platform id comes from the session user, so getUser() must return
        // a user here.
        return null == param ? null : SdkConfig.apiV2Url + "/" + SdkSession.getInstance().getUser().getUserPlatformId() + path;
    }

    /**
     *
     * 构造HTTP请求的参数
     *
     * @return  返回JSON字符串
     *
     */
    @Override
    public String buildParams() {
        String userParameters = null;
        if (null != param) {
            // The key for the registered name is the register type's string form, so the server
            // reads the name as a phone number or an email according to that type.
            userParameters = CryptoPacketUtil.buildJson(
                    new String[] { "valCode", param.getRegisterType().toString(), "newPassword" },
                    new Object[] { param.getValcode(), param.getRegisterName(), 
                                CryptoPacketUtil.md5Hex(param.getNewPassword(), 32) });
        }
        return userParameters;
    }

    /**
     *
     * 处理返回的数据
     *
     * @param data 结果数据
     *
     */
    @Override
    protected void handleData(JSONObject data) throws JSONException {
        // 通知UI更新界面
        notifyResult(true);
    }

    /**
     *
     * 请求失败时的处理
     *
     */
    @Override
    protected void onFailure() {
        // 通知UI更新界面
        notifyResult(false);
    }
    
    /**
     * 
     * 通知页面更新
     * 
     * @param success 操作是否成功
     */
    private void notifyResult(boolean success) {
        Result result = new Result();
        if (success) {
            errorCode = "0";
            result.setSuccess(0);
        }
        result.setErrorCode(errorCode);
        // Event 30 carries only the Result, with no payload.
        SdkSession.getInstance().dispatchEvent(30, result);
    }

}
