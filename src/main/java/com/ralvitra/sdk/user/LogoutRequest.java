/*
 * Sends a GET to the current user's logout endpoint and only logs the outcome. Unlike the other
 * user requests, it dispatches no session event and keeps no state of its own.
 */
package com.ralvitra.sdk.user;

import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConfig;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    @description 用户退出登录请求实体
 *
 */
public class LogoutRequest extends ApiRequest {
    
    /** TAG标签 */
    public static final String TAG = LogoutRequest.class.getSimpleName();

    /**
     * 构造用户退出登录请求
     */
    public LogoutRequest(){
        httpMethod = "GET";
        path = "/user/logout";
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
        // The session user must still be set when this is built, since its platform id forms the
        // URL.
        return SdkConfig.apiV2Url + "/" + SdkSession.getInstance().getUser().getUserPlatformId() + path;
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
        // 用户退出登录成功
        Log.i(TAG, "用户退出登录成功.");
    }

    /**
     *
     * 请求失败时的处理
     *
     */
    @Override
    protected void onFailure() {
        // 用户退出登录失败
        Log.e(TAG, "用户退出登录失败." + errorCode);
    }

}
