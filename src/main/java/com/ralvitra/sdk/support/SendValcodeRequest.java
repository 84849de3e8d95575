/*
 * Asks the server to send a verification code, using a POST to the v2 API under the platform ID
 * taken from SentValcodeInfo. The body maps the receive type's text to the receiver and maps
 * "flag" to the code type's ordinal. Both success and failure dispatch event 3 with the same
 * SentValcodeInfo.
 */
package com.ralvitra.sdk.support;

import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.SentValcodeInfo;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkConfig;
import com.ralvitra.sdk.util.SdkSession;
import com.ralvitra.sdk.util.CryptoPacketUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送验证码
 */
public class SendValcodeRequest extends ApiRequest {

    public static final String TAG = SendValcodeRequest.class.getSimpleName();

    private SentValcodeInfo valcodeInfo;

    public SendValcodeRequest(SentValcodeInfo valcodeInfo) {
        // A null info reports failure with "-9" straight from the constructor, before the path or
        // method are set.
        if (valcodeInfo == null) {
            Log.e(TAG, "valcodeInfo为null.");
            errorCode = "-9";
            postResult(false);
            return;
        }
        this.valcodeInfo = valcodeInfo;
        httpMethod = "POST";
        path = "/valCode/send";
        parseJson = false;
    }

    @Override
    public String buildUrl() {
        // The URL is built from apiV2Url, then the platform ID, then the path, giving
        // {apiV2Url}/{platformId}/valCode/send.
        return SdkConfig.apiV2Url + "/" + valcodeInfo.getPlatformId() + path;
    }

    /**
     * 构造请求参数
     */
    @Override
    public String buildParams() {
        if (valcodeInfo != null) {
            String receiveType = valcodeInfo.getValcodeReceiveType().toString();
            // The key is the receive type's string form, so the field name that holds the receiver
            // changes with that type.
            return CryptoPacketUtil.buildJson(new String[]{
                    receiveType, "flag" }, new Object[]{ valcodeInfo.getReceiver(),
                    valcodeInfo.getValcodeType().ordinal() });
        }
        return null;
    }

    @Override
    protected void handleData(JSONObject data) throws JSONException {
        postResult(true);
    }

    @Override
    protected void onFailure() {
        postResult(false);
    }

    private void postResult(boolean result) {
        Result ret = new Result();
        if (result) {
            errorCode = "0";
            ret.setSuccess(0);
        }
        ret.setErrorCode(errorCode);
        SdkSession.getInstance().dispatchEvent(3, ret, valcodeInfo);
    }
}
