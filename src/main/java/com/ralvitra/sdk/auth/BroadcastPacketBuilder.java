/*
 * Discovers devices on the local network. encode builds the type-6 search packet stamped with the
 * send time. handleReply (binary reply) or handleResponse (JSON reply) parses a device's answer
 * into a fresh SearchedLanDevice. Both parsers copy the ip given through setIp into the device and
 * into its stored DeviceLanConfig, tag that config with protocol 2.0 or 1.0, and finish in
 * notifyResult. notifyResult either completes a Wi-Fi setup or add-device flow, or announces the
 * found device and may queue a LAN connection, so setIp has to be called before a reply is parsed.
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.connect.ConnectionSession;
import com.ralvitra.sdk.connect.RalvitraSDK;
import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.core.ConnectionManager;
import com.ralvitra.sdk.core.DeviceListStore;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.domain.SearchedLanDevice;
import com.ralvitra.sdk.protocol.Message;
import com.ralvitra.sdk.util.ByteCodec;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.DeviceLanConfig;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastPacketBuilder extends Message {
    private static final String TAG = BroadcastPacketBuilder.class.getSimpleName();
    private String keyword;
    private String ip;
    /**
     * Send time in whole seconds as a decimal string; encode sets it, and it is later handed to
     * setDevicePin with the pin from a setup-mode reply, so encode must run before such a reply is
     * parsed.
     */
    private String sendTime;
    /**
     * Replaced with a new instance at the start of each parse, so no values from an earlier reply
     * carry over; notifyResult reads it.
     */
    private SearchedLanDevice lanDevice = new SearchedLanDevice();

    @Override
    public byte[] encode(ConnectionSession session) {
        int keywordLen = 0;
        byte[] data = null;
        if (keyword != null) {
            byte[] keywordBytes = keyword.getBytes();
            keywordLen = keywordBytes.length;
            data = new byte[1 + keywordLen + 4]; //关键字长度(1) + 关键字(n) + 时间戳(4)
            System.arraycopy(keyword.getBytes(), 0, data, 1, keywordLen);
        }
        else {
            data = new byte[1 + 4];
            data[0] = (byte) (keywordLen & 0xff);//关键字长度为0
        }

        // Seconds since the epoch, truncated to int and written big-endian after the keyword; e.g.
        // 1000000000 (0x3B9ACA00) becomes 3B 9A CA 00.
        int newTime = (int)(System.currentTimeMillis()/1000);
        sendTime = String.valueOf(newTime);
        data[1 + keywordLen] = (byte) ((newTime >> 24) & 0xff);
        data[1 + keywordLen + 1] = (byte) ((newTime >> 16) & 0xff);
        data[1 + keywordLen + 2] = (byte) ((newTime >> 8) & 0xff);
        data[1 + keywordLen + 3] = (byte) (newTime & 0xff);

        // Message type 6 and the body go to CryptoPacketUtil.buildPlainPacket, which, unlike the
        // buildPacket calls elsewhere, is given no key.
        return CryptoPacketUtil.buildPlainPacket((byte) 6, data);
    }

    @Override
    public boolean handleReply(byte[] payload, byte[] extra) {
        lanDevice = new SearchedLanDevice();
        if (payload == null) {
            Log.e(TAG, "广播数据返回异常");
            code = "-15";
            notifyResult(false);
            return false;
        }
        else if (payload.length < 10) {
            Log.e(TAG, "广播包数据返回异常");
            code = "-15";
            notifyResult(false);
            return false;
        }

        int pos = 0;
        String deviceId = null;

        // Reply layout: id length(1), id, model length(1), model, protocol(1), control
        // permission(1), status(1), and in setup mode pin length(1) and pin. A zero id length
        // means the reply holds no id, and the model length byte follows at once.
        int deviceIdLen = payload[pos++] & 0xff;
        if (deviceIdLen == 0) { //数据中没有deviceId
            Log.i(TAG, "设备尚未授权，需要进行授权.");
            // This value is overwritten below from the control permission byte, which every
            // accepted reply carries.
            lanDevice.setControlModel(RalvitraSDKConstant.DEVICE_CONTROL_MODEL.NOT_AUTHORIZED);
        }
        else {
            if (pos + deviceIdLen > payload.length) {
                return rejectReply();
            }
            deviceId = new String(payload, pos, deviceIdLen);
            pos += deviceIdLen;
            lanDevice.setDeviceId(deviceId);
            // Connected or not depends on whether ConnectionManager already holds a connection for
            // this id; a setup-mode status below replaces it.
            if(ConnectionManager.getInstance().getConnection(deviceId) == null) {
                lanDevice.setCurrentStatus(RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS.WORK_NOT_CONNECTED);
            }else{
                lanDevice.setCurrentStatus(RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS.WORK_CONNECTED);
            }

        }

        StringBuilder sb = new StringBuilder();
        sb.append("设备型号：");
        if (pos >= payload.length) {
            return rejectReply();
        }
        int modelIdLen = payload[pos++] & 0xff;
        // The 3 extra bytes are the protocol, control and status bytes that must follow the model.
        if (pos + modelIdLen + 3 > payload.length) { //型号(n) + 协议(1) + 控制权限(1) + 状态(1)
            return rejectReply();
        }
        String model = new String(payload, pos, modelIdLen);
        lanDevice.setDeviceModel(model);
        pos += modelIdLen;
        sb.append(model);

        if (deviceId != null)
            sb.append("  ID：").append(deviceId);

        int protocol = payload[pos++] & 0xff;
        // 0 selects JSON; any other value is taken as binary.
        if (protocol == 0) {
            sb.append("  数据为JSON");
            lanDevice.setSupportProtocol(RalvitraSDKConstant.DEVICE_SUPPORT_PROTOCOL.JSON);
        }
        else {
            sb.append("  数据为二进制");
            lanDevice.setSupportProtocol(RalvitraSDKConstant.DEVICE_SUPPORT_PROTOCOL.BINARY);
        }

         // 0 means not authorized, 1 means LAN control is supported, and any other value means it
         // is not.
         int controlPermition = payload[pos++] & 0xff;
         if (controlPermition == 0) {
             Log.i(TAG, "设备尚未授权，需要进行授权.");
             lanDevice.setControlModel(RalvitraSDKConstant.DEVICE_CONTROL_MODEL.NOT_AUTHORIZED);
         }
         else if(controlPermition == 1){
            sb.append("  支持局域网控制");
            lanDevice.setControlModel(RalvitraSDKConstant.DEVICE_CONTROL_MODEL.SUPPORT_LAN);
        }
         else{
            sb.append("  不支持局域网控制");
            lanDevice.setControlModel(RalvitraSDKConstant.DEVICE_CONTROL_MODEL.NOT_SUPPORT_LAN);
        }

        boolean success = true;
        int status = payload[pos++] & 0xff;
        // Status 1 marks a device in Wi-Fi setup mode that can be added, and its pin follows;
        // setting SETTING_WIFI here steers notifyResult into its setup branch.
        if (status == 1) {
            sb.append("配网状态，可被添加");
            lanDevice.setCurrentStatus(RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS.SETTING_WIFI);

            if (pos >= payload.length) {
                return rejectReply();
            }
            int pinLen = payload[pos++] & 0xff;
            if (pos + pinLen > payload.length) {
                return rejectReply();
            }
            byte[] pinBuffer = new byte[pinLen];
            System.arraycopy(payload, pos, pinBuffer, 0, pinLen);
            String pin = ByteCodec.bytesToString(pinBuffer);
            sb.append("  Key为：").append(pin);

            // The pin is stored together with the send time recorded by encode.
            lanDevice.setDevicePin(pin, sendTime, false);
        }
        else {
            sb.append("  工作状态，不能被添加");
            // A device already working cannot be the one being added or configured, so during
            // either flow the result is failed with code -19; the method still returns true
            // because the packet itself parsed.
            if (SdkSession.getInstance().isAddingDevice() || SdkSession.getInstance().isSettingWiFi()) {
                success = false;
                code = "-19";
            }
        }
        Log.i(TAG, sb.toString());
        // Set only once parsing got this far, so rejected replies leave the device without an ip.
        lanDevice.setIp(ip);

        DeviceLanConfig deviceLanConfig = DeviceListStore.getInstance().findDevice(deviceId);
        if(deviceLanConfig != null){
            // Tags the device as answering the binary reply; notifyResult passes true as the last
            // connect argument only for protocol 1.0.
            deviceLanConfig.setProtocol("2.0");
            deviceLanConfig.setHost(ip);
        }

        notifyResult(success);
        return true;
    }

    /**
     * JSON form of the search reply. Only a body with cmd lanDevInfo and a did is accepted,
     * treated as a LAN-controllable device, and its config is tagged 1.0. getString can throw
     * JSONException before notifyResult runs; any other body yields code -15 and a failed result.
     */
    public boolean handleResponse(JSONObject body) throws JSONException {
        lanDevice = new SearchedLanDevice();
        if (body.has("cmd") && body.has("did")) {
            String cmd = body.getString("cmd");
            String did = body.getString("did");

            if ("lanDevInfo".equals(cmd)) {
                lanDevice.setDeviceId(did);
                if(ConnectionManager.getInstance().getConnection(did) == null) {
                    lanDevice.setCurrentStatus(RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS.WORK_NOT_CONNECTED);
                }else{
                    lanDevice.setCurrentStatus(RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS.WORK_CONNECTED);
                }
                lanDevice.setIp(ip);
                lanDevice.setControlModel(RalvitraSDKConstant.DEVICE_CONTROL_MODEL.SUPPORT_LAN);

                DeviceLanConfig deviceLanConfig = DeviceListStore.getInstance().findDevice(did);
                if(deviceLanConfig != null){
                    deviceLanConfig.setProtocol("1.0");
                    deviceLanConfig.setHost(ip);
                }

                notifyResult(true);

                return true;
            }
        }

        code = "-15";
        notifyResult(false);
        return false;
    }

    /**
     * Builds the JSON search request whose only property is cmd with value getLanDev, as bytes in
     * the platform default charset; returns null when buildJson yields null.
     */
    public byte[] buildSearchRequest() {
        String[] propertyNames = new String[]{"cmd"};
        Object[] objectValues = new Object[]{"getLanDev"};
        String deviceJson = CryptoPacketUtil.buildJson(propertyNames, objectValues);
        return (deviceJson == null) ? null : deviceJson.getBytes();
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Shared exit for replies cut short by their length fields: code -15 and a failed
     * notifyResult.
     */
    private boolean rejectReply() {
        Log.e(TAG, "广播包数据返回异常");
        code = "-15";
        notifyResult(false);
        return false;
    }

    /**
     * Two outcomes by device state. A device in setup mode finishes the current flow: on success
     * code becomes 0, and during an add the device goes to RalvitraSDK.bindDevice; a failed add
     * clears the adding flag and sends event 54 with the device id; otherwise, if Wi-Fi setup was
     * running, event 11 carries the result and device. Any other device is announced with event
     * 14, even after a failed parse.
     */
    private void notifyResult(boolean success) {
        if (lanDevice.getCurrentStatus() == RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS.SETTING_WIFI) {
            Result result = new Result();
            if(success){
                code = "0";
                result.setSuccess(Result.SUCCESS);
            }
            result.setErrorCode(code);

            // Flags are reset before the event, so an add the app starts from its callback keeps its own.
            boolean settingWiFi = SdkSession.getInstance().isSettingWiFi();
            SdkSession.getInstance().setSettingWiFi(false);
            if (SdkSession.getInstance().isAddingDevice()) {
                if (success) { //上线设备绑定
                    RalvitraSDK.getInstance().bindDevice(lanDevice);
                }
                else {
                    SdkSession.getInstance().setAddingDevice(false);
                    SdkSession.getInstance().dispatchEvent(54, result, lanDevice.getDeviceId());
                }
            }
            else if (settingWiFi) {
                SdkSession.getInstance().dispatchEvent(11, result, lanDevice);
            }
        }
        else {
            SdkSession.getInstance().dispatchEvent(14, lanDevice);

            //只有在局域网内发现时，再去启动LAN连接
            DeviceLanConfig deviceLanConfig = DeviceListStore.getInstance().findDevice(lanDevice.getDeviceId());
            // A LAN connection is requested only when the parse succeeded, the device is in the
            // stored list, it is not already connected, multi-LAN is enabled and the device
            // supports LAN control.
            if(success &&
               deviceLanConfig != null &&
               lanDevice.getCurrentStatus() != RalvitraSDKConstant.DEVICE_CURRENT_WORK_STATUS.WORK_CONNECTED && //设备不处于连接状态
               SdkSession.getInstance().isSupportMultiLan() && lanDevice.getControlModel() == RalvitraSDKConstant.DEVICE_CONTROL_MODEL.SUPPORT_LAN) {
                // Port 7681 is fixed; the flag is true only when handleResponse last tagged the
                // config 1.0.
                ConnectionManager.getInstance().addConnectRequest(lanDevice.getDeviceId(), lanDevice.getIp(), 7681, "1.0".equals(deviceLanConfig.getProtocol()));
            }
        }
    }
}
