/*
 * Fetches queued offline messages with a POST on /offMsgs that asks for at most 50 per call. Each
 * element of "data" is routed by its "cmd" value to a new AlarmNotice, MessageNotice or
 * NotifyNotice, which handles it; other or missing cmd values are skipped. While the response
 * reports a positive "rest", another request is performed, so the backlog is drained in batches of
 * up to 50.
 */
package com.ralvitra.sdk.support;

import com.ralvitra.sdk.request.ApiRequest;
import com.ralvitra.sdk.event.AlarmNotice;
import com.ralvitra.sdk.event.MessageNotice;
import com.ralvitra.sdk.event.NotifyNotice;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.HttpRequestManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineMessagesRequest extends ApiRequest {

    /**
     * Sent as "count" in every request, including the follow-up ones.
     */
    private final int MESSAGE_COUNT_LIMIT = 50;

    public OfflineMessagesRequest() {
        httpMethod = "POST";
        path = "/offMsgs";
    }

    /**
     * 构造请求参数
     */
    @Override
    public String buildParams() {
        return CryptoPacketUtil.buildJson(new String[]{ "count" }, new Object[]{ MESSAGE_COUNT_LIMIT });
    }

    @Override
    protected void handleData(JSONObject data) throws JSONException {
        if (!data.has("data")) {
            Log.e(TAG, "离线消息格式错误.");
            errorCode = "-17";
            postResult(false);
            return;
        }

        JSONArray msgArray = data.getJSONArray("data");
        for (int i = 0; i < msgArray.length(); i++) {
            JSONObject msgObject = msgArray.getJSONObject(i);
            if (msgObject.has("cmd")) {
                if ("alarm".equals(msgObject.get("cmd"))) {
                    // Offline alarms also carry the sender taken from "from", or null when that
                    // key is absent.
                    AlarmNotice alarm = new AlarmNotice(true);
                    alarm.setFromId(msgObject.optString("from", null));
                    alarm.handleResponse(msgObject);
                } else if ("message".equals(msgObject.get("cmd"))) {
                    new MessageNotice().handleResponse(msgObject);
                } else if ("notify".equals(msgObject.getString("cmd"))) {
                    new NotifyNotice(true).handleResponse(msgObject);
                }
            }
        }

        // 获取剩余消息数,大于0继续获取
        if (data.optInt("rest", 0) > 0) {
            // Another fetch runs on this thread while "rest" is above 0 (queued, it would be dropped
            // as a duplicate of this still pending URL); a missing "rest" ends the chain.
            HttpRequestManager.performRequest(new OfflineMessagesRequest());
        }
    }

    @Override
    protected void onFailure() {
        postResult(false);
    }

    /**
     * Event 20 is dispatched with a Result holding the current errorCode, such as "-17" for a
     * response without "data".
     */
    private void postResult(boolean result) {
        Result ret = new Result();
        ret.setErrorCode(errorCode);
        SdkSession.getInstance().dispatchEvent(20, ret);
    }
}
