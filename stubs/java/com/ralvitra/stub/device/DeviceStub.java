/*
 * Stand-in for a real home device on the LAN, written from the SDK's callers: it answers the UDP
 * discovery probes (binary on 7680, JSON on 7682), serves the LAN link on TCP 7681 (binary AA BB
 * frames or JSON lines, see LanLink), and takes Wi-Fi provisioning from the EasyLink stand-in
 * (UDP 7684) or from DeviceAdder's length-coded broadcast channel (UDP 7683), answering "addOK".
 * It only ever sends to 127.0.0.1. Run it in a test's JVM with start(...) or as its own process
 * with main() (settings from system properties, see main).
 */
package com.ralvitra.stub.device;

import com.ralvitra.stub.Frames;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;

import org.json.JSONObject;

public final class DeviceStub {

    /** The device's identity and ports; defaults are the first device of stubs/data/devices.json. */
    public static final class Config {
        public String id = "dev00000001";
        public String model = "20120230301";
        public String lanPin = "lanpin0123456789";                  // 16 chars; LAN key = lanPin + lanPin
        public String bindKey = "bindkey0123456789abcdefghijklmno"; // 32 chars
        public Map<String, String> aids;
        public boolean provisioning = false;                         // false = working mode
        public String host = "127.0.0.1";                            // TCP 7681 and UDP replies bind here
        public int binaryPort = 7680, lanPort = 7681, jsonPort = 7682, broadcastPort = 7683, easyLinkPort = 7684;
        public volatile int writeChunk = 0;                          // > 0: LAN frames go out in pieces this long, 10 ms apart

        public Config() {
            aids = new LinkedHashMap<>();
            aids.put("1", "off");
            aids.put("2", "20");
        }

        /** Device number index (0-based) of dataDir/devices.json, other settings at their defaults. */
        public static Config fromData(String dataDir, int index) {
            try {
                JSONObject root = new JSONObject(new String(
                        Files.readAllBytes(Paths.get(dataDir, "devices.json")), StandardCharsets.UTF_8));
                JSONObject d = root.getJSONArray("devices").getJSONObject(index);
                Config c = new Config();
                c.id = d.getString("did");
                c.model = d.getString("model");
                c.lanPin = d.getString("lanPin");
                c.bindKey = d.getString("bindKey");
                c.aids = toMap(d.optJSONObject("aids"));
                return c;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (Exception e) {
                throw new IllegalArgumentException("devices.json: " + e.getMessage(), e);
            }
        }
    }

    private static final InetAddress LOOPBACK = loopback();

    final Config cfg;
    private final Map<String, String> aids;
    private volatile boolean provisioning;
    volatile boolean stopped;
    private final List<AutoCloseable> closeables = new CopyOnWriteArrayList<>();
    final List<LanLink> links = new CopyOnWriteArrayList<>();
    private DatagramSocket replySocket;
    private final Broadcast broadcast = new Broadcast();

    private DeviceStub(Config cfg) {
        this.cfg = cfg;
        this.aids = new LinkedHashMap<>(cfg.aids);
        this.provisioning = cfg.provisioning;
    }

    /** Starts the default device (the first of devices.json) in working mode. */
    public static DeviceStub start() {
        return start(new Config());
    }

    /** Starts all listeners; throws UncheckedIOException when a port cannot be bound. */
    public static DeviceStub start(Config cfg) {
        DeviceStub d = new DeviceStub(cfg);
        try {
            InetAddress host = InetAddress.getByName(cfg.host);
            d.replySocket = d.track(udp(new InetSocketAddress(host, 0)));
            d.loop("binary-probe", d.track(udp(new InetSocketAddress(cfg.binaryPort))), d::onBinaryProbe);
            d.loop("json-probe", d.track(udp(new InetSocketAddress(cfg.jsonPort))), d::onJsonProbe);
            d.loop("easylink", d.track(udp(new InetSocketAddress(cfg.easyLinkPort))), d::onEasyLink);
            d.loop("broadcast", d.track(udp(new InetSocketAddress(cfg.broadcastPort))), d::onBroadcast);
            ServerSocket server = d.track(new ServerSocket());
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(host, cfg.lanPort), 10);
            daemon("device-lan-accept", () -> d.acceptLoop(server));
        } catch (IOException e) {
            d.stop();
            throw new UncheckedIOException("device stand-in: " + e.getMessage(), e);
        }
        log("started " + cfg.id + " on " + cfg.host + (d.provisioning ? " (provisioning)" : " (working)"));
        return d;
    }

    /** Closes every socket and LAN link; safe to call twice. */
    public void stop() {
        stopped = true;
        for (AutoCloseable c : closeables) {
            closeQuietly(c);
        }
        closeables.clear();
        for (LanLink l : links) {
            l.close();
        }
    }

    public boolean isProvisioning() {
        return provisioning;
    }

    public void setProvisioning(boolean on) {
        provisioning = on;
        if (on) {
            broadcast.reset();
        }
    }

    public String id() {
        return cfg.id;
    }

    /** A copy of the current aid values. */
    public synchronized Map<String, String> aids() {
        return new LinkedHashMap<>(aids);
    }

    public synchronized String aid(String aid) {
        return aids.get(aid);
    }

    /** Changes an aid as the device itself would and reports it to the connected LAN links. */
    public void setAid(String aid, String value) {
        Map<String, String> change = new LinkedHashMap<>();
        change.put(aid, value);
        apply(change);
        post(change);
    }

    synchronized void apply(Map<String, String> change) {
        aids.putAll(change);
    }

    /** Sends {"cmd":"post","from":id,"as":{...}} on every LAN link. */
    void post(Map<String, String> change) {
        JSONObject msg = new JSONObject();
        try {
            msg.put("cmd", "post").put("from", cfg.id).put("as", new JSONObject(change));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (LanLink l : links) {
            l.send(msg);
        }
    }

    // ---- discovery ----

    private void onBinaryProbe(DatagramPacket p) throws IOException {
        byte[] b = p.getData();
        int len = p.getLength();
        if (len < 12 || (b[0] & 0xFF) != 0xAA || (b[1] & 0xFF) != 0xBB || b[2] != 0x06) {
            return;
        }
        int kw = b[7] & 0xFF;
        if (8 + kw + 4 > len) {
            return;
        }
        int at = 8 + kw;
        long ts = ((b[at] & 0xFFL) << 24) | ((b[at + 1] & 0xFF) << 16) | ((b[at + 2] & 0xFF) << 8) | (b[at + 3] & 0xFF);
        ByteArrayOutputStream pl = new ByteArrayOutputStream();
        byte[] id = cfg.id.getBytes(StandardCharsets.UTF_8);
        byte[] model = cfg.model.getBytes(StandardCharsets.UTF_8);
        pl.write(id.length);
        pl.write(id, 0, id.length);
        pl.write(model.length);
        pl.write(model, 0, model.length);
        pl.write(1); // proto: binary
        pl.write(1); // ctrl: LAN control allowed
        if (provisioning) {
            // The SDK turns these bytes into hex and binds with them as the pin, next to the probe's
            // timestamp, unchanged: so they are what CryptoPacketUtil.encryptToText would give.
            byte[] pin = bindPin(cfg.bindKey, Long.toString(ts));
            pl.write(1);
            pl.write(pin.length);
            pl.write(pin, 0, pin.length);
        } else {
            pl.write(0);
        }
        byte[] payload = pl.toByteArray();
        int ck = 0;
        for (byte x : payload) {
            ck += x & 0xFF;
        }
        byte[] out = new byte[7 + payload.length];
        out[0] = (byte) 0xAA;
        out[1] = (byte) 0xBB;
        out[2] = 0x0B;
        out[3] = (byte) payload.length;
        out[4] = (byte) ck;
        System.arraycopy(payload, 0, out, 7, payload.length);
        reply(p, out);
    }

    private void onJsonProbe(DatagramPacket p) throws Exception {
        JSONObject probe = new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
        if (!provisioning && "getLanDev".equals(probe.optString("cmd"))) {
            String answer = new JSONObject().put("cmd", "lanDevInfo").put("did", cfg.id).toString();
            reply(p, answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void reply(DatagramPacket to, byte[] data) throws IOException {
        if (!LOOPBACK.equals(to.getAddress())) {
            log("not answering " + to.getAddress() + ": replies go to 127.0.0.1 only");
            return;
        }
        replySocket.send(new DatagramPacket(data, data.length, to.getAddress(), to.getPort()));
    }

    /** AES-CBC/PKCS5 of the timestamp text with bindKey[16..32] as key and IV, as encryptToText does. */
    static byte[] bindPin(String bindKey, String ts) {
        String half = bindKey.substring(16, 32);
        byte[] pin = Frames.aes(Cipher.ENCRYPT_MODE, ts.getBytes(StandardCharsets.US_ASCII), half + half);
        if (pin == null) {
            throw new IllegalStateException("bindKey must be 32 characters");
        }
        return pin;
    }

    // ---- provisioning ----

    /** The EasyLink stand-in's {"ssid","key","extra","ftcPort"}: answer addOK on its FTC server. */
    private void onEasyLink(DatagramPacket p) throws Exception {
        if (!provisioning) {
            return;
        }
        JSONObject s = new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
        log("EasyLink settings: ssid=" + s.optString("ssid") + " ftcPort=" + s.optInt("ftcPort"));
        sendAddOk(s.getInt("ftcPort"), false);
    }

    private void onBroadcast(DatagramPacket p) throws Exception {
        if (!provisioning) {
            return;
        }
        int[] frame = broadcast.take(p.getLength());
        if (frame == null) {
            return;
        }
        String ip = frame[0] + "." + frame[1] + "." + frame[2] + "." + frame[3];
        int port = frame[4] << 8 | frame[5];
        byte[] text = new byte[frame.length - 7];
        for (int i = 0; i < text.length; i++) {
            text[i] = (byte) frame[6 + i];
        }
        String[] pwSsid = new String(text, StandardCharsets.UTF_8).split("\0", 2);
        log("broadcast settings: ip=" + ip + " port=" + port + " ssid=" + (pwSsid.length > 1 ? pwSsid[1] : "?"));
        if (!"127.0.0.1".equals(ip)) {
            log("phone address " + ip + " replaced by 127.0.0.1");
        }
        sendAddOk(port, true);
    }

    /** Connects to 127.0.0.1:port, sends the addOK line, optionally reads addOver; leaves provisioning on success. */
    private synchronized void sendAddOk(int port, boolean readAddOver) {
        if (!provisioning) {
            return; // already answered
        }
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(LOOPBACK, port), 3000);
            s.setSoTimeout(5000);
            String line = new JSONObject().put("cmd", "addOK").put("did", cfg.id).put("type", cfg.model)
                    .put("pin", cfg.bindKey).toString() + "\n";
            OutputStream out = s.getOutputStream();
            out.write(line.getBytes(StandardCharsets.UTF_8));
            out.flush();
            provisioning = false;
            log("addOK sent to port " + port + "; now working");
            if (readAddOver) {
                InputStream in = s.getInputStream();
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                int c;
                while ((c = in.read()) >= 0) {
                    got.write(c);
                    if (c == '}') {
                        break;
                    }
                }
                log("reply: " + got.toString(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("addOK to port " + port + " failed: " + e);
        }
    }

    /**
     * Rebuilds DeviceAdder's broadcast frame from datagram lengths: empty datagrams start a round,
     * then triples (L0 = seq [+64 when v > 128], L1 = v [+128 when v < 128], L2 = check).
     */
    static final class Broadcast {
        private final List<Integer> window = new ArrayList<>();
        private Integer[] values = new Integer[65];

        synchronized void reset() {
            window.clear();
            values = new Integer[65];
        }

        /** Takes one datagram length; returns the whole frame once it is complete and its XOR checks. */
        synchronized int[] take(int len) {
            if (len == 0) {
                window.clear();
                return null;
            }
            window.add(len);
            if (window.size() < 3) {
                return null;
            }
            int l0 = window.get(0), l1 = window.get(1), l2 = window.get(2);
            if (l0 < 1 || l0 > 128 || l1 < 128 || l2 != (((l1 ^ l0) & 0x7F) | 0x80)) {
                window.remove(0); // out of step: slide by one
                return null;
            }
            window.clear();
            int seq = l0 > 64 ? l0 - 64 : l0;
            int v = l0 > 64 ? l1 : l1 - 128; // a v of 128 reads as 0 (resolved below where it can be)
            values[seq] = v;
            if (values[1] == null) {
                return null;
            }
            int n = values[1];
            if (n < 8 || n > 63) {
                return null;
            }
            int[] frame = new int[n];
            for (int k = 0; k < n; k++) {
                if (values[k + 2] == null) {
                    return null;
                }
                frame[k] = values[k + 2];
            }
            // A 0 read may have been 128: the port's high byte never is 0 (ports from 10000), and
            // one more 128 (the port's low byte or the XOR itself) shows in bit 7 of the XOR.
            if (frame[4] == 0) {
                frame[4] = 128;
            }
            int xor = 0;
            for (int k = 0; k < n - 1; k++) {
                xor ^= frame[k];
            }
            if ((xor ^ frame[n - 1]) == 128 && frame[n - 1] == 0) {
                frame[n - 1] = 128;
            } else if ((xor ^ frame[n - 1]) == 128 && frame[5] == 0) {
                frame[5] = 128;
                xor ^= 128;
            }
            if (xor != frame[n - 1]) {
                values = new Integer[65];
                return null;
            }
            values = new Integer[65];
            return frame;
        }
    }

    // ---- plumbing ----

    private void acceptLoop(ServerSocket server) {
        while (!stopped) {
            try {
                Socket s = server.accept();
                LanLink link = new LanLink(this, s);
                links.add(link);
                daemon("device-lan-link", link);
            } catch (IOException e) {
                if (!stopped) {
                    log("accept: " + e);
                }
                return;
            }
        }
    }

    interface Handler {
        void handle(DatagramPacket p) throws Exception;
    }

    private void loop(String name, DatagramSocket socket, Handler handler) {
        daemon("device-" + name, () -> {
            byte[] buf = new byte[2048];
            while (!stopped) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(p);
                } catch (IOException e) {
                    return;
                }
                try {
                    handler.handle(p);
                } catch (Exception e) {
                    log(name + ": " + e);
                }
            }
        });
    }

    private static DatagramSocket udp(InetSocketAddress at) throws IOException {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(at);
        return s;
    }

    private <T extends AutoCloseable> T track(T c) {
        closeables.add(c);
        return c;
    }

    static void closeQuietly(AutoCloseable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Exception ignored) {
        }
    }

    static Thread daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    static void log(String text) {
        if (!Boolean.getBoolean("device.quiet")) {
            System.out.println("[device] " + text);
        }
    }

    static Map<String, String> toMap(JSONObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        if (o != null) {
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, o.optString(k));
            }
        }
        return m;
    }

    private static InetAddress loopback() {
        try {
            return InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs until killed. System properties: device.data (dir of devices.json) + device.index pick
     * the identity; device.id, device.model, device.lanPin, device.bindKey, device.aids (JSON
     * object) override it; device.mode (working|provisioning), device.host, device.port.binary,
     * .lan, .json, .broadcast, .easylink; device.quiet=true silences the log.
     */
    public static void main(String[] args) throws Exception {
        String data = System.getProperty("device.data");
        Config c = data != null ? Config.fromData(data, Integer.getInteger("device.index", 0)) : new Config();
        c.id = System.getProperty("device.id", c.id);
        c.model = System.getProperty("device.model", c.model);
        c.lanPin = System.getProperty("device.lanPin", c.lanPin);
        c.bindKey = System.getProperty("device.bindKey", c.bindKey);
        if (System.getProperty("device.aids") != null) {
            c.aids = toMap(new JSONObject(System.getProperty("device.aids")));
        }
        c.provisioning = "provisioning".equals(System.getProperty("device.mode", "working"));
        c.host = System.getProperty("device.host", c.host);
        c.binaryPort = Integer.getInteger("device.port.binary", c.binaryPort);
        c.lanPort = Integer.getInteger("device.port.lan", c.lanPort);
        c.jsonPort = Integer.getInteger("device.port.json", c.jsonPort);
        c.broadcastPort = Integer.getInteger("device.port.broadcast", c.broadcastPort);
        c.easyLinkPort = Integer.getInteger("device.port.easylink", c.easyLinkPort);
        DeviceStub d = start(c);
        Runtime.getRuntime().addShutdownHook(new Thread(d::stop));
        Thread.currentThread().join();
    }
}
