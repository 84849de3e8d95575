/*
 * Stand-in for a real device's LAN link (TCP 7681), one per accepted connection, written from the
 * SDK's ConnectionManager, LanAuthMessage, QueryCommand and DataMessage. The first byte picks the
 * mode: AA → binary frames (0x08 auth with key lanPin+lanPin, then 0x11 requests with the JSON in
 * the clear meta, answered as 0x11 frames with the JSON encrypted; AA BB 01 heartbeats), '{' →
 * JSON lines (protocol "1.0": "{0}" heartbeats, opt carries dvid/value, replies use "values").
 */
package com.ralvitra.stub.device;

import com.ralvitra.stub.Frames;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONObject;

final class LanLink implements Runnable {

    private final DeviceStub dev;
    private final Socket socket;
    private final String key;
    private OutputStream out;
    private boolean binary;
    private volatile boolean ready;
    private int seq = 1 + ThreadLocalRandom.current().nextInt(30000); // device seq: any start, +1 per frame

    LanLink(DeviceStub dev, Socket socket) {
        this.dev = dev;
        this.socket = socket;
        this.key = dev.cfg.lanPin + dev.cfg.lanPin;
    }

    @Override
    public void run() {
        try {
            socket.setTcpNoDelay(true);
            out = socket.getOutputStream();
            InputStream in = new BufferedInputStream(socket.getInputStream());
            in.mark(1);
            int first = in.read();
            in.reset();
            if (first == 0xAA) {
                binary = true;
                runBinary(in);
            } else if (first == '{') {
                ready = true;
                DeviceStub.log("LAN link (JSON lines) from " + socket.getRemoteSocketAddress());
                runLines(in);
            }
        } catch (Exception e) {
            if (!dev.stopped) {
                DeviceStub.log("LAN link: " + e);
            }
        } finally {
            close();
        }
    }

    private void runBinary(InputStream in) throws Exception {
        Frames.Frame auth;
        try {
            auth = Frames.read(in, key);
        } catch (IOException e) {
            refuse(1, "auth frame does not decrypt with lanPin+lanPin: " + e.getMessage());
            return;
        }
        if (auth == null) {
            return;
        }
        byte[] m = auth.meta;
        byte[] p = auth.payload;
        if (auth.type != 0x08 || m == null || m.length != 4 || m[2] != 0 || m[3] != 10
                || p == null || p.length != 2 || p[0] != m[0] || p[1] != m[1]) {
            refuse(2, "bad auth frame (type " + auth.type + ")");
            return;
        }
        synchronized (this) {
            write(Frames.build(0x0B, new byte[] {0, 0}, null, nextSeq(), key));
        }
        ready = true;
        DeviceStub.log("LAN link (binary) authorised from " + socket.getRemoteSocketAddress());
        Frames.Frame f;
        while ((f = Frames.read(in, key)) != null) {
            if (f.type == 0x01) {
                synchronized (this) {
                    write(Frames.buildPlain(0x02, null)); // AA BB 02 00 00 00 00
                }
            } else if (f.type == 0x11) {
                handle(new JSONObject(f.metaText()));
            }
        }
    }

    private void refuse(int code, String why) throws IOException {
        DeviceStub.log("LAN auth refused: " + why);
        synchronized (this) {
            write(Frames.buildPlain(0x0B, new byte[] {(byte) (code >> 8), (byte) code}));
        }
    }

    private void runLines(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\r') {
                continue;
            }
            if (c != '\n') {
                line.write(c);
                continue;
            }
            String text = line.toString(StandardCharsets.UTF_8).trim();
            line.reset();
            if (text.equals("{0}")) {
                synchronized (this) {
                    write("{1}\n".getBytes(StandardCharsets.UTF_8));
                }
            } else if (!text.isEmpty()) {
                handle(new JSONObject(text));
            }
        }
    }

    /** query → all aids; opt → apply, reply with the change, then post it on every link. */
    private void handle(JSONObject req) throws Exception {
        Object mid = req.opt("mid");
        String cmd = req.optString("cmd");
        JSONObject reply = new JSONObject();
        if (mid != null) {
            reply.put("mid", mid);
        }
        Map<String, String> change = null;
        if ("query".equals(cmd)) {
            reply.put("code", 0);
            putValues(reply, dev.aids());
        } else if ("opt".equals(cmd)) {
            change = new LinkedHashMap<>();
            if (req.has("as")) {
                change.putAll(DeviceStub.toMap(req.optJSONObject("as")));
            }
            if (req.has("dvid")) {
                change.put(req.getString("dvid"), req.optString("value"));
            }
            dev.apply(change);
            reply.put("code", 0);
            putValues(reply, change);
        } else {
            reply.put("code", 1);
        }
        if (mid != null) {
            send(reply);
        }
        if (change != null && !change.isEmpty()) {
            dev.post(change);
        }
    }

    /** Binary links get "as":{aid:value}; JSON-line (protocol 1.0) links "values":[{dvid,value}]. */
    private void putValues(JSONObject reply, Map<String, String> values) throws Exception {
        if (binary) {
            reply.put("as", new JSONObject(values));
            return;
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> e : values.entrySet()) {
            list.put(new JSONObject().put("dvid", e.getKey()).put("value", e.getValue()));
        }
        reply.put("values", list);
    }

    /** One JSON message to the SDK in this link's form; dropped before the link is authorised. */
    void send(JSONObject msg) {
        if (!ready) {
            return;
        }
        byte[] json = msg.toString().getBytes(StandardCharsets.UTF_8);
        try {
            synchronized (this) {
                if (binary) {
                    write(Frames.build(0x11, null, json, nextSeq(), key));
                } else {
                    byte[] line = new byte[json.length + 1];
                    System.arraycopy(json, 0, line, 0, json.length);
                    line[json.length] = '\n';
                    write(line);
                }
            }
        } catch (IOException e) {
            close();
        }
    }

    private synchronized void write(byte[] frame) throws IOException {
        int chunk = dev.cfg.writeChunk > 0 ? dev.cfg.writeChunk : frame.length; // as a slow link splits frames
        for (int i = 0; i < frame.length; i += chunk) {
            if (i > 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            out.write(frame, i, Math.min(chunk, frame.length - i));
            out.flush();
        }
    }

    private int nextSeq() {
        int s = seq;
        seq = (seq + 1) & 0xFFFF;
        return s;
    }

    void close() {
        ready = false;
        dev.links.remove(this);
        DeviceStub.closeQuietly(socket);
    }
}
