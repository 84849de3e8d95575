/*
 * Fetches the logged-in user's profile with a GET and reports it as event 8. handleData rejects a
 * response with no "uid" by setting errorCode "-17". Otherwise Gson maps the whole response onto a
 * User, which is stored in the field and dispatched with the result.
 */
package com.ralvitra.sdk.user;

import com.google.gson.Gson;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.User;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConfig;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    @description 获取用户信息
 *
 */
public class GetUserRequest extends ApiRequest {
    
    /** TAG标签 */
    public static final String TAG = GetUserRequest.class.getSimpleName();
    /** 用户信息 */
    private User user = null;

    /**
     * 获取用户信息
     */
    public GetUserRequest(){
        httpMethod = "GET";
        path = "/user";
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
        // The platform id is taken from the current session user, which must be set before this
        // request is built.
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
        // 先判断返回用户对象是否有ID，没有就提示参数返回有误。
        if (!data.has("uid")) {
            // Without a uid the user field stays as it was, null for a fresh request, so listeners
            // get a null user with error code "-17".
            Log.e(TAG, "查询用户信息成功，但是没有返回UID.");
            errorCode = "-17";
            notifyResult(false);
            return;
        }
        // 解析返回的用户实体
        user = new Gson().fromJson(data.toString(), User.class);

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
        // The user is dispatched on failure too, so listeners must check the result before using
        // it.
        Result result = new Result();
        if (success) {
            errorCode = "0";
            result.setSuccess(0);
        }
        result.setErrorCode(errorCode);
        SdkSession.getInstance().dispatchEvent(8, result, user);
    }

}
