/*
 * Keep-alive frame: the text line {0} on JSON-line sessions, otherwise the three bytes AA BB 01;
 * the reply and timeout are ignored.
 */
package com.ralvitra.sdk.auth;

import com.ralvitra.sdk.connect.ConnectionSession;
import com.ralvitra.sdk.protocol.Message;

public class HeartbeatMessage extends Message {

    @Override
    public byte[] encode(ConnectionSession session) {
        if (session.isJsonLine()) {
            return "{0}\n".getBytes();
        }
        else {
            byte[] buffer = new byte[3];
            buffer[0] = (byte) 0xaa;
            buffer[1] = (byte) 0xbb;
            buffer[2] = 0x01;
            return buffer;
        }
    }

    @Override
    public void onTimeout() {
    }

}
