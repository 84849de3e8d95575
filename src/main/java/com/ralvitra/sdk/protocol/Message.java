/*
 * Base for every protocol message, with do-nothing defaults: encode returns null, handleReply
 * accepts any reply, and onTimeout ignores timeouts. Subclasses override what they need and report
 * results through the shared code and errorMessage fields, where codes are strings such as -17 or
 * 0.
 */
package com.ralvitra.sdk.protocol;

import com.ralvitra.sdk.connect.ConnectionSession;

public class Message {
    /**
     * Id of the peer a message is addressed to; set by subclasses such as LanAuthMessage.
     */
    protected String targetId = null;
    protected long timestamp = 0;
    protected String errorMessage = null;
    protected String code = null;
    protected boolean sent = false;
    protected boolean longConnection = false;
    protected boolean closed = false;
    protected int version = 1;

    public byte[] encode(ConnectionSession session) {
        return null;
    }

    public String getTargetId() {
        return targetId;
    }

    public boolean handleReply(byte[] header, byte[] reply) {
        return true;
    }

    public void onTimeout() {
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public boolean isLongConnection() {
        return longConnection;
    }

    public void setLongConnection(boolean longConnection) {
        this.longConnection = longConnection;
    }


}
