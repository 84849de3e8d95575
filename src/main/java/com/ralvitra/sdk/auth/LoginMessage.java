/*
 * Logs a user in to the login server. encode builds a type-9 packet keyed with the password.
 * handleReply checks the reply, reads the user ids, token and long-connection server address, and
 * stores token, credentials and user fields in SdkSession. Failures dispatch event 0 with an error
 * code; success dispatches nothing here and leaves serverIp, serverPort and uid for the getters.
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.connect.ConnectionSession;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.protocol.Message;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.ErrorCodeManager;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

public class LoginMessage extends Message {
    private static final String TAG = LoginMessage.class.getSimpleName();
    private String userName = null;
    private String password = null;
    /**
     * Defaults to 1; the constructor replaces it only with a non-null value.
     */
    private Integer userPlatformId = 1;

    private String uid = null;
    private String serverIp = null;
    private int serverPort;

    public LoginMessage(String userName, String password, Integer userPlatformId) {
        this.userName = userName;
        this.password = password;
        if (userPlatformId != null) {
            this.userPlatformId = userPlatformId;
        }
    }

    @Override
    public byte[] encode(ConnectionSession session) {
        // Without a user name no packet is built and null is returned.
        if (userName == null) {
            return null;
        }

        int userNameLen = userName.getBytes().length;

        // Platform block: the byte 1, the platform id as two big-endian bytes, then the user name;
        // id 1 gives 01 00 01 before the name.
        byte[] extendData = new byte[1 + 1 + 1 + userNameLen];
        extendData[0] = 1;
        extendData[1] = (byte) ((userPlatformId >> 8) & 0xff);
        extendData[2] = (byte) (userPlatformId & 0xff);
        System.arraycopy(userName.getBytes(), 0, extendData, 1 + 1 + 1, userNameLen);

        // User block: a one-byte name length, the name, then seven fixed bytes 01 00 00 00 01 01
        // 00.
        byte[] buffer = new byte[1 + userNameLen + 7];
        buffer[0] = (byte) (userNameLen & 0xff);

        System.arraycopy(userName.getBytes(), 0, buffer, 1, userNameLen);

        buffer[1 + userNameLen] = 1;
        buffer[1 + userNameLen + 1] = 0;
        buffer[1 + userNameLen + 2] = 0;
        buffer[1 + userNameLen + 3] = 0;
        buffer[1 + userNameLen + 4] = 0x01;
        buffer[1 + userNameLen + 5] = 0x01;
        buffer[1 + userNameLen + 6] = 0;
        Log.e(TAG, "getData userName=" + userName);

        return CryptoPacketUtil.buildPacket((byte) 9, session.nextMsgId(), buffer, extendData, password);
    }

    @Override
    public boolean handleReply(byte[] header, byte[] payload) {
        Result result = new Result();
        if (payload == null) {
            // A null payload means the server sent only a status; its code is kept when
            // ErrorCodeManager knows it, otherwise -16 is reported.
            code = String.valueOf(CryptoPacketUtil.readUnsignedShort(header, 0));
            errorMessage = ErrorCodeManager.getInstance().getErrorMessage(code);
            if (errorMessage == null) {
                code = "-16";
            }
            result.setErrorCode(code);
            SdkSession.getInstance().dispatchEvent(0, result, userName);
            Log.e(TAG, "登陆失败 ：" + errorMessage, true);
            return false;
        }

        // A full reply is 104 bytes: code(2), uid(32), user uid(32), token(32), IPv4 address(4),
        // port(2).
        if (payload.length < 104) {
            Log.e(TAG, "登陆返回数据有误", true);
            code = "-17";
            result.setErrorCode(code);
            SdkSession.getInstance().dispatchEvent(0, result, userName);
            return false;
        }

        int responseCode = CryptoPacketUtil.readUnsignedShort(header, 0);
        int payloadCode = CryptoPacketUtil.readUnsignedShort(payload, 0);
        // The header code must repeat in the payload's first two bytes, or the reply is rejected
        // with -17.
        if (responseCode != payloadCode) {
            Log.e(TAG, "非法的登陆服务器返回" + responseCode + "   " + payloadCode, true);
            code = "-17";
            result.setErrorCode(code);
            SdkSession.getInstance().dispatchEvent(0, result, userName);
            return false;
        }

        uid = new String(payload, 2, 32);
        String userUid = new String(payload, 34, 32);
        String token = new String(payload, 66, 32);
        Log.i(TAG, "UID:" + userUid, true);
        // Each address byte is masked to 0..255 before joining, so bytes C0 A8 01 0A become
        // 192.168.1.10.
        serverIp = String.valueOf(0xff & payload[98]) + "." + (0xff & payload[99]) + "." + (0xff & payload[100]) + "." + (0xff & payload[101]);
        serverPort = CryptoPacketUtil.readUnsignedShort(payload, 102);

        Log.i(TAG, "长连接服务器的IP地址：" + serverIp + "  端口：" + serverPort);

        SdkSession.getInstance().setToken(token);
        SdkSession.getInstance().setCredentials(userName, password);
        SdkSession.getInstance().getUser().setUid(userUid);
        if (userPlatformId != null) {
            SdkSession.getInstance().getUser().setUserPlatformId(userPlatformId);
        }
        return true;
    }

    /**
     * A timeout is reported as event 0 with code -4.
     */
    @Override
    public void onTimeout() {
        Result result = new Result();
        result.setErrorCode("-4");
        SdkSession.getInstance().dispatchEvent(0, result, userName);
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getUid() {
        return uid;
    }
}
