/*
 * Updates the logged-in user's profile fields (nickname, sex, birthday and extended info) with a
 * PUT, and reports the outcome as event 9. A null User makes the constructor report error "-9" at
 * once and leaves the method and path unset. buildUrl and buildParams then return null, and
 * handleData and onFailure otherwise both end in notifyResult.
 */
package com.ralvitra.sdk.user;

import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.User;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.SdkConfig;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    @description 更新用户信息.
 *
 */
public class UpdateUserRequest extends ApiRequest {
    
    /** TAG标签 */
    public static final String TAG = UpdateUserRequest.class.getSimpleName();
    /** 用户信息 */
    private User user = null;

    /**
     * 更新用户信息
     * @param userInfo 用户信息对象
     */
    public UpdateUserRequest(User userInfo){
        // The failure is dispatched from the constructor, so listeners can hear event 9 before the
        // caller has even submitted the request.
        if (null == userInfo) {
            Log.e(TAG, "userInfo为null.");
            errorCode = "-9";
            notifyResult(false);
        } else {
            this.user = userInfo;
            httpMethod = "PUT";
            path = "/user";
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
        // The URL uses the session user's platform id, not that of the User being updated.
        return null == user ? null : SdkConfig.apiV2Url + "/" + SdkSession.getInstance().getUser().getUserPlatformId() + path;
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
        String changeUserParameters = null;
        if (null != user) {
            // Only these four fields are sent; password, email and phone changes go through their
            // own requests.
            changeUserParameters = CryptoPacketUtil.buildJson(
                    new String[] { "nickname", "sex", "birthday", "extend" },
                    new Object[] { user.getNickname(), user.getSex(), user.getBirthday(), user.getUserExtendInfo() });
        }
        return changeUserParameters;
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
        // Success forces errorCode to "0"; a failure reports the code set by the constructor or
        // the base request.
        if (success) {
            errorCode = "0";
            result.setSuccess(0);
        }
        result.setErrorCode(errorCode);
        SdkSession.getInstance().dispatchEvent(9, result);
    }

}
