/*
 * Stand-in for the home-device cloud used for the example and tests: its login server (type 0x09 ->
 * 0x0B with the tokens) and its long-connection server (0x0A handshake, heartbeats, 0x11 device
 * requests and pushes, 0x04/0x05 subscription, 0x10 upgrade progress, 0x03 kick-off), framed as the
 * SDK frames them (see com.ralvitra.stub.Frames).
 */
package com.ralvitra.stub.cloud;

import static com.ralvitra.stub.cloud.CloudState.failIf;

import com.ralvitra.stub.Frames;
import com.ralvitra.stub.cloud.CloudState.CloudError;
import com.ralvitra.stub.cloud.CloudState.Device;
import com.ralvitra.stub.cloud.CloudState.User;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs two loopback-only TCP servers, each on its own accept thread. Every accepted socket gets a
 * Link and a daemon reader thread that runs serve until the stream ends or a frame fails to parse,
 * and then closes the link. On the login server each raw frame goes to onLogin. On the long server
 * frames go to onConnect until it sets link.user and the link key; after that they are decrypted
 * with that key and handled by onFrame and onRequest. The handlers, and the timer tasks that push
 * upgrade progress, touch CloudState only while holding its monitor. The links list is also read
 * by sendTo and by the fixed-rate timer task, which writes a plain heartbeat every 15 seconds to
 * each link that has a user.
 */
final class CloudTcp {

    static final int HEARTBEAT_SECONDS = 30;

    /** One accepted socket of either server; frames to it are written whole, one write each. */
    final class Link {
        final Socket socket;
        volatile User user;    // set once the long connection is open
        private String key;
        private int seq = 1 + new Random().nextInt(10000);

        Link(Socket socket) throws IOException {
            this.socket = socket;
            socket.setTcpNoDelay(true);
        }

        synchronized void send(int type, byte[] meta, byte[] data) {
            write(Frames.build(type, meta, data, seq++, key));
        }

        synchronized void write(byte[] frame) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void sendJson(JSONObject json) {
            send(0x11, null, json.toString().getBytes(StandardCharsets.UTF_8));
        }

        void close() {
            links.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private final CloudStub stub;
    private final CloudState state;
    private final ServerSocket loginServer, longServer;
    private final ScheduledExecutorService timer;
    final List<Link> links = new CopyOnWriteArrayList<>();

    CloudTcp(CloudStub stub, int loginPort, int longPort, ScheduledExecutorService timer) throws IOException {
        this.stub = stub;
        this.state = stub.state;
        this.timer = timer;
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        loginServer = new ServerSocket(loginPort, 50, lo);
        longServer = new ServerSocket(longPort, 50, lo);
        acceptLoop(loginServer, true);
        acceptLoop(longServer, false);
        // The SDK drops a link that stays silent for its heartbeat time + 10 s: say something first.
        timer.scheduleAtFixedRate(() -> {
            for (Link l : links) {
                if (l.user != null) {
                    l.write(Frames.buildPlain(0x02, null));
                }
            }
        }, HEARTBEAT_SECONDS / 2, HEARTBEAT_SECONDS / 2, TimeUnit.SECONDS);
    }

    int loginPort() {
        return loginServer.getLocalPort();
    }

    int longPort() {
        return longServer.getLocalPort();
    }

    void stop() {
        for (ServerSocket s : new ServerSocket[] {loginServer, longServer}) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        for (Link l : links) {
            l.close();
        }
    }

    private void acceptLoop(ServerSocket server, boolean login) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Link link = new Link(server.accept());
                    links.add(link);
                    Thread reader = new Thread(() -> serve(link, login), "cloud-" + (login ? "login" : "long"));
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "cloud-accept-" + (login ? "login" : "long"));
        t.setDaemon(true);
        t.start();
    }

    private void serve(Link link, boolean login) {
        try {
            InputStream in = link.socket.getInputStream();
            byte[] raw;
            while ((raw = readRaw(in)) != null) {
                if (login) {
                    onLogin(link, raw);
                } else if (link.user == null) {
                    onConnect(link, raw);
                } else {
                    onFrame(link, Frames.read(new ByteArrayInputStream(raw), link.key));
                }
            }
        } catch (IOException | JSONException | RuntimeException e) {
            // a dropped or garbled link: close it
        } finally {
            link.close();
        }
    }

    /** The bytes of one frame (AA BB 01 for a bare heartbeat), so that the key can be chosen before decrypting. */
    static byte[] readRaw(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        int prev = -1, b;
        while ((b = in.read()) >= 0 && !(prev == 0xAA && b == 0xBB)) {
            prev = b;
        }
        int type = b < 0 ? -1 : in.read();
        if (type < 0) {
            return null;
        }
        if (type == 0x01) {
            return new byte[] {(byte) 0xAA, (byte) 0xBB, 0x01};
        }
        byte[] head = new byte[4];
        in.readFully(head);
        int rest = (head[0] & 0xFF) + ((head[2] & 0xFF) << 8 | (head[3] & 0xFF));
        byte[] frame = new byte[7 + rest];
        frame[0] = (byte) 0xAA;
        frame[1] = (byte) 0xBB;
        frame[2] = (byte) type;
        System.arraycopy(head, 0, frame, 3, 4);
        in.readFully(frame, 7, rest);
        return frame;
    }

    private static byte[] code(int code) {
        return new byte[] {(byte) (code >> 8), (byte) code};
    }

    /** 3a: meta [uLen][user][01 00 00 00 01 01 00], data [01][pid(2)][user] under md5hex(password). */
    private void onLogin(Link link, byte[] raw) throws IOException {
        if (raw[2] != 0x09 || raw.length < 8) {
            return;
        }
        String name = new String(raw, 8, raw[7] & 0xFF, StandardCharsets.UTF_8);
        byte[] reply;
        synchronized (state) {
            User user = state.findUser(name);
            Frames.Frame f = null;
            try {
                f = user == null ? null : Frames.read(new ByteArrayInputStream(raw), user.passwordMd5);
            } catch (IOException wrongKey) {
                // a wrong password does not decrypt
            }
            byte[] data = f == null ? null : f.payload;
            if (data == null || data.length < 3 || !name.equals(new String(data, 3, data.length - 3, StandardCharsets.UTF_8))) {
                link.write(Frames.buildPlain(0x0B, code(CloudState.BAD_LOGIN)));
                return;
            }
            String token = state.randomHex(32), apiToken = state.randomHex(32);
            state.longTokens.put(token, user);
            user.apiTokens.add(apiToken);
            String text = "\0\0" + token + user.uid + apiToken;
            reply = new byte[text.length() + 6];
            System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, reply, 0, text.length());
            System.arraycopy(new byte[] {127, 0, 0, 1}, 0, reply, text.length(), 4);
            System.arraycopy(code(longPort()), 0, reply, text.length() + 4, 2);
            link.key = user.passwordMd5;
        }
        link.send(0x0B, code(0), reply);
    }

    /** 3b: type 0x0A with the token from the login reply, under the same key. */
    private void onConnect(Link link, byte[] raw) {
        if (raw[2] != 0x0A) {
            return;
        }
        synchronized (state) {
            for (User user : new LinkedHashSet<>(state.longTokens.values())) {
                try {
                    Frames.Frame f = Frames.read(new ByteArrayInputStream(raw), user.passwordMd5);
                    if (state.longTokens.get(f.payloadText()) == user) {
                        link.key = user.passwordMd5;
                        link.user = user;
                        link.send(0x0B, code(0), new byte[] {0, 0, 0, HEARTBEAT_SECONDS});
                        return;
                    }
                } catch (IOException notThisUser) {
                    // try the next key
                }
            }
        }
        link.write(Frames.buildPlain(0x0B, code(CloudState.BAD_LOGIN)));
    }

    private void onFrame(Link link, Frames.Frame f) throws JSONException {
        switch (f.type) {
            case 0x01:
                link.write(Frames.buildPlain(0x02, null));
                break;
            case 0x04:
            case 0x05:
                synchronized (state) {
                    link.user.allDeviceMsgs = f.type == 0x04;
                }
                break;
            case 0x11:
                onRequest(link, new JSONObject(f.metaText()));
                break;
            default:
                break;
        }
    }

    /** A device request: query, opt or upgrade, addressed by "to" (and "sid" for a sub-device). */
    private void onRequest(Link link, JSONObject req) throws JSONException {
        String cmd = req.optString("cmd");
        JSONObject reply = new JSONObject().put("mid", req.optString("mid")).put("code", 0);
        synchronized (state) {
            String to = req.optString("to", null), sid = req.optString("sid", null);
            if (sid != null && !state.devices.containsKey(to) && state.devices.containsKey(sid)) {
                req.put("to", sid).put("sid", to);   // the SDK's sub-device forms send to = sub-device, sid = gateway
            }
            Device dev;
            try {
                dev = state.boundDevice(link.user, req.optString("to", null));
                failIf(!dev.online && !"upgrade".equals(cmd), CloudState.OFFLINE);
                reply.put("from", dev.did);
                if (req.has("sid")) {
                    reply.put("sid", req.getString("sid"));
                }
                Device target = req.has("sid") ? dev.subs.get(req.getString("sid")) : dev;
                failIf(target == null, CloudState.NO_DEVICE);
                if ("query".equals(cmd)) {
                    reply.put("as", new JSONObject(target.aids));
                } else if ("opt".equals(cmd)) {
                    JSONObject as = req.optJSONObject("as");
                    failIf(as == null || as.length() == 0, CloudState.BAD_INPUT);
                    long now = System.currentTimeMillis() / 1000;
                    for (String aid : CloudState.keys(as)) {
                        target.aids.put(aid, as.getString(aid));
                        if (target == dev) {
                            dev.history.computeIfAbsent(aid, k -> new java.util.TreeMap<>()).put(now, as.getString(aid));
                        }
                    }
                    reply.put("as", as);
                } else if ("upgrade".equals(cmd)) {
                    upgrade(dev, req.optInt("type") == 1 ? 1 : 0);
                } else {
                    throw new CloudError(CloudState.BAD_INPUT);
                }
            } catch (CloudError e) {
                link.sendJson(reply.put("code", e.code).put("msg", "error " + e.code));
                return;
            }
            link.sendJson(reply);
            if ("opt".equals(cmd)) {
                JSONObject post = new JSONObject().put("cmd", "post").put("from", dev.did).put("as", reply.get("as"));
                if (reply.has("sid")) {
                    post.put("sid", reply.get("sid"));
                }
                stub.pushToDeviceUsers(dev, post);
            }
        }
    }

    /** Checks for a new version and takes it at once; then reports progress (0x10) and at the end a pushrom notice. */
    private void upgrade(Device dev, int type) throws JSONException {
        JSONObject v = dev.version.optJSONObject(type == 1 ? "device" : "module");
        failIf(v == null || v.optString("newVer").isEmpty() || v.optString("newVer").equals(v.optString("ver")), CloudState.NO_NEW_VERSION);
        int[][] steps = {{1, 0}, {2, 50}, {3, 100}, {5, 0}, {6, 50}, {7, 100}};
        for (int i = 0; i < steps.length; i++) {
            int[] s = steps[i];
            byte[] data = CloudStub.progress(dev.did, type, s[0], s[1]);
            timer.schedule(() -> {
                synchronized (state) {
                    stub.pushToDeviceUsers(dev, 0x10, data);
                }
            }, 100L * (i + 1), TimeUnit.MILLISECONDS);
        }
        String ver = v.getString("newVer"), info = v.optString("info");
        v.put("ver", ver);
        JSONObject done = new JSONObject().put("cmd", "pushrom").put("did", dev.did).put("otaType", type).put("ver", ver)
                .put("newVer", ver).put("info", info).put("ts", System.currentTimeMillis() / 1000).put("cancel", 0);
        timer.schedule(() -> {
            synchronized (state) {
                stub.pushToDeviceUsers(dev, done);
            }
        }, 100L * (steps.length + 1), TimeUnit.MILLISECONDS);
    }

    /** Sends a frame to every open long connection of the user (all users when uid is null); returns how many. */
    int sendTo(String uid, int type, byte[] data) {
        int n = 0;
        for (Link l : links) {
            if (l.user != null && (uid == null || uid.equals(l.user.uid))) {
                if (type == 0x03) {
                    l.write(Frames.buildPlain(0x03, null));
                } else {
                    l.send(type, null, data);
                }
                n++;
            }
        }
        return n;
    }
}
