/*
 * Stand-in for the home-device cloud used for the example and tests: starts its HTTP API, login
 * server and long-connection server on 127.0.0.1, and offers the calls a test or a run uses to make
 * it push events and to look at what the SDK changed. Run it as its own process with main(), or
 * in the test's JVM with start(...).
 */
package com.ralvitra.stub.cloud;

import com.ralvitra.stub.cloud.CloudState.Device;
import com.ralvitra.stub.cloud.CloudState.User;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudStub {

    final CloudState state;
    final String dataDir;
    private final ScheduledExecutorService timer;
    private final ExecutorService httpThreads;
    private HttpServer http;
    private CloudTcp tcp;
    private boolean stopped;

    private CloudStub(String dataDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        this.state = new CloudState(new JSONObject(
                new String(Files.readAllBytes(Paths.get(dataDir, "devices.json")), StandardCharsets.UTF_8)));
        timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "cloud-timer"));
        httpThreads = Executors.newCachedThreadPool(r -> daemon(r, "cloud-http"));
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** Starts all three servers on 127.0.0.1 (port 0 = any free port) with the data of dataDir (stubs/data). */
    public static CloudStub start(String dataDir, int httpPort, int loginPort, int longPort) {
        // Without it every POST and PUT (the SDK sends Expect: 100-continue) waits ~40 ms for a delayed ACK.
        System.getProperties().putIfAbsent("sun.net.httpserver.nodelay", "true");
        try {
            CloudStub stub = new CloudStub(dataDir);
            try {
                stub.tcp = new CloudTcp(stub, loginPort, longPort, stub.timer);
                stub.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
                stub.http.createContext("/", new CloudHttp(stub));
                stub.http.setExecutor(stub.httpThreads);
                stub.http.start();
            } catch (IOException | RuntimeException e) {
                stub.stop();
                throw e;
            }
            return stub;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cloud stand-in did not start: " + e, e);
        }
    }

    /** Closes every socket and thread; safe to call more than once. */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        if (http != null) {
            http.stop(0);
        }
        if (tcp != null) {
            tcp.stop();
        }
        httpThreads.shutdownNow();
        timer.shutdownNow();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int loginPort() {
        return tcp.loginPort();
    }

    public int longPort() {
        return tcp.longPort();
    }

    /** For RalvitraSDK.setServerAddress(nlsAddress(), baseUrl()): the SDK appends /v1.0 and /v2.0. */
    public String baseUrl() {
        return "http://127.0.0.1:" + httpPort();
    }

    public String nlsAddress() {
        return "127.0.0.1:" + loginPort();
    }

    // ---------------------------------------------------------------- pushes

    /**
     * Sends the JSON as a type 0x11 push to the long connections of the user (uid, telephone or
     * email; null = every connected user). A named user with no long connection gets it as an
     * offline message instead. Returns the number of connections it was sent to.
     */
    public int pushJson(String user, String json) {
        try {
            JSONObject o = new JSONObject(json);
            synchronized (state) {
                if (user == null) {
                    return tcp.sendTo(null, 0x11, bytes(o));
                }
                return deliver(state.user(user), o);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Type 0x03 (kicked off) to the user's long connections (null = all); returns how many. */
    public int kickOff(String user) {
        synchronized (state) {
            return tcp.sendTo(user == null ? null : state.user(user).uid, 0x03, null);
        }
    }

    /** Type 0x10 upgrade progress (upgType 0 module, 1 device; status 1..8) to the user (null = all); returns how many. */
    public int pushProgress(String user, String did, int upgType, int status, int progress) {
        synchronized (state) {
            return tcp.sendTo(user == null ? null : state.user(user).uid, 0x10, progress(did, upgType, status, progress));
        }
    }

    /** The 0x10 data: [idLen][did][upgType][status][progress]. */
    static byte[] progress(String did, int upgType, int status, int progress) {
        byte[] id = did.getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[id.length + 4];
        data[0] = (byte) id.length;
        System.arraycopy(id, 0, data, 1, id.length);
        data[id.length + 1] = (byte) upgType;
        data[id.length + 2] = (byte) status;
        data[id.length + 3] = (byte) progress;
        return data;
    }

    /** Marks a device on- or offline and pushes {"cmd":"online"|"offline","did"} to its connected users. */
    public void setDeviceOnline(String did, boolean online) {
        synchronized (state) {
            Device dev = state.device(did);
            dev.online = online;
            try {
                pushToDeviceUsers(dev, new JSONObject().put("cmd", online ? "online" : "offline").put("did", did));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Adds a message to the user's offline messages (POST /app/offMsgs), e.g. {"cmd":"alarm",...}. */
    public void queueOffline(String user, String json) {
        synchronized (state) {
            try {
                state.user(user).offline.add(new JSONObject(json));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    // ---------------------------------------------------------------- state a test can look at

    /** The validation code last "sent" to this telephone or email by sendValcode (null if none). */
    public String lastValcode(String receiver) {
        synchronized (state) {
            return state.valcodes.get(receiver);
        }
    }

    /** The 32-character uid of the account (telephone, email or uid); null if unknown. */
    public String uidOf(String account) {
        synchronized (state) {
            User u = state.findUser(account);
            return u == null ? null : u.uid;
        }
    }

    public boolean isConnected(String account) {
        synchronized (state) {
            String uid = uidOf(account);
            return tcp.links.stream().anyMatch(l -> l.user != null && l.user.uid.equals(uid));
        }
    }

    /** False after the SDK sent type 0x05 (unsubscribe all device messages), true after 0x04 and at start. */
    public boolean isSubscribedToDevices(String account) {
        synchronized (state) {
            return state.user(account).allDeviceMsgs;
        }
    }

    /** The devices bound to the account, host's or not, in the user's order. */
    public List<String> boundDevices(String account) {
        synchronized (state) {
            List<String> dids = new ArrayList<>();
            for (Device d : state.devicesOf(state.user(account))) {
                dids.add(d.did);
            }
            return dids;
        }
    }

    /** The current value of an aid of a device (did), or of a gateway's sub-device (did = sid, gateway given). */
    public String deviceValue(String gateway, String did, String aid) {
        synchronized (state) {
            Device dev = state.device(gateway != null ? gateway : did);
            return (gateway != null ? dev.subs.get(did) : dev).aids.get(aid);
        }
    }

    /** Every feedback received, each as the JSON body sent plus "path". */
    public List<String> feedback() {
        synchronized (state) {
            List<String> list = new ArrayList<>();
            state.feedback.forEach(f -> list.add(f.toString()));
            return list;
        }
    }

    /** The avatar image last uploaded by the account (decoded from base64), or null. */
    public byte[] avatar(String account) {
        synchronized (state) {
            return state.user(account).avatar;
        }
    }

    // ---------------------------------------------------------------- used by the servers (state lock held)

    /** Live push when the user has a long connection, otherwise kept as an offline message. */
    int deliver(User user, JSONObject json) {
        int n = tcp.sendTo(user.uid, 0x11, bytes(json));
        if (n == 0) {
            user.offline.add(json);
        }
        return n;
    }

    /** A device report or notice, live to every bound user that is connected. */
    void pushToDeviceUsers(Device dev, JSONObject json) {
        pushToDeviceUsers(dev, 0x11, bytes(json));
    }

    void pushToDeviceUsers(Device dev, int type, byte[] data) {
        for (String uid : dev.users.keySet()) {
            tcp.sendTo(uid, type, data);
        }
    }

    private static byte[] bytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Own process: ports from -Dcloud.http.port (8080), cloud.login.port (6779), cloud.long.port (6780), data from cloud.data. */
    public static void main(String[] args) throws InterruptedException {
        CloudStub stub = start(System.getProperty("cloud.data", "stubs/data"),
                Integer.getInteger("cloud.http.port", 8080), Integer.getInteger("cloud.login.port", 6779),
                Integer.getInteger("cloud.long.port", 6780));
        Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
        System.out.println("cloud stand-in: http " + stub.baseUrl() + "  login " + stub.nlsAddress()
                + "  long 127.0.0.1:" + stub.longPort() + "  push: POST " + stub.baseUrl() + "/stub/push");
        System.out.flush();
        Thread.currentThread().join();
    }
}
