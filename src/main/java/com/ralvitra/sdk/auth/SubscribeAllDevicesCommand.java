/*
 * Encodes a request as a packet of type 4 with a one-byte zero body, the connection session's next
 * message id and the current user's password, all passed to CryptoPacketUtil.buildPacket.
 * onTimeout is empty, so a timeout leads to no event and no retry.
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.connect.ConnectionSession;
import com.ralvitra.sdk.protocol.Message;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.SdkSession;

public class SubscribeAllDevicesCommand extends Message {
    private static final String TAG = SubscribeAllDevicesCommand.class.getSimpleName();

    @Override
    public byte[] encode(ConnectionSession session) {
        byte extendBuffer[] = new byte[1];
        extendBuffer[0] = 0;
        return CryptoPacketUtil.buildPacket((byte) 4, session.nextMsgId(), extendBuffer, null, SdkSession.getInstance().getUser().getPassword());
    }

    @Override
    public void onTimeout() {
    }

}
