/*
 * Registers a new user by POSTing either a phone number or an email, plus the verification code, a
 * hashed password and a nickname, and reports the outcome as event 1 with the User object. A null
 * user makes the constructor report error "-9" at once and leaves the method and path unset.
 * buildUrl and buildParams then return null. On a response, handleData writes the server's uid
 * into the same User the caller passed in.
 */
package com.ralvitra.sdk.user;

import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.User;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.SdkConfig;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    @description 注册用户实体.
 *
 */
public class RegisterUserRequest extends ApiRequest {
    
    /** TAG标签 */
    public static final String TAG = RegisterUserRequest.class.getSimpleName();
    /** 注册用户对象 */
    private User user = null;
    /** 注册类型 */
    private RalvitraSDKConstant.RegisterType registerType = null;
    /** 验证码对象 */
    private String valCode = null;
    
    /**
     * 构造注册用户信息
     * @param userInfo 注册用户对象
     * @param valCode 验证码
     * @param registerType 注册类型
     */
    public RegisterUserRequest(User userInfo, String valCode, RalvitraSDKConstant.RegisterType registerType){
        // The fields are assigned before the null check, so notifyResult can still dispatch the
        // (null) user on the early failure.
        this.user = userInfo;
        this.registerType = registerType;
        this.valCode = valCode;
        if (null == user) {
            Log.e(TAG, "user为null.");
            errorCode = "-9";
            // This dispatches event 1 while the request is being constructed, before it is ever
            // sent.
            notifyResult(false);
        } else {
            httpMethod = "POST";
            path = "/user/regist";
            // Disables the base request's JSON parsing for this request; what that changes is
            // decided in ApiRequest.
            parseJson = false;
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
        String registUrl = null;
        if (null != user) {
            // The platform id comes from the User being registered rather than from the session,
            // because no user is logged in yet.
            registUrl = SdkConfig.apiV2Url + "/" + user.getUserPlatformId() + path;
        }
        return registUrl;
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
        if (null != user) {
            String registData = null;
            // The register type picks both the JSON key and its value: TELEPHONE sends the phone
            // number, EMAIL the email; any other type leaves the value null.
            if (registerType == RalvitraSDKConstant.RegisterType.TELEPHONE) {
                registData = user.getTelephone();
            } else if (registerType == RalvitraSDKConstant.RegisterType.EMAIL) {
                registData = user.getEmail();
            }
            // The password is sent as the 32-length output of md5Hex, never as the raw string.
            userParameters = CryptoPacketUtil.buildJson(new String[] { registerType.toString(), "valCode", "password", "nickname" },
                    new Object[] { registData, valCode, CryptoPacketUtil.md5Hex(user.getPassword(), 32), user.getNickname() });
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
        // 先判断返回用户对象是否有ID，没有就提示参数返回有误。
        if (!data.has("uid")) {
            Log.e(TAG, "用户注册成功，但是没有返回UID.");
            errorCode = "-17";
            notifyResult(false);
            return;
        }
        // Setting the uid on the caller's own User object means the caller sees the new uid
        // through the same reference dispatched below.
        user.setUid(data.getString("uid"));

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
        SdkSession.getInstance().dispatchEvent(1, result, user);
    }

}
