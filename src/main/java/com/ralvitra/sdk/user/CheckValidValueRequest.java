/*
 * Asks the server whether a value such as an email or phone number may be used, through a GET
 * whose path names the check type and the value. The platform id comes from the caller rather than
 * from the session, so the check can run without a logged-in user. The outcome goes out as event 2
 * together with the checked value.
 */
package com.ralvitra.sdk.user;

import android.net.Uri;

import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.SdkConfig;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *    @description 检查指定的值的合法性：邮箱地址、手机号……，返回的错误码如果是“成功”，则表明这个值可以使用。
 *
 */
public class CheckValidValueRequest extends ApiRequest {
    
    /** TAG标签 */
    public static final String TAG = CheckValidValueRequest.class.getSimpleName();
    /** 对接企业号 */
    private int platformId = 1;
    /** 检查项值 */
    private String value;

    /**
     * 检查指定的值的合法性
     * 
     * @param platformId 对接企业号
     * @param type 检查项名称
     * @param value 检查项值
     */
    public CheckValidValueRequest(Integer platformId, String type, String value) {
        // A null platform id keeps the default of 1; any other value, including 0, replaces it.
        if (null != platformId) {
            this.platformId = platformId;
        }
        this.value = value;
        httpMethod = "GET";
        path = "/user/valid" + "/" + type + "/" + Uri.encode(value);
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
        return SdkConfig.apiV2Url + "/" + platformId + path;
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
        // The raw, unencoded value is also packed into the JSON parameters.
        return CryptoPacketUtil.buildJson(
                new String[] {"value" },
                new Object[] {value });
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
        // The checked value travels with the result, so a listener can tell which value the error
        // code applies to.
        SdkSession.getInstance().dispatchEvent(2, result, value);
    }

}
