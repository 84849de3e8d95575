/*
 * Sends a PUT to turn subscription on or off and reports the requested state as a boolean on event
 * 38.
 */
package com.ralvitra.sdk.request.app;

import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeRequest extends ApiRequest {

    public static final String TAG = SubscribeRequest.class.getSimpleName();
    private int subscribe = 0;

    /**
     * The Boolean is unboxed, so a null argument throws NullPointerException. true stores 1 and
     * false keeps 0.
     */
    public SubscribeRequest(Boolean subscribe) {
        if (subscribe)
            this.subscribe = 1;

        this.httpMethod = "PUT";
        this.path = "/subscribe";
    }

    @Override
    public String buildParams() {
        // The body holds the single key subscribe with the value 1 or 0.
        return CryptoPacketUtil.buildJson(new String[]{"subscribe"}, new Object[]{subscribe});
    }

    @Override
    protected void handleData(JSONObject jsonData) throws JSONException {
        postResult(true);
    }

    @Override
    protected void onFailure() {
        postResult(false);
    }

    private void postResult(boolean isSuccess) {

        Result result = new Result();

        if (isSuccess) {
            errorCode = "0";
            result.setSuccess(0);
        }

        result.setErrorCode(errorCode);
        // The event reports the state that was requested, whether or not the call succeeded.
        SdkSession.getInstance().dispatchEvent(38, result, subscribe == 1);
    }
}
