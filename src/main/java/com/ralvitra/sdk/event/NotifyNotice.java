/*
 * Handles a notification that a device was bound, unbound, transferred or reset. It fills a
 * DevicePermissionChangedNotification from "did", "type" and "nick" and dispatches it through
 * dispatchEvent(22, ...). An "upgrade" type is handed to a new PushRomRequest instead, and that
 * request's result is returned without dispatching event 22.
 */
package com.ralvitra.sdk.event;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.domain.DevicePermissionChangedNotification;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.protocol.Request;
import com.ralvitra.sdk.auth.PushRomRequest;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知消息请求对象
 * 
 */
public class NotifyNotice extends Request {

    private static final String logTag = NotifyNotice.class.getSimpleName();
    private boolean offline = false;

    public NotifyNotice(){
    }
    
    public NotifyNotice(boolean isOffline){
        super();
        this.offline = isOffline;
    }
    @Override
    public boolean handleResponse(JSONObject jsonObject) throws JSONException {
        boolean success = false;
        DevicePermissionChangedNotification info = new DevicePermissionChangedNotification();
        info.setOffline(offline);
        Result result = new Result();
        // This "-1" is always replaced by the setErrorCode(code) call before dispatch. After a
        // JSON error, the inherited code is what gets reported.
        result.setErrorCode("-1");
        try {
            if (jsonObject.has("did")) {
                info.setDeviceId(jsonObject.getString("did"));
            }

            if (jsonObject.has("type")) {
                String type = jsonObject.getString("type");
                RalvitraSDKConstant.NotifyMessageType typeValue = null;
                if ("bind".equals(type)) {
                    typeValue = RalvitraSDKConstant.NotifyMessageType.BIND;
                } else if ("unbind".equals(type)) {
                    typeValue = RalvitraSDKConstant.NotifyMessageType.UNBIND;
                } else if ("transfer".equals(type)) {
                    typeValue = RalvitraSDKConstant.NotifyMessageType.TRANSFER;
                } else if ("reset".equals(type)) {
                    typeValue = RalvitraSDKConstant.NotifyMessageType.RESET;
                } else if ("upgrade".equals(type)) {
                    // Returns straight away, so the nickname is not read and this class sends no
                    // notification.
                    return new PushRomRequest().handleResponse(jsonObject);
                }
                // A type not matched above is stored as null, and the message still counts as
                // success.
                info.setType(typeValue);
            }

            if (jsonObject.has("nick")) {
                info.setNickName(jsonObject.getString("nick"));
            }
            result.setSuccess(Result.SUCCESS);
            code = "0";
            success = true;
        } catch (JSONException e) {
            // After a JSON error, success stays false and the event is still dispatched with the
            // fields read so far.
            Log.e(logTag, "\u0368通知消息异常：" + e.getMessage(), true);
            e.printStackTrace();
        }

        result.setErrorCode(code);
        SdkSession.getInstance().dispatchEvent(22, result, info);
        return success;
    }

}
