/*
 * Authenticates to a device over the LAN. encode builds a type-8 packet encrypted with the LAN pin
 * stored for targetId. handleReply reports the device's answer as event 15, and on success adds
 * event 16 with LAN-online.
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.connect.ConnectionSession;
import com.ralvitra.sdk.connect.RalvitraSDKConstant;
import com.ralvitra.sdk.core.DeviceListStore;
import com.ralvitra.sdk.domain.Result;
import com.ralvitra.sdk.protocol.Request;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.DeviceLanConfig;
import com.ralvitra.sdk.util.Log;
import com.ralvitra.sdk.util.SdkSession;

public class LanAuthMessage extends Request {
    private static final String TAG = LanAuthMessage.class.getSimpleName();

    public LanAuthMessage(String deviceId) {
        this.targetId = deviceId;
    }

    @Override
    public byte[] encode(ConnectionSession session) {
        byte payload[] = new byte[2];

        // Random value in 0 to 65534, written big-endian to both the payload and the first two
        // extend bytes; e.g. 0x1234 gives 12 34.
        int randomNumber = (int) (Math.random() * 0xffff);
        payload[0] = (byte) ((randomNumber >> 8) & 0xff);
        payload[1] = (byte) (randomNumber & 0xff);

        byte extendBuffer[] = new byte[4];
        extendBuffer[0] = (byte) ((randomNumber >> 8) & 0xff);
        extendBuffer[1] = (byte) (randomNumber & 0xff);
        // The last two extend bytes hold the fixed value 10 as a 16-bit number.
        extendBuffer[2] = 0;
        extendBuffer[3] = 10;
        // Ten-second reply timeout, set on the session before the key check.
        session.setTimeout(10000);

        DeviceLanConfig deviceLanConfig = DeviceListStore.getInstance().findDevice(targetId);
        String aesKey = null;
        if(deviceLanConfig != null)
            aesKey = deviceLanConfig.getLanPin();
        // Without a stored pin no packet can be encrypted, so event 15 reports -21 and null is
        // returned in place of a packet.
        if(aesKey == null || aesKey.isEmpty()){
            Result result = new Result();
            result.setErrorCode("-21");
            SdkSession.getInstance().dispatchEvent(15, result, targetId);
            return null;
        }

        return CryptoPacketUtil.buildPacket((byte) 8, session.nextMsgId(), extendBuffer, payload, aesKey);
    }

    @Override
    public boolean handleReply(byte[] header, byte[] payload) {
        Result result = new Result();
        // A null header is reported as -17.
        if (header == null) {
            Log.e(TAG, "本地设备鉴权返回异常");
            result.setErrorCode("-17");
            SdkSession.getInstance().dispatchEvent(15, result, targetId);
            return false;
        }
        else {
            // The first two header bytes are the result code; 0 means success, and any other value
            // is passed on as the error code.
            int res = CryptoPacketUtil.readUnsignedShort(header, 0);
            if (res == 0) {
                Log.i(TAG, "本地设备鉴权成功，设备上线");
                result.setSuccess(Result.SUCCESS);
                result.setErrorCode("0");
                SdkSession.getInstance().dispatchEvent(15, result, targetId);
                SdkSession.getInstance().dispatchEvent(16, targetId, RalvitraSDKConstant.DeviceOnOffline.DEVICE_LAN_ONLINE);
                return true;
            }
            else {
                Log.e(TAG, "本地设备登陆错误 ：" + res);
                result.setErrorCode(String.valueOf(res));
                SdkSession.getInstance().dispatchEvent(15, result, targetId);
                return false;
            }
        }
    }

}
