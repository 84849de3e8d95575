/*
 * Parses an incoming alarm message into an AlarmMsgInfo and always delivers it through
 * dispatchEvent(48, ...), whatever the outcome. The device id comes from fromId. The text comes
 * from "msg", the level from the third "aid" element, and the receive time from "ts" or, when "ts"
 * is absent, the current time. The return value is the error flag, not a success flag.
 */
package com.ralvitra.sdk.event;

import com.ralvitra.sdk.domain.AlarmMsgInfo;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.protocol.Request;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异常告警信息请求对象
 * 
 */
public class AlarmNotice extends Request {
    private static final String logTag = AlarmNotice.class.getSimpleName();

    /**
     * Set only by the constructor and copied into every AlarmMsgInfo this instance builds.
     */
    private boolean offline = false;

    public AlarmNotice() {

    }

    public AlarmNotice(boolean isOffline) {
        super();
        this.offline = isOffline;
    }

    @Override
    public boolean handleResponse(JSONObject jsonObject) throws JSONException {
        Result result = new Result();
        boolean error = false;
        // A null reply is not returned early. The !error check below short-circuits, so has() is
        // never called on null, and an empty AlarmMsgInfo is dispatched with code "-17".
        if (jsonObject == null) {
            code = "-17";
            Log.e(logTag, "Alarm消息返回的Json数据为空.");
            error = true;
        }

        // 转换封装
        AlarmMsgInfo alarmMsgInfo = new AlarmMsgInfo();

        try {
            if (!error && (!jsonObject.has("aid") || !jsonObject.has("msg"))) {
                code = "-17";
                error = true;
            }
            alarmMsgInfo.setDeviceId(fromId);
            if (!error) {
                JSONArray aidJsonArray = jsonObject.getJSONArray("aid");
                // When the length is not 3, the error flag is set, parsing goes on and the alarm is
                // reported with "-17". If the array has fewer than 3 elements, getInt(2) throws
                // and the catch sets code "-15".
                if (aidJsonArray.length() != 3) {
                    code = "-17";
                    error = true;
                }
                alarmMsgInfo.setContent(jsonObject.getString("msg"));
                // The level is "6" only when the third aid element is 6. For example, [1,2,6]
                // gives "6", while [1,2,3] gives "5".
                if ("6".equals(String.valueOf(aidJsonArray.getInt(2)))) {
                    alarmMsgInfo.setLevel("6");
                } else {
                    alarmMsgInfo.setLevel("5");
                }
                alarmMsgInfo.setOffline(offline);
                // 有的协议中没有返回ts时间
                if (jsonObject.has("ts")) {
                    alarmMsgInfo.setRecvTime(jsonObject.getString("ts"));
                } else {
                    // Without "ts", the current time in whole seconds is used. For example,
                    // 1700000000123 ms becomes "1700000000".
                    alarmMsgInfo.setRecvTime(String.valueOf(System.currentTimeMillis() / 1000));
                }
                if (!error) {
                    code = "0";
                    result.setSuccess(Result.SUCCESS);
                }
            }
        } catch (Exception e) {
            code = "-15";
        }
        result.setErrorCode(code);
        SdkSession.getInstance().dispatchEvent(48, result, alarmMsgInfo);
        return error;
    }
}
