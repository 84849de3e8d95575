/*
 * Handles the reply to an "addDevice" request. handleResponse stores the device id, type and pin
 * from an "addOK" reply. buildAddOverMessage then uses the stored device id to build the follow-up
 * "addOver" JSON.
 */
package com.ralvitra.sdk.command;

import com.ralvitra.sdk.protocol.Request;
import com.ralvitra.sdk.util.CryptoPacketUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 添加设备请求对象
 * 
 */
public class DeviceAddInfo extends Request {

    private String deviceId;
    private String deviceType;

    private String pin;

    /**
     * Starts false and is only ever set to true, so it stays true once a reply has carried flag 1.
     */
    private boolean confirmed = false;

    public DeviceAddInfo() {
        command = "addDevice";
    }

    @Override
    public boolean handleResponse(JSONObject jsonObject) throws JSONException {
        // All four keys must be present or the reply is rejected. A reply with any other "cmd"
        // still returns true, but leaves every field unchanged.
        if (!jsonObject.has("cmd") || !jsonObject.has("did") || !jsonObject.has("type")
                || !jsonObject.has("pin")) {
            return false;
        }
        String cmd = jsonObject.getString("cmd");
        if ("addOK".equals(cmd)) {
            deviceId = jsonObject.getString("did");
            deviceType = jsonObject.getString("type");
            pin = jsonObject.getString("pin");
            if (jsonObject.has("flag") && jsonObject.getInt("flag") == 1) {
                confirmed = true;
            }
        }
        return true;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getPin() {
        return pin;
    }

    /**
     * 组建addOver消息
     * 
     * <pre>
     * 发送格式：
     * { 
     *  "cmd": "addOver",
     *  "did": "did", 
     * }
     * </pre>
     * 
     * @return 返回构建好的addOver数据
     */
    public byte[] buildAddOverMessage() {
        // Uses the device id stored by handleResponse, so it is null if no "addOK" reply has been
        // handled yet.
        return CryptoPacketUtil.buildJson(new String[] {
                "cmd", "did"
        }, new Object[] {
                "addOver", deviceId
        }).getBytes();
    }

}
