/*
 * JSON command request. The constructor gives it a messageId. encode sends the to, sid, cmd and
 * mid fields either as a plain JSON line or inside an encrypted type-17 packet. handleResponse
 * checks the reply's code field and calls onSuccess or onError, which subclasses override along
 * with buildMessage and buildJson.
 */
package com.ralvitra.sdk.protocol;

import com.ralvitra.sdk.connect.ConnectionSession;
import com.ralvitra.sdk.core.DeviceListStore;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.DeviceLanConfig;
import com.ralvitra.sdk.util.ErrorCodeManager;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

import org.json.JSONException;
import org.json.JSONObject;

public class Request extends Message {
    private static final String TAG = Request.class.getSimpleName();

    protected String command = null;
    protected String messageId = null;
    protected String fromId = null;
    protected String sessionId = null;
    protected int retryCount = 0;


    public Request() {
        // nextId returns a String, so the random 0..99 is appended as text rather than added; id
        // 42 with 7 gives 427.
        this.messageId = SdkSession.nextId() + (int) (Math.random() * 100);
    }

    @Override
    public byte[] encode(ConnectionSession session) {
        byte[] buffer = null;

        byte[] extendBuffer = null;

        // Plain JSON lines go only to local JSON-line sessions; login-server, server and binary
        // sessions get the encrypted packet.
        if (session.isJsonLine() && !session.isLoginServer() && !session.isServer()) {
            //本地连接
            String json = buildJson();
            Log.i(TAG, "SEND：" + json);
            buffer = (json + "\n").getBytes();
        }
        else {
            String aesKey = null;
            String message = buildMessage();
            Log.i(TAG, "SEND：" + message);
            if(message != null) {
                buffer = message.getBytes();
            }
            // Server sessions use the user password as key; other sessions use the LAN pin of the
            // device whose id is the session name.
            if (session.isServer()) {
                aesKey = SdkSession.getInstance().getUser().getPassword();
            }
            else {
                DeviceLanConfig deviceLanConfig = DeviceListStore.getInstance().findDevice(session.getSessionName());
                if(deviceLanConfig != null)
                    aesKey = deviceLanConfig.getLanPin();
                else
                    Log.e(TAG,"设备不存在" + session.getSessionName());
            }
            // extendBuffer stays null here, so the JSON is the only data passed to buildPacket.
            buffer = CryptoPacketUtil.buildPacket((byte) 17, session.nextMsgId(), buffer, extendBuffer, aesKey);
        }
        return buffer;
    }

    public boolean handleResponse(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            Log.e(TAG, "返回的Json数据为空.");
            return false;
        }
        Log.i(TAG, "RECV:" + jsonObject.toString());
        // A reply without a code field is treated as success with code 0. A non-zero code gets its
        // message from ErrorCodeManager before onError runs. getInt throws JSONException when code
        // is not a number.
        if (jsonObject.has("code")) {
            int errorCode = jsonObject.getInt("code");
            this.code = String.valueOf(errorCode);
            if (errorCode == 0) {
                onSuccess(jsonObject);
                return true;
            }
            else {
                errorMessage = ErrorCodeManager.getInstance().getErrorMessage(this.code);
                onError();
                return false;
            }
        }else{
            this.code = "0";
            onSuccess(jsonObject);
            return true;
        }
    }

    protected void onSuccess(JSONObject jsonObject) throws JSONException {
    }

    protected void onError() {
    }

    /**
     * Body for the encrypted packet path of encode.
     */
    public String buildMessage() {
        return CryptoPacketUtil.buildJson(new String[]{"to", "sid", "cmd", "mid"}, new Object[]{targetId, sessionId, command, messageId});
    }

    /**
     * Body for the plain JSON-line path. Both methods default to the same four fields, so a
     * subclass must override both to change what is sent on every path.
     */
    public String buildJson() {
        return CryptoPacketUtil.buildJson(new String[]{"to", "sid", "cmd", "mid"}, new Object[]{targetId, sessionId, command, messageId});
    }

    public String getMessageId() {
        return messageId;
    }

    public String getCommand() {
        return command;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }
}
