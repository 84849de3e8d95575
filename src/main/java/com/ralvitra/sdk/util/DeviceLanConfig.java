/*
 * Holds one device's LAN settings. parse builds them from a JSON string with lanPin and protocol,
 * keeping the defaults of an empty pin and protocol "2.0" when a value is empty, and toString
 * writes those two keys back as JSON. deviceId and host are set separately and are not part of the
 * JSON.
 */
package com.ralvitra.sdk.util;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLanConfig {
    private final static String TAG = DeviceLanConfig.class.getSimpleName();

    private String deviceId;
    private String lanPin = "";
    private String protocol = "2.0";
    private String host;


    public static DeviceLanConfig parse(String deviceId, String json) {
        DeviceLanConfig deviceLanConfig = null;
        try {
            deviceLanConfig = new DeviceLanConfig();
            deviceLanConfig.setDeviceId(deviceId);
            JSONObject ldcJson = new JSONObject(json);

            // getString throws when either key is missing, which makes parse return null rather
            // than a half-filled object.
            String lanPin = ldcJson.getString("lanPin");
            String protocol = ldcJson.getString("protocol");

            if( !(null == lanPin||lanPin.isEmpty()) ) {
                deviceLanConfig.setLanPin(lanPin);
            }
            if( !(null == protocol || protocol.isEmpty()) ) {
                deviceLanConfig.setProtocol(protocol);
            }
        }  catch (JSONException e) {
            e.printStackTrace();
            deviceLanConfig = null;
        }
        return deviceLanConfig;
    }

    public DeviceLanConfig() {}

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setLanPin(String pinCode) {
        this.lanPin = pinCode;
    }

    public String getLanPin() {
        return lanPin + lanPin;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }

    // The address the device was last found at on the LAN.
    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            String pin;
            // A pin set to null through setLanPin is written as an empty string, so the key stays
            // present.
            if (null == lanPin) {
                pin = "";
            }
            else {
                pin = lanPin;
            }
            jsonObject.put("lanPin", pin);
            jsonObject.put("protocol", protocol);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

}
