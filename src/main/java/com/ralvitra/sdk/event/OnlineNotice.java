/*
 * Turns a device online notification into dispatchEvent(16, deviceId, status). The status is the
 * WAN online value, or the LAN online value when the message did not come over the WAN. The device
 * id is "did" if present, and otherwise the inherited fromId.
 */
package com.ralvitra.sdk.event;

import android.text.TextUtils;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.protocol.Request;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备上线通知请求对象
 * 
 */
public class OnlineNotice extends Request {

    public static final String logTag = OnlineNotice.class.getSimpleName();

    @Override
    public boolean handleResponse(JSONObject jsonObject) {
        try {
            if (jsonObject.has("did")) {
                // Writes "did" into fromId, so the inherited field now holds this device.
                fromId = jsonObject.getString("did");
            }

            // token是当前消息对应的设备
            if (TextUtils.isEmpty(fromId)) {
                return false;
            }

            // 广播设备状态变更
            RalvitraSDKConstant.DeviceOnOffline deviceOnlineStatus = RalvitraSDKConstant.DeviceOnOffline.DEVICE_WAN_ONLINE;
            if (!longConnection) {
                deviceOnlineStatus = RalvitraSDKConstant.DeviceOnOffline.DEVICE_LAN_ONLINE;
            }
            SdkSession.getInstance().dispatchEvent(16, fromId, deviceOnlineStatus);
        } catch (JSONException e) {
            Log.e(logTag, "设备上线消息异常：" + e.getMessage(), true);
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
