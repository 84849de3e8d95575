/*
 * Stand-in for the home-device cloud used for the example and tests: the in-memory state behind its
 * HTTP API, login server and long-connection server (users, devices, bindings, groups, validation
 * codes, share codes, offline messages). It is loaded from stubs/data/devices.json and then changed
 * only by what the SDK sends. Callers hold the lock of this object while they read or change it.
 */
package com.ralvitra.stub.cloud;

import com.ralvitra.stub.Frames;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the state in the constructor from the parsed data, loading devices before users so that
 * each user's bound list can be looked up through device(did), which throws CloudError NO_DEVICE
 * for an unknown id. The lookups user, device, boundDevice and useValcode report failures the same
 * way, through failIf. bind numbers a user's new binding by how many devices that user already
 * holds, and makes the first bound user the host. unbind hands the host role to the earliest
 * remaining user in insertion order, or to null when no user is left.
 */
final class CloudState {

    /** A failure the cloud reports as {"code": n}; the codes are those of cloudwindow.properties. */
    static final class CloudError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        CloudError(int code) {
            super("cloud error " + code);
            this.code = code;
        }
    }

    static final int BAD_LOGIN = 1001, BAD_SIGN = 1002, REGISTERED = 1003, BAD_VALCODE = 1004,
            BAD_PASSWORD = 1005, NO_DEVICE = 1006, BAD_KEY = 1007, NOT_ALLOWED = 1008, BAD_INPUT = 1009,
            NO_SHARE = 1010, NO_GROUP = 1011, NO_MESSAGE = 1012, NO_USER = 1013, NO_ROUTE = 1014,
            OFFLINE = 1015, NO_NEW_VERSION = 1016;

    static void failIf(boolean condition, int code) {
        if (condition) {
            throw new CloudError(code);
        }
    }

    static final class User {
        String uid, telephone, email, passwordMd5, nickname, sex, birthday, extend, avatarName;
        byte[] avatar;
        int platformId = 1;
        boolean subscribed = true;      // official messages (PUT /app/subscribe)
        boolean allDeviceMsgs = true;   // long connection type 0x04 / 0x05
        final List<String> apiTokens = new ArrayList<>();
        final List<JSONObject> offline = new ArrayList<>();
        final Map<Integer, Group> groups = new LinkedHashMap<>();

        JSONObject profile() throws JSONException {
            JSONObject o = new JSONObject().put("uid", uid);
            o.putOpt("telephone", telephone).putOpt("email", email).putOpt("nickname", nickname);
            return o.putOpt("sex", sex).putOpt("birthday", birthday).putOpt("extend", extend);
        }
    }

    static final class Group {
        int id;
        String name, pid;
        List<String> dids = new ArrayList<>();
    }

    static final class Binding {
        int order;
        long time = System.currentTimeMillis() / 1000;
    }

    /** A device, or a gateway's sub-device (then did is the sid and only name, model, resVer, aids count). */
    static final class Device {
        String did, name, model, firm, product, lanPin, bindKey, resVer;
        boolean online = true;
        final Map<String, String> aids = new LinkedHashMap<>();
        final Map<String, String> initialAids = new LinkedHashMap<>();
        final Map<String, Device> subs = new LinkedHashMap<>();
        JSONObject version = new JSONObject();
        JSONArray attributes = new JSONArray();
        final Map<String, TreeMap<Long, String>> history = new TreeMap<>();
        String host;
        final Map<String, Binding> users = new LinkedHashMap<>();
    }

    final Map<String, User> users = new LinkedHashMap<>();       // by uid
    final Map<String, Device> devices = new LinkedHashMap<>();   // by did
    final Map<String, String> valcodes = new HashMap<>();        // receiver -> last code sent
    final Map<String, String> shareCodes = new HashMap<>();      // share key -> did
    final Map<String, User> longTokens = new HashMap<>();        // long-connection token -> user
    final Map<String, JSONObject> messages = new LinkedHashMap<>();
    final List<JSONObject> feedback = new ArrayList<>();
    JSONObject app = new JSONObject();
    JSONArray guide = new JSONArray();
    int nextGroupId = 1;
    final long startSeconds = System.currentTimeMillis() / 1000;
    private final SecureRandom random = new SecureRandom();

    CloudState(JSONObject data) throws JSONException {
        JSONArray devs = data.optJSONArray("devices");
        for (int i = 0; devs != null && i < devs.length(); i++) {
            JSONObject d = devs.getJSONObject(i);
            Device dev = device(d, "did");
            dev.firm = d.optString("firm");
            dev.product = d.optString("product");
            dev.lanPin = d.optString("lanPin");
            dev.bindKey = d.optString("bindKey");
            JSONObject version = d.optJSONObject("version");
            dev.version = version != null ? version : dev.version;
            JSONArray attributes = d.optJSONArray("attributes");
            dev.attributes = attributes != null ? attributes : dev.attributes;
            JSONArray subs = d.optJSONArray("subDevices");
            for (int j = 0; subs != null && j < subs.length(); j++) {
                Device sub = device(subs.getJSONObject(j), "sid");
                dev.subs.put(sub.did, sub);
            }
            JSONObject history = d.optJSONObject("history");
            for (String aid : keys(history)) {
                TreeMap<Long, String> points = new TreeMap<>();
                for (String ts : keys(history.getJSONObject(aid))) {
                    points.put(Long.parseLong(ts), history.getJSONObject(aid).getString(ts));
                }
                dev.history.put(aid, points);
            }
            devices.put(dev.did, dev);
        }
        JSONArray us = data.optJSONArray("users");
        for (int i = 0; us != null && i < us.length(); i++) {
            JSONObject u = us.getJSONObject(i);
            User user = addUser(u.optString("telephone", null), u.optString("email", null),
                    Frames.md5Hex(u.getString("password")), u.optString("nickname", null), u.optInt("platformId", 1));
            JSONArray bound = u.optJSONArray("bound");
            for (int j = 0; bound != null && j < bound.length(); j++) {
                bind(user, device(bound.getString(j)));
            }
            JSONArray offline = u.optJSONArray("offline");
            for (int j = 0; offline != null && j < offline.length(); j++) {
                user.offline.add(offline.getJSONObject(j));
            }
        }
        JSONArray msgs = data.optJSONArray("officialMessages");
        for (int i = 0; msgs != null && i < msgs.length(); i++) {
            messages.put(msgs.getJSONObject(i).getString("id"), msgs.getJSONObject(i));
        }
        app = data.optJSONObject("app") != null ? data.getJSONObject("app") : app;
        guide = data.optJSONArray("guide") != null ? data.getJSONArray("guide") : guide;
    }

    private static Device device(JSONObject d, String idKey) throws JSONException {
        Device dev = new Device();
        dev.did = d.getString(idKey);
        dev.name = d.optString("name", dev.did);
        dev.model = d.optString("model");
        dev.resVer = d.optString("resVer", "1");
        for (String aid : keys(d.optJSONObject("aids"))) {
            dev.aids.put(aid, d.getJSONObject("aids").getString(aid));
        }
        dev.initialAids.putAll(dev.aids);
        return dev;
    }

    static List<String> keys(JSONObject o) {
        List<String> list = new ArrayList<>();
        for (Iterator<String> it = o == null ? null : o.keys(); it != null && it.hasNext(); ) {
            list.add(it.next());
        }
        return list;
    }

    String randomHex(int chars) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < chars) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    String newValcode(String receiver) {
        String code = String.format("%06d", random.nextInt(1000000));
        valcodes.put(receiver, code);
        return code;
    }

    /** Checks and uses up the code last sent to the receiver. */
    void useValcode(String receiver, String code) {
        failIf(receiver == null || code == null || !code.equals(valcodes.get(receiver)), BAD_VALCODE);
        valcodes.remove(receiver);
    }

    User addUser(String telephone, String email, String passwordMd5, String nickname, int platformId) {
        User user = new User();
        user.telephone = telephone;
        user.email = email;
        user.passwordMd5 = passwordMd5;
        user.nickname = nickname;
        user.platformId = platformId;
        user.uid = Frames.md5Hex("uid:" + (telephone != null ? telephone : email));
        users.put(user.uid, user);
        return user;
    }

    /** The user whose telephone, email or uid is the given text; null if none. */
    User findUser(String account) {
        for (User u : users.values()) {
            if (account != null && (account.equals(u.telephone) || account.equals(u.email) || account.equals(u.uid))) {
                return u;
            }
        }
        return null;
    }

    User user(String account) {
        User u = findUser(account);
        failIf(u == null, NO_USER);
        return u;
    }

    Device device(String did) {
        Device d = did == null ? null : devices.get(did);
        failIf(d == null, NO_DEVICE);
        return d;
    }

    /** A device the user is bound to. */
    Device boundDevice(User user, String did) {
        Device d = device(did);
        failIf(!d.users.containsKey(user.uid), NOT_ALLOWED);
        return d;
    }

    /** Binds the user (the first becomes the host); true when it was not bound before. */
    boolean bind(User user, Device dev) {
        if (dev.users.containsKey(user.uid)) {
            return false;
        }
        Binding b = new Binding();
        for (Device d : devices.values()) {
            b.order += d.users.containsKey(user.uid) ? 1 : 0;
        }
        dev.users.put(user.uid, b);
        if (dev.host == null) {
            dev.host = user.uid;
        }
        return true;
    }

    void unbind(String uid, Device dev) {
        dev.users.remove(uid);
        if (uid.equals(dev.host)) {
            dev.host = dev.users.isEmpty() ? null : dev.users.keySet().iterator().next();
        }
    }

    List<Device> devicesOf(User user) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.users.containsKey(user.uid)) {
                list.add(d);
            }
        }
        list.sort((a, b) -> Integer.compare(a.users.get(user.uid).order, b.users.get(user.uid).order));
        return list;
    }

    /** {"cmd":"notify","did","type","nick"}: what bind, unbind, transfer and reset tell the other users. */
    static JSONObject notify(String did, String type, User actor) throws JSONException {
        return new JSONObject().put("cmd", "notify").put("did", did).put("type", type)
                .put("nick", actor.nickname != null ? actor.nickname : actor.uid);
    }
}
