/*
 * Turns a device offline notification into dispatchEvent(16, deviceId, status). The status is the
 * WAN offline value, or the LAN offline value when the message did not come over the WAN. The
 * device id is "did" if present, and otherwise the inherited fromId.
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
 * 设备下线通知请求对象
 * 
 */
public class OfflineNotice extends Request {

    public static final String logTag = OfflineNotice.class.getSimpleName();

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
            RalvitraSDKConstant.DeviceOnOffline deviceOnlineStatus = RalvitraSDKConstant.DeviceOnOffline.DEVICE_WAN_OFFLINE;
            if (!longConnection) {
                deviceOnlineStatus = RalvitraSDKConstant.DeviceOnOffline.DEVICE_LAN_OFFLINE;
            }
            SdkSession.getInstance().dispatchEvent(
                    16, fromId, deviceOnlineStatus);
        } catch (JSONException e1) {
            Log.e(logTag, "设备下线消息异常：" + e1.getMessage(), true);
            e1.printStackTrace();
            return false;
        }
        return true;
    }

}
