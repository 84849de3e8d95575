/*
 * Sends control ("opt") requests that carry aid/value pairs, and turns the matching reply into a
 * ReceivedDeviceMessage. setStatuses fills the shared statuses list. buildMessage or buildJson
 * then serialise that list. onSuccess clears and refills the same list from the reply's "as"
 * object before handing it to the message. Every outcome ends in dispatchEvent(7, ...): success,
 * failure and timeout all deliver the same message object together with a Result error code.
 */
package com.ralvitra.sdk.command;

import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.core.DeviceListStore;
import com.ralvitra.sdk.domain.AidStatus;
import com.ralvitra.sdk.domain.ReceivedDeviceMessage;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.protocol.Request;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.DeviceLanConfig;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 控制设备请求对象
 * 
 */
public class DataMessage extends Request {

    private final static String logTag = DataMessage.class.getSimpleName();

    private String deviceId = null;

    private ReceivedDeviceMessage message = new ReceivedDeviceMessage();

    /**
     * The same list is used for the outgoing pairs and for the pairs parsed from the reply, so a
     * handled reply replaces what setStatuses put here.
     */
    private List<AidStatus> statuses = new ArrayList<AidStatus>();

    /**
     * Copied into the received message on each onSuccess, so setRespMsg must be called before the
     * reply arrives.
     */
    private boolean respMsg = true;

    // 发送参数的字符串形式
    private String keyString = null;
    private String valueString = null;

    /**
     * 构造函数
     * 
     * @param deviceId
     *            硬件服务器硬件id
     */
    public DataMessage(String deviceId) {
        // The id is the session's next id with a random number from 0 to 99 appended. For example, if
        // nextId returns "1000", the id falls between "10000" and "100099".
        messageId = SdkSession.nextId() + (int) (Math.random() * 100);
        this.deviceId = deviceId;
        command = "opt";
        targetId = deviceId;
        message.setDeviceId(deviceId);

    }

    /**
     * 构造函数
     * 
     * @param deviceId
     *            硬件服务器硬件id
     * @param cloudUserId
     *            云服务器userId
     */
    public DataMessage(String deviceId, String cloudUserId) {
        // Here the request is addressed to the cloud user and the device goes into sessionId. The
        // deviceId field stays null until onSuccess sets it from fromId or "sid".
        messageId = SdkSession.nextId() + (int) (Math.random() * 100);
        command = "opt";
        targetId = cloudUserId;
        sessionId = deviceId;
        message.setDeviceId(deviceId);
    }

    @Override
    protected void onSuccess(JSONObject jsonObject) throws JSONException {
        Result result = new Result();
        errorMessage = null;
        code = "0";
        try {
            // 非第一时间消息处理
            deviceId = fromId; // 匹配messageId返回时的did
            if (jsonObject.has("sid")) {
                // 第一时间消息处理
                deviceId = jsonObject.getString("sid");
            }

            // 组装通知消息到Message
            if (deviceId != null) {
                message.setDeviceId(deviceId);
            }
            message.setIsRespMsg(respMsg);

            // 获取发送该消息的设备对象
            DeviceLanConfig deviceLanConfig = DeviceListStore.getInstance().findDevice(deviceId);

            // The early return still runs the finally block, so event 7 is dispatched with code
            // "-1".
            if (deviceLanConfig == null) {
                code = "-1";
                return;
            } else {
                // 将新旧值转换
                if ("1.0".equals(deviceLanConfig.getProtocol())
                        && !longConnection && jsonObject.has("values")) {
                    // For a LAN reply from a protocol "1.0" device, the "values" array is
                    // rewritten into the "as" object the code below expects. For example,
                    // [{"dvid":"1","value":"on"}] becomes {"1":"on"}.
                    JSONObject as = new JSONObject();
                    JSONArray values = jsonObject.getJSONArray("values");
                    for (int i = 0; i < values.length(); i++) {
                        JSONObject value = (JSONObject) values.get(i);
                        as.put(value.getString("dvid"),
                                value.getString("value"));
                    }

                    jsonObject.remove("values");
                    jsonObject.put("as", as);
                }

                if (jsonObject.has("as")) {
                    // 获取aid与value键值对
                    JSONObject aidValues = jsonObject.getJSONObject("as");
                    // 清空数据容器
                    statuses.clear();
                    // 遍历JSONObject
                    Iterator<String> keys = aidValues.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = aidValues.getString(key);
                        AidStatus aidStatus = new AidStatus();
                        aidStatus.setAid(key);
                        aidStatus.setValue(value);
                        statuses.add(aidStatus);
                    }

                    // The sender is SERVER when the reply came over the long connection, and
                    // DEVICE otherwise.
                    if (isLongConnection()) {
                        message.setDataSender(RalvitraSDKConstant.DataSender.SERVER);
                    } else {
                        message.setDataSender(RalvitraSDKConstant.DataSender.DEVICE);
                    }

                    message.setAidStatusList(statuses);
                    result.setSuccess(Result.SUCCESS);
                } else {
                    // A reply without "as" is dispatched with a null sender and a null status
                    // list, and the result is never marked successful.
                    message.setDataSender(null);
                    message.setAidStatusList(null);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "post消息异常：" + e.getMessage(), true);
            e.printStackTrace();
            // Any failure while parsing, such as a "values" entry without "dvid", turns into code
            // "-15". The event is still dispatched in finally.
            code = "-15";
        } finally {
            // 正确，异常，都需要取内容
            result.setErrorCode(code);
            Log.d(logTag, "device id=" + message.getDeviceId(), true);
            SdkSession.getInstance()
                    .dispatchEvent(7, result, message);
        }
    }

    @Override
    protected void onError() {
        Result result = new Result();
        errorMessage = null;
        code = "-1";
        result.setErrorCode(code);
        SdkSession.getInstance().dispatchEvent(7, result,
                message);
    }

    @Override
    public void onTimeout() {
        super.onTimeout();
        Result result = new Result();
        result.setErrorCode("-4");
        Log.d(logTag, "device id=" + message.getDeviceId(), true);
        SdkSession.getInstance()
                .dispatchEvent(7, result, message);
    }

    @Override
    public String buildMessage() {
        String json = null;
        try {
            JSONObject as = new JSONObject();
            // Every pair in statuses goes into one "as" object, together with to, sid, cmd and
            // mid. The method returns null if building the JSON throws.
            for (int i = 0; i < statuses.size(); i++) {
                as.put(statuses.get(i).getAid(), statuses.get(i).getValue());
            }
            json = CryptoPacketUtil.buildJson(new String[] {
                    "to", "sid", "cmd",
                    "mid", "as"
            }, new Object[] {
                    targetId, sessionId, command, messageId, as
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;

    }

    /**
     * 
     * 构建信息发送数据包
     * 
     * @return 数据包
     * 
     */
    @Override
    public String buildJson() {
        String json = null;
        // Only the first pair is sent, as single "dvid"/"value" fields. The method returns null
        // when statuses is empty.
        if (!statuses.isEmpty()) {
            json = CryptoPacketUtil.buildJson(new String[] {
                    "to", "cmd", "mid",
                    "dvid", "value"
            }, new Object[] {
                    targetId, command, messageId, statuses.get(0).getAid(),
                    statuses.get(0).getValue()
            });
        }
        return json;
    }

    /**
     * 设置发送参数
     * 
     * @param keys
     *            参数key数组
     * @param values
     *            参数value数组
     */
    public void setStatuses(String[] keys, String[] values) {
        // Null arrays or arrays of different lengths are ignored and leave the previous statuses
        // in place. Otherwise keys[i] is paired with values[i].
        if (keys == null || values == null || keys.length != values.length) {
            return;
        }
        // 清空数据容器
        statuses.clear();
        for (int i = 0; i < keys.length; i++) {
            AidStatus status = new AidStatus();
            status.setAid(keys[i]);
            status.setValue(values[i]);
            statuses.add(status);
        }

        keyString = keys.toString();
        valueString = values.toString();
    }

    /**
     * 获取key
     * 
     * @return 返回key
     */
    public String getKeyString() {
        return keyString;
    }

    /**
     * 获取value
     * 
     * @return 返回value
     */
    public String getValueString() {
        return valueString;
    }

    /**
     * 获取设备id
     * 
     * @return 返回设备id
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 设置收到的消息是否标记为响应消息
     * 
     * @param respMsg
     *            是否为响应消息
     */
    public void setRespMsg(boolean respMsg) {
        this.respMsg = respMsg;
    }

}
