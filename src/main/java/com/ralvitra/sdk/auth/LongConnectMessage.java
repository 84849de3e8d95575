/*
 * Logs in to the long-connection server. encode sends the uid as a type-10 packet keyed with the
 * user password held by SdkSession. handleReply checks the answer and hands the server's heartbeat
 * interval to ConnectionManager. Every outcome, timeout included, is reported as event 0 with the
 * user name, the same event LoginMessage uses for its failures.
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.connect.ConnectionSession;
import com.ralvitra.sdk.core.ConnectionManager;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.protocol.Message;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.ErrorCodeManager;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

public class LongConnectMessage extends Message {
    private static final String TAG = LongConnectMessage.class.getSimpleName();

    private String uid = null;
    private String userName = null;

    public LongConnectMessage(String userName, String uid) {
        this.userName = userName;
        this.uid = uid;
    }

    @Override
    public byte[] encode(ConnectionSession session) {
        // Two zero bytes of extend data.
        byte extendBuffer[] = new byte[2];
        extendBuffer[0] = 0;
        extendBuffer[1] = 0;

        return CryptoPacketUtil.buildPacket((byte) 10, session.nextMsgId(), extendBuffer, uid.getBytes(), SdkSession.getInstance().getUser().getPassword());
    }

    @Override
    public boolean handleReply(byte[] header, byte[] payload) {
        Result result = new Result();
        // The header must be exactly two bytes, the result code; anything else is rejected with
        // -17.
        if (header.length != 2) {
            Log.e(TAG, "无效的连接返回");
            code = "-17";
            result.setErrorCode(code);
            SdkSession.getInstance().dispatchEvent(0, result, userName);
            return false;
        }
        else if (payload == null) {
            code = String.valueOf(CryptoPacketUtil.readUnsignedShort(header, 0));
            errorMessage = ErrorCodeManager.getInstance().getErrorMessage(code);
            if (errorMessage == null) {
                code = "-17";
            }
            result.setErrorCode(code);
            SdkSession.getInstance().dispatchEvent(0, result, userName);
            return false;
        }
        else {
            int code1 = CryptoPacketUtil.readUnsignedShort(header, 0);
            int code2 = CryptoPacketUtil.readUnsignedShort(payload, 0);
            if (code1 != code2) {
                Log.e(TAG, "非法的连接服务器返回" + code1 + "   " + code2);
                code = "-17";
                result.setErrorCode(code);
                SdkSession.getInstance().dispatchEvent(0, result, userName);
                return false;
            }
            else {
                // Payload bytes 2-3 give the interval the server expects between heartbeats.
                int heartbeatInterval = CryptoPacketUtil.readUnsignedShort(payload, 2);
                ConnectionManager.getInstance().setServerHeartbeatInterval(heartbeatInterval);
                code = "0";
                result.setErrorCode(code);
                result.setSuccess(Result.SUCCESS);
                SdkSession.getInstance().dispatchEvent(0, result, userName);
                Log.i(TAG, "长连接服务器登录成功！");
                return true;
            }
        }
    }

    @Override
    public void onTimeout() {
        Result result = new Result();
        result.setErrorCode("-4");
        SdkSession.getInstance().dispatchEvent(0, result, userName);
        // After the timeout event, the server connection is asked to close.
        ConnectionManager.getInstance().requestServerClose();
    }

}
