/*
 * Sends a PUT that changes the logged-in user's email, carrying the new address and the
 * verification code, and reports the outcome as session event 46. The constructor fixes the method
 * and path. buildUrl and buildParams build the URL and the JSON body. handleData (on a response)
 * and onFailure both pass their outcome to notifyResult, the single place where listeners are
 * told.
 */
package com.ralvitra.sdk.user;

import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.SdkConfig;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    @description 修改邮箱.
 *
 */
public class ChangeEmailRequest extends ApiRequest {
    
    /** TAG标签 */
    public static final String TAG = ChangeEmailRequest.class.getSimpleName();
    /** 更改邮箱地址  */
    private String email = null;
    /** 验证码 */
    private String valCode = null;
    
    /**
     * 构造用户修改邮箱请求
     * 
     * @param valCode 接收到的验证码
     * @param email 修改后的邮箱地址
     */
    public ChangeEmailRequest(String valCode, String email){
        this.email = email;
        this.valCode = valCode;
        httpMethod = "PUT";
        path = "/user/email";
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
        // getUser() is used without a check, so a session user must exist before the URL is built;
        // with platform id 7 the URL is apiV2Url + "/7/user/email".
        return SdkConfig.apiV2Url + "/" + SdkSession.getInstance().getUser().getUserPlatformId() + path;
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
        return CryptoPacketUtil.buildJson(
                new String[] {"email", "valCode" },
                new Object[] {email, valCode });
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
        // On success errorCode is overwritten with "0" and the result is marked; on failure the
        // errorCode left by the base request passes through unchanged and setSuccess is not
        // called.
        if (success) {
            errorCode = "0";
            result.setSuccess(0);
        }
        result.setErrorCode(errorCode);
        SdkSession.getInstance().dispatchEvent(46, result);
    }

}
