/*
 * Builds the encrypted packet for the unsubscribe-all-devices request: a one-byte zero body, packet type 5,
 * the next message id from the connection session and the current user's password, all passed to
 * CryptoPacketUtil.buildPacket.
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.connect.ConnectionSession;
import com.ralvitra.sdk.protocol.Message;
import com.ralvitra.sdk.util.CryptoPacketUtil;
import com.ralvitra.sdk.util.SdkSession;

public class UnsubscribeAllDevicesCommand extends Message {

    private final static String logTag = UnsubscribeAllDevicesCommand.class.getSimpleName();

    @Override
    public byte[] encode(ConnectionSession connectionSession) {
        byte[] body = new byte[1];
        body[0] = 0;
        return CryptoPacketUtil.buildPacket((byte) 5, connectionSession
                .nextMsgId(), body, null, SdkSession.getInstance().getUser().getPassword());
    }

    /**
     * A timeout does nothing here: no event is dispatched and no retry is made.
     */
    @Override
    public void onTimeout() {

    }
}
