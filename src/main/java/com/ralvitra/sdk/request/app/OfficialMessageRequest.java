/*
 * Fetches one official message by id and fills an OfficialMessageDetail created in the
 * constructor, then sends it on event 37. The detail object already holds the message id, so a
 * failure event carries it too.
 */
package com.ralvitra.sdk.request.app;

import com.ralvitra.sdk.domain.OfficialMessageDetail;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取官方消息详情接口:
 * 1)通过调用"/message/{messageId}"接口
 * 2)将解析出的消息详情通过事件分发
 */
public class OfficialMessageRequest extends ApiRequest {

    public static final String TAG = OfficialMessageRequest.class.getSimpleName();

    private OfficialMessageDetail messageDetail = null;

    public OfficialMessageRequest(String messageId) {
        messageDetail = new OfficialMessageDetail();
        this.httpMethod = "GET";
        this.path = "/message/" + messageId;
        messageDetail.setMessageId(messageId);
    }

    @Override
    protected void handleData(JSONObject jsonData) throws JSONException {

        // Each field is copied only when present. Absent fields stay at the detail object's
        // defaults and do not fail the request.
        if (jsonData.has("title")) {
            messageDetail.setTitle(jsonData.getString("title"));
        }

        if (jsonData.has("content")) {
            messageDetail.setContent(jsonData.getString("content"));
        }

        if (jsonData.has("time")) {
            messageDetail.setPushTime(jsonData.getString("time"));
        }

        postResult(true);
    }

    @Override
    protected void onFailure() {
        postResult(false);
    }

    /**
     * Success reports error code "0". On failure, errorCode keeps the value that was set before
     * onFailure ran.
     */
    private void postResult(boolean isSuccess) {

        Result result = new Result();

        if (isSuccess) {
            errorCode = "0";
            result.setSuccess(0);
        }

        result.setErrorCode(errorCode);
        SdkSession.getInstance().dispatchEvent(37, result, messageDetail);
    }
}
