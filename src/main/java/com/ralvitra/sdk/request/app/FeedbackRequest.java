/*
 * Posts user feedback either for the app or for a device model, and the constructor used decides
 * which. The path is fixed by the constructor. A single check on model then picks both the request
 * body in buildParams and the feedback type attached to event 35, so the two stay consistent.
 */
package com.ralvitra.sdk.request.app;

import android.text.TextUtils;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackRequest extends ApiRequest {

    public static final String TAG = FeedbackRequest.class.getSimpleName();
    private String appId;
    private String model;
    private String content;
    private String contact;

    /**
     * Leaves model null, which selects the app path, the two-field body and FeedbackType.APP.
     */
    public FeedbackRequest(String appId, String content, String contact) {
        this.appId = appId;
        this.content = content;
        this.contact = contact;
        this.httpMethod = "POST";
        this.path = "/feedback/" + appId;
    }

    /**
     * Targets the device path keyed by model. appId goes only into the body, not the path.
     */
    public FeedbackRequest(String appId, String model, String content, String contact) {
        this.appId = appId;
        this.model = model;
        this.content = content;
        this.contact = contact;
        this.httpMethod = "POST";
        this.path = "/device/feedback/" + model;
    }

    @Override
    public String buildParams() {

        // TextUtils.isEmpty is true for both null and empty strings.
        if (TextUtils.isEmpty(model)) {
            return CryptoPacketUtil.buildJson(new String[]{"content", "contact"}, new Object[]{content, contact});
        } else {
            return CryptoPacketUtil.buildJson(new String[]{"appId", "model", "content", "contact"}, new Object[]{appId, model, content, contact});
        }
    }

    @Override
    protected void handleData(JSONObject jsonData) throws JSONException {
        postResult(true);
    }

    @Override
    protected void onFailure() {
        postResult(false);
    }

    /**
     * Success overwrites errorCode with "0" and marks the result. Failure keeps whatever code
     * parseResponse or setErrorCode stored.
     */
    private void postResult(boolean isSuccess) {

        Result result = new Result();

        if (isSuccess) {
            errorCode = "0";
            result.setSuccess(0);
        }

        result.setErrorCode(errorCode);
        if (TextUtils.isEmpty(model)) {
            SdkSession.getInstance().dispatchEvent(35, result, RalvitraSDKConstant.FeedbackType.APP);
        } else {
            SdkSession.getInstance().dispatchEvent(35, result, RalvitraSDKConstant.FeedbackType.DEVICE);
        }
    }
}
