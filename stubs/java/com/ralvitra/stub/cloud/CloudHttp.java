/*
 * Stand-in for the home-device cloud used for the example and tests: its HTTP API (the /v2.0 and
 * /v1.0 endpoints the SDK calls, see shared/protocol.md part A), plus /stub/push and /stub/valcode
 * for a run that has the stand-in in another process. Replies are computed from CloudState.
 */
package com.ralvitra.stub.cloud;

import static com.ralvitra.stub.cloud.CloudState.failIf;

import com.ralvitra.stub.Frames;
import com.ralvitra.stub.cloud.CloudState.CloudError;
import com.ralvitra.stub.cloud.CloudState.Device;
import com.ralvitra.stub.cloud.CloudState.Group;
import com.ralvitra.stub.cloud.CloudState.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CloudHttp implements HttpHandler {

    private static final String JSON = "application/json;charset=utf-8";

    /** What the handler reads of one request. */
    private static final class Req {
        String method;
        String[] path;
        HttpExchange ex;
        JSONObject body;
        String token;     // the API token that signed it
        String[] args;    // the * parts of the matched route

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null || v.isEmpty() ? null : v;
        }
    }

    private static final class Reply {
        int status = 200;
        String type = JSON;
        String fileName;
        byte[] bytes;
    }

    private final CloudStub stub;
    private final CloudState state;
    private final File data;
    private final Map<String, byte[]> zips = new HashMap<>();

    CloudHttp(CloudStub stub) {
        this.stub = stub;
        this.state = stub.state;
        this.data = new File(stub.dataDir);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+");
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            try {
                r.body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
                Object out;
                synchronized (state) {
                    out = route(r);
                }
                reply = out instanceof Reply ? (Reply) out : json((JSONObject) out);
            } catch (CloudError e) {
                reply = json(new JSONObject().put("code", e.code));
                reply.status = e.code == CloudState.NO_ROUTE ? 404 : 200;
            } catch (JSONException | NumberFormatException e) {
                reply = json(new JSONObject().put("code", CloudState.BAD_INPUT));
            }
        } catch (JSONException | IOException | RuntimeException e) {
            reply = new Reply();
            reply.status = 500;
            reply.type = "text/plain";
            reply.bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.fileName != null) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + reply.fileName);
        }
        ex.sendResponseHeaders(reply.status, reply.bytes.length);
        ex.getResponseBody().write(reply.bytes);
        ex.close();
    }

    /** True when "METHOD /a/b/*" fits the request; the * parts go to r.args. */
    private static boolean is(Req r, String route) {
        String[] mp = route.split(" ");
        String[] parts = mp[1].substring(1).split("/");
        if (!mp[0].equals(r.method) || parts.length != r.path.length) {
            return false;
        }
        String[] args = new String[parts.length];
        int n = 0;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].equals("*")) {
                args[n++] = r.path[i];
            } else if (!parts[i].equals(r.path[i])) {
                return false;
            }
        }
        r.args = Arrays.copyOf(args, n);
        return true;
    }

    /** A JSONObject ({"code":0,...}) or a file Reply. */
    private Object route(Req r) throws JSONException, IOException {
        // ---- unsigned (U)
        if (is(r, "GET /v2.0/app/error/*/*/file")) {
            return file(Files.readAllBytes(new File(data, "cloudwindow.properties").toPath()),
                    "application/octet-stream", "cloudwindow_" + safe(r.args[1]) + ".properties");
        }
        if (is(r, "GET /v2.0/app/catalog/*/zip/md5")) {
            return ok().put("md5", Frames.md5Hex(catalogZip(r.args[0])));
        }
        if (is(r, "GET /v2.0/app/catalog/*/zip")) {
            return file(catalogZip(r.args[0]), "application/zip", r.args[0] + ".zip");
        }
        if (is(r, "GET /v2.0/app/startpage/*")) {
            return file(picture(), "image/png", safe(r.args[0]) + ".png");
        }
        if (is(r, "GET /v2.0/app/version/*/android")) {
            return copy(state.app, ok());
        }
        if (is(r, "POST /v2.0/*/user/regist")) {
            return register(r);
        }
        if (is(r, "POST /v2.0/*/valCode/send")) {
            String receiver = receiver(r.body);
            int flag = r.body.optInt("flag");
            failIf(flag == 1 && state.findUser(receiver) != null, CloudState.REGISTERED);
            if (flag == 2) {
                state.user(receiver);
            }
            System.out.println("[cloud stand-in] validation code " + state.newValcode(receiver) + " -> " + receiver);
            return ok();
        }
        // ---- signed, but also taken from a user not logged in (no uid header)
        if (is(r, "GET /v2.0/*/user/valid/*/*")) {
            meOrNobody(r);
            User u = state.findUser(r.args[2]);
            boolean taken = u != null && r.args[2].equals("email".equals(r.args[1]) ? u.email : u.telephone);
            failIf(taken, CloudState.REGISTERED);
            return ok();
        }
        if (is(r, "POST /v2.0/*/user/password/reset")) {
            meOrNobody(r);
            String name = receiver(r.body);
            User u = state.user(name);
            state.useValcode(name, r.body.optString("valCode", null));
            u.passwordMd5 = need(r.body, "newPassword");
            return ok();
        }
        if (is(r, "GET /v2.0/app/catalog/*") || is(r, "GET /v2.0/app/catalog/*/2")) {
            meOrNobody(r);
            JSONArray pages = new JSONArray(state.guide.toString());
            for (int i = 0; i < pages.length(); i++) {
                JSONObject p = pages.getJSONObject(i);
                if (p.has("image") && !p.getString("image").startsWith("http")) {
                    p.put("image", stub.baseUrl() + "/v2.0/app/image/" + p.getString("image"));
                }
            }
            return ok().put("data", pages);
        }
        if (is(r, "GET /v2.0/app/image/*")) {
            meOrNobody(r);
            // The same picture.png comes back whatever image name is asked for, and that name only
            // sets the attachment's file name. The real cloud serves the image the path names.
            return file(picture(), "image/png", safe(r.args[0]));
        }
        if (is(r, "POST /v2.0/app/feedback/*") || is(r, "POST /v2.0/app/device/feedback/*")) {
            User u = meOrNobody(r);
            need(r.body, "content");
            state.feedback.add(copy(r.body, new JSONObject()).put("path", r.ex.getRequestURI().getPath())
                    .put("uid", u == null ? "" : u.uid));
            return ok();
        }
        if (is(r, "GET /v2.0/app/message/*")) {
            meOrNobody(r);
            JSONObject m = state.messages.get(r.args[0]);
            failIf(m == null, CloudState.NO_MESSAGE);
            return ok().put("title", m.optString("title")).put("content", m.optString("content")).put("time", m.optString("time"));
        }
        // ---- stand-in controls, for a run that has the cloud in another process
        if (is(r, "POST /stub/push")) {
            return ok().put("sent", push(r.body));
        }
        if (is(r, "GET /stub/valcode/*")) {
            String code = state.valcodes.get(r.args[0]);
            failIf(code == null, CloudState.BAD_VALCODE);
            return ok().put("valCode", code);
        }
        // ---- signed (S): everything below needs a logged-in user
        failIf(r.path.length < 2 || !(r.path[0].equals("v2.0") || r.path[0].equals("v1.0")), CloudState.NO_ROUTE);
        User me = me(r);
        if (is(r, "GET /v2.0/*/user/logout")) {
            me.apiTokens.remove(r.token);
            return ok();
        }
        if (is(r, "GET /v2.0/*/user")) {
            return copy(me.profile(), ok());
        }
        if (is(r, "PUT /v2.0/*/user")) {
            me.nickname = r.body.optString("nickname", me.nickname);
            me.sex = r.body.optString("sex", me.sex);
            me.birthday = r.body.optString("birthday", me.birthday);
            me.extend = r.body.optString("extend", me.extend);
            return ok();
        }
        if (is(r, "PUT /v2.0/*/user/password")) {
            failIf(!me.passwordMd5.equals(r.body.optString("password")), CloudState.BAD_PASSWORD);
            me.passwordMd5 = need(r.body, "newPassword");
            return ok();
        }
        if (is(r, "PUT /v2.0/*/user/telephone") || is(r, "PUT /v2.0/*/user/email")) {
            boolean tel = r.path[3].equals("telephone");
            String value = need(r.body, tel ? "telephone" : "email");
            User other = state.findUser(value);
            failIf(other != null && other != me, CloudState.REGISTERED);
            state.useValcode(value, r.body.optString("valCode", null));
            if (tel) {
                me.telephone = value;
            } else {
                me.email = value;
            }
            return ok();
        }
        if (is(r, "PUT /v2.0/*/user/avatar")) {
            try {
                me.avatar = Base64.getMimeDecoder().decode(need(r.body, "base64"));
            } catch (IllegalArgumentException e) {
                throw new CloudError(CloudState.BAD_INPUT);
            }
            me.avatarName = r.body.optString("filename", "avatar.jpg");
            return ok();
        }
        if (is(r, "GET /v2.0/app/devices")) {
            return deviceList(me);
        }
        if (is(r, "GET /v2.0/app/device/desc/*")) {
            for (Device d : state.devices.values()) {
                if (d.model.equals(r.args[0]) || d.did.equals(r.args[0])) {
                    return ok().put("data", d.attributes);
                }
            }
            throw new CloudError(CloudState.NO_DEVICE);
        }
        if (is(r, "GET /v2.0/app/devices/version")) {
            JSONArray list = new JSONArray();
            for (Device d : state.devicesOf(me)) {
                JSONObject module = version(d, "module", 0);
                list.put(module.put("devs", new JSONArray().put(version(d, "device", 1))));
            }
            return ok().put("data", list);
        }
        if (is(r, "GET /v2.0/app/device/version/*")) {
            Device d = state.boundDevice(me, r.args[0]);
            return ok().put("device", version(d, "device", 1)).put("module", version(d, "module", 0));
        }
        if (is(r, "POST /v2.0/app/bind/*")) {
            Device d = state.device(r.args[0]);
            failIf(!pinMatches(d, r.body.optString("pin", null), r.body.optString("timestamp", null)), CloudState.BAD_KEY);
            return bind(me, d);
        }
        if (is(r, "GET /v2.0/app/bind/*")) {
            String did = state.shareCodes.get(r.args[0]);
            failIf(did == null, CloudState.NO_SHARE);
            return bind(me, state.device(did));
        }
        if (is(r, "GET /v2.0/app/share/*")) {
            Device d = state.boundDevice(me, r.args[0]);
            String sk = state.randomHex(16);
            state.shareCodes.put(sk, d.did);
            return ok().put("sk", sk);
        }
        if (is(r, "POST /v2.0/app/unbind/*")) {
            return unbind(me, state.boundDevice(me, r.args[0]), r.body);
        }
        if (is(r, "POST /v2.0/app/unbind/*/*")) {
            return unbindPair(me, r.args[0], r.args[1]);
        }
        if (is(r, "POST /v2.0/app/device/sort")) {
            List<String> dids = CloudState.keys(r.body);
            for (String did : dids) {
                state.boundDevice(me, did);
                r.body.getInt(did);
            }
            for (String did : dids) {
                state.device(did).users.get(me.uid).order = r.body.getInt(did);
            }
            return ok();
        }
        if (is(r, "PUT /v2.0/app/device/*")) {
            Device d = state.boundDevice(me, r.args[0]);
            Device target = r.body.has("sid") ? d.subs.get(r.body.getString("sid")) : d;
            failIf(target == null, CloudState.NO_DEVICE);
            target.name = need(r.body, "name");
            return ok();
        }
        if (is(r, "POST /v2.0/app/reset/*")) {
            Device d = state.boundDevice(me, r.args[0]);
            failIf(!pinMatches(d, r.body.optString("pin", null), r.body.optString("timestamp", null)), CloudState.BAD_KEY);
            d.aids.clear();
            d.aids.putAll(d.initialAids);
            notifyOthers(d, me, "reset");
            return ok();
        }
        if (is(r, "POST /v2.0/app/offMsgs")) {
            int count = Math.max(0, Math.min(r.body.optInt("count", 50), me.offline.size()));
            JSONArray list = new JSONArray();
            for (int i = 0; i < count; i++) {
                list.put(me.offline.remove(0));
            }
            return ok().put("data", list).put("rest", me.offline.size());
        }
        if (is(r, "GET /v2.0/app/users/*")) {
            Device d = state.boundDevice(me, r.args[0]);
            JSONArray list = new JSONArray();
            for (String uid : d.users.keySet()) {
                User u = state.users.get(uid);
                list.put(new JSONObject().put("uid", uid).put("telephone", u.telephone == null ? "" : u.telephone)
                        .put("nickname", u.nickname == null ? "" : u.nickname)
                        .put("avatar", u.avatarName == null ? "" : u.avatarName).put("host", uid.equals(d.host) ? 1 : 0));
            }
            return ok().put("data", list);
        }
        if (is(r, "POST /v2.0/app/transfer")) {
            Device d = state.boundDevice(me, need(r.body, "did"));
            User to = state.user(need(r.body, "to"));
            failIf(!me.uid.equals(d.host), CloudState.NOT_ALLOWED);
            state.bind(to, d);
            d.host = to.uid;
            stub.deliver(to, CloudState.notify(d.did, "transfer", me));
            return ok();
        }
        if (is(r, "POST /v2.0/app/group")) {
            Group g = new Group();
            g.id = state.nextGroupId++;
            g.name = need(r.body, "name");
            g.pid = r.body.optString("pid", null);
            setDids(g, r.body);
            me.groups.put(g.id, g);
            return ok().put("id", g.id);
        }
        if (is(r, "PUT /v2.0/app/group/*") || is(r, "DELETE /v2.0/app/group/*")) {
            Group g = me.groups.get(Integer.parseInt(r.args[0]));
            failIf(g == null, CloudState.NO_GROUP);
            if (r.method.equals("DELETE")) {
                me.groups.remove(g.id);
            } else {
                g.name = r.body.optString("name", g.name);
                setDids(g, r.body);
            }
            return ok();
        }
        if (is(r, "PUT /v2.0/app/subscribe")) {
            failIf(!r.body.has("subscribe"), CloudState.BAD_INPUT);
            me.subscribed = r.body.getInt("subscribe") == 1;
            return ok();
        }
        if (is(r, "POST /v1.0/device/*/datapoints")) {
            Device d = state.boundDevice(me, r.args[0]);
            JSONArray list = new JSONArray();
            for (Map.Entry<String, TreeMap<Long, String>> e : d.history.entrySet()) {
                JSONArray points = new JSONArray();
                for (Map.Entry<Long, String> p : e.getValue().entrySet()) {
                    points.put(new JSONObject().put("key", String.valueOf(p.getKey())).put("value", p.getValue()));
                }
                list.put(new JSONObject().put("device_value_id", Integer.parseInt(e.getKey())).put("data", points));
            }
            return ok().put("success", 1).put("data", list);
        }
        if (is(r, "GET /v2.0/statistic/*/*/*/*/*")) {
            return statistic(state.boundDevice(me, r.args[0]), r.args[1], r.args[2], r.args[3]);
        }
        throw new CloudError(CloudState.NO_ROUTE);
    }

    // ---------------------------------------------------------------- users

    /** The signed-in user: header key must be md5hex(apiToken + header ts) for a token given to header uid. */
    private User me(Req r) {
        User u = r.header("uid") == null ? null : state.users.get(r.header("uid"));
        String ts = r.header("ts"), key = r.header("key");
        for (String token : u == null || ts == null ? List.<String>of() : u.apiTokens) {
            if (Frames.md5Hex(token + ts).equals(key)) {
                r.token = token;
                return u;
            }
        }
        throw new CloudError(CloudState.BAD_SIGN);
    }

    /** As me(r), but a request with no uid (nobody logged in) is taken too and gives null. */
    private User meOrNobody(Req r) {
        return r.header("uid") == null ? null : me(r);
    }

    private JSONObject register(Req r) throws JSONException {
        String account = receiver(r.body);
        failIf(state.findUser(account) != null, CloudState.REGISTERED);
        String password = need(r.body, "password");
        state.useValcode(account, r.body.optString("valCode", null));
        User u = state.addUser(r.body.optString("telephone", null), r.body.optString("email", null), password,
                r.body.optString("nickname", null), Integer.parseInt(r.args[0]));
        return ok().put("uid", u.uid);
    }

    /** The "telephone" or else "email" of a body. */
    private static String receiver(JSONObject body) {
        String v = body.optString("telephone", body.optString("email", ""));
        failIf(v.isEmpty(), CloudState.BAD_INPUT);
        return v;
    }

    // ---------------------------------------------------------------- devices

    private JSONObject deviceList(User me) throws JSONException {
        JSONArray devs = new JSONArray();
        for (Device d : state.devicesOf(me)) {
            JSONObject o = new JSONObject().put("did", d.did).put("name", d.name).put("online", d.online ? 1 : 0)
                    .put("model", d.model).put("modelId", d.model).put("firm", d.firm).put("product", d.product)
                    .put("resVer", d.resVer).put("order", d.users.get(me.uid).order)
                    .put("bindTime", String.valueOf(d.users.get(me.uid).time)).put("lanPin", d.lanPin);
            if (!d.subs.isEmpty()) {
                JSONArray subs = new JSONArray();
                for (Device s : d.subs.values()) {
                    subs.put(new JSONObject().put("sid", s.did).put("name", s.name).put("online", d.online ? 1 : 0)
                            .put("model", s.model).put("resVer", s.resVer));
                }
                o.put("gateway", 1).put("devs", subs);
            }
            devs.put(o);
        }
        JSONArray groups = new JSONArray();
        for (Group g : me.groups.values()) {
            groups.put(new JSONObject().put("id", g.id).put("name", g.name).put("dids", new JSONArray(g.dids)));
        }
        return ok().put("devs", devs).put("group", groups);
    }

    /** One version entry (#21, #22) from the device's "module" or "device" versions. */
    private JSONObject version(Device d, String part, int otaType) throws JSONException {
        JSONObject v = d.version.optJSONObject(part);
        v = v == null ? new JSONObject() : v;
        return new JSONObject().put("did", d.did).put("otaType", otaType).put("ver", v.optString("ver"))
                .put("newVer", v.optString("newVer")).put("info", v.optString("info"))
                .put("ts", state.startSeconds).put("cancel", 1);
    }

    /** The SDK's pin: lower-case hex of AES-CBC(timestamp text) with key = IV = bindKey[16..32]. */
    private static boolean pinMatches(Device d, String pin, String timestamp) {
        if (pin == null || timestamp == null || d.bindKey == null || d.bindKey.length() != 32) {
            return false;
        }
        String half = d.bindKey.substring(16);
        byte[] encrypted = Frames.fromHex(pin);
        byte[] plain = Frames.aes(Cipher.DECRYPT_MODE, encrypted == null ? new byte[0] : encrypted, half + half);
        return plain != null && timestamp.equals(new String(plain, StandardCharsets.UTF_8));
    }

    private JSONObject bind(User me, Device d) throws JSONException {
        if (state.bind(me, d) && !me.uid.equals(d.host)) {
            stub.deliver(state.users.get(d.host), CloudState.notify(d.did, "bind", me));
        }
        return ok();
    }

    /** #26a: {"usr"} host removes a user; {"host"} or a host's own unbind frees the device; else the user leaves. */
    private JSONObject unbind(User me, Device d, JSONObject body) throws JSONException {
        boolean host = me.uid.equals(d.host);
        failIf((body.has("usr") || body.has("host")) && !host, CloudState.NOT_ALLOWED);
        if (body.has("usr")) {
            User u = state.user(body.getString("usr"));
            failIf(!d.users.containsKey(u.uid), CloudState.NOT_ALLOWED);
            state.unbind(u.uid, d);
            stub.deliver(u, CloudState.notify(d.did, "unbind", me));
        } else if (host) {
            notifyOthers(d, me, "unbind");
            d.users.clear();
            d.host = null;
        } else {
            state.unbind(me.uid, d);
            stub.deliver(state.users.get(d.host), CloudState.notify(d.did, "unbind", me));
        }
        return ok();
    }

    /** #26b /unbind/{a}/{b}: a gateway a drops its sub-device b, or user a is unbound from device b. */
    private JSONObject unbindPair(User me, String a, String b) throws JSONException {
        Device gw = state.devices.get(a);
        if (gw != null && gw.subs.containsKey(b)) {
            state.boundDevice(me, a).subs.remove(b);
            return ok();
        }
        Device d = state.boundDevice(me, b);
        User peer = state.user(a);
        failIf(!d.users.containsKey(peer.uid) || (peer != me && !me.uid.equals(d.host)), CloudState.NOT_ALLOWED);
        state.unbind(peer.uid, d);
        if (peer != me) {
            stub.deliver(peer, CloudState.notify(d.did, "unbind", me));
        }
        return ok();
    }

    private void notifyOthers(Device d, User me, String type) throws JSONException {
        for (String uid : d.users.keySet()) {
            if (!uid.equals(me.uid)) {
                stub.deliver(state.users.get(uid), CloudState.notify(d.did, type, me));
            }
        }
    }

    private static void setDids(Group g, JSONObject body) throws JSONException {
        JSONArray dids = body.optJSONArray("dids");
        if (dids != null) {
            g.dids.clear();
            for (int i = 0; i < dids.length(); i++) {
                g.dids.add(dids.getString(i));
            }
        }
    }

    /** #41: sums of the aid's numeric history per month (year), day (month, week) or hour (day). */
    private JSONObject statistic(Device d, String aid, String alg, String period) throws JSONException {
        Map<String, String> formats = Map.of("year", "yyyy-MM", "month", "yyyy-MM-dd", "week", "yyyy-MM-dd", "day", "yyyy-MM-dd HH");
        failIf(!"sum".equals(alg) || !formats.containsKey(period), CloudState.BAD_INPUT);
        SimpleDateFormat bucket = new SimpleDateFormat(formats.get(period));
        bucket.setTimeZone(TimeZone.getTimeZone("UTC"));
        TreeMap<String, Double> sums = new TreeMap<>();
        for (Map.Entry<Long, String> p : d.history.getOrDefault(aid, new TreeMap<>()).entrySet()) {
            try {
                sums.merge(bucket.format(new Date(p.getKey() * 1000)), Double.parseDouble(p.getValue()), Double::sum);
            } catch (NumberFormatException notANumber) {
                // only numbers are summed
            }
        }
        JSONArray list = new JSONArray();
        double total = 0;
        for (Map.Entry<String, Double> e : sums.entrySet()) {
            list.put(new JSONObject().put(e.getKey(), String.valueOf(e.getValue())));
            total += e.getValue();
        }
        long max = sums.isEmpty() ? 0 : Math.round(sums.values().stream().mapToDouble(x -> x).max().getAsDouble());
        long min = sums.isEmpty() ? 0 : Math.round(sums.values().stream().mapToDouble(x -> x).min().getAsDouble());
        return ok().put("data", list).put("max", max).put("min", min).put("total", Math.round(total));
    }

    // ---------------------------------------------------------------- files and pushes

    /** #3: {code}.json (products/{code}.json, else products/default.json) and images/*, built once per code. */
    private byte[] catalogZip(String code) throws IOException {
        safe(code);
        byte[] zip = zips.get(code);
        if (zip == null) {
            File products = new File(data, "catalog/products");
            File json = new File(products, code + ".json");
            json = json.isFile() ? json : new File(products, "default.json");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(bytes)) {
                addEntry(out, code + ".json", Files.readAllBytes(json.toPath()));
                addEntry(out, "images/", null);
                File[] images = new File(products, "images").listFiles();
                Arrays.sort(images == null ? new File[0] : images);
                for (File image : images == null ? new File[0] : images) {
                    addEntry(out, "images/" + image.getName(), Files.readAllBytes(image.toPath()));
                }
            }
            zip = bytes.toByteArray();
            zips.put(code, zip);
        }
        return zip;
    }

    private static void addEntry(ZipOutputStream out, String name, byte[] content) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(1700000000000L);   // same bytes, so the same md5, on every start
        out.putNextEntry(e);
        if (content != null) {
            out.write(content);
        }
        out.closeEntry();
    }

    private byte[] picture() throws IOException {
        return Files.readAllBytes(new File(data, "picture.png").toPath());
    }

    /** POST /stub/push: {"uid"?, "json":{...}} | {"uid"?, "frame":"kickoff"} | {"uid"?, "frame":"progress","did","upgType","status","progress"}. */
    private int push(JSONObject body) throws JSONException {
        String uid = body.optString("uid", null);
        if (body.has("json")) {
            return stub.pushJson(uid, body.getJSONObject("json").toString());
        } else if ("kickoff".equals(body.optString("frame"))) {
            return stub.kickOff(uid);
        } else if ("progress".equals(body.optString("frame"))) {
            return stub.pushProgress(uid, need(body, "did"), body.getInt("upgType"), body.getInt("status"), body.getInt("progress"));
        }
        throw new CloudError(CloudState.BAD_INPUT);
    }

    // ---------------------------------------------------------------- small helpers

    private static String need(JSONObject body, String key) {
        String v = body.optString(key, "");
        failIf(v.isEmpty(), CloudState.BAD_INPUT);
        return v;
    }

    /** A path part used in a file name: letters, digits, '_', '-', '.' only. */
    private static String safe(String part) {
        failIf(!part.matches("[A-Za-z0-9_.-]+") || part.startsWith("."), CloudState.BAD_INPUT);
        return part;
    }

    private static JSONObject copy(JSONObject from, JSONObject to) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            to.put(k, from.get(k));
        }
        return to;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", 0);
    }

    private static Reply json(JSONObject o) {
        Reply r = new Reply();
        r.bytes = o.toString().getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Reply file(byte[] bytes, String type, String name) {
        Reply r = new Reply();
        r.bytes = bytes;
        r.type = type;
        r.fileName = name;
        return r;
    }
}
