/*
 * Turns a system message notification into an OfficialMessageSummary and always dispatches it
 * through dispatchEvent(24, ...) from the finally block. The value of "param" is used as a message
 * id or as a URL, depending on "type".
 */
package com.ralvitra.sdk.event;

import com.ralvitra.sdk.domain.OfficialMessageSummary;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.protocol.Request;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息请求对象
 * 
 */
public class MessageNotice extends Request {

    public static final String logTag = MessageNotice.class.getSimpleName();

    public MessageNotice() {
        command = "message";
    }

    @Override
    public boolean handleResponse(JSONObject jsonObject) throws JSONException {
        boolean success = true;
        // Defaults to 1 when the reply has no "type", so "param" is then treated as a message id.
        int type = 1;
        String param = null;
        OfficialMessageSummary messageSummary = new OfficialMessageSummary();
        Result result = new Result();
        code = "0";
        try {
            if (jsonObject.has("type")) {
                type = jsonObject.getInt("type");
            }
            messageSummary.setType(type);
            if (jsonObject.has("param")) {
                param = jsonObject.getString("param");
            }
            // 1: 消息id，2: 链接地址
            if (1 == type) {
                // Types other than 1 and 2 store the type but neither the id nor the URL.
                messageSummary.setMsgId(param);
            } else if (2 == type) {
                messageSummary.setUrl(param);
            }
            if (jsonObject.has("title")) {
                messageSummary.setTitle(jsonObject.getString("title"));
            }
            result.setSuccess(Result.SUCCESS);
        } catch (JSONException e) {
            Log.e(logTag, "官方消息异常：" + e.getMessage(), true);
            e.printStackTrace();
            success = false;
            code = "-15";
        } finally {
            result.setErrorCode(code);
            SdkSession.getInstance().dispatchEvent(24, result,
                    messageSummary);
        }
        return success;
    }

}
