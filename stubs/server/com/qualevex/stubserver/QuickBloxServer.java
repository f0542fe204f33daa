/*
 * Keeps all accounts, sessions, dialogs, messages, pending events, subscriptions and pushes only
 * in this object's maps. Each request is routed under its lock, and reset() refills the accounts
 * from the data file, so everything else is lost on reset or restart. This is unlike the QuickBlox
 * cloud, which keeps such data on its servers.
 */
package com.qualevex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for QuickBlox's server side (the chat cloud behind the QuickBlox SDK stand-in of stubs/src/com/quickblox),
 * in memory, at base_url + "quickblox/". JSON in and out; the session token travels in the header QB-Token.
 * <ul>
 * <li>POST users (sign up), POST/GET/DELETE session (sign in, who am I, sign out), GET users/{id},
 * GET users/by_external_id/{id}, PUT users/{id} (own account; a new password needs oldPassword)</li>
 * <li>POST dialogs (a private dialog between two users is created once), GET dialogs?type=&amp;skip=&amp;limit=
 * (newest activity first), GET dialogs/{id}; private dialogs are named after the other occupant</li>
 * <li>POST messages, GET messages?dialog_id=&amp;skip=&amp;limit= (newest first), POST messages/delivered and
 * messages/read {dialogId, ids}, DELETE messages/{id,id}?force=0|1 (for me, or for everybody: own messages only)</li>
 * <li>POST system_messages (to recipientId); GET events: the caller's pending events (message, system,
 * delivered, read), handed out once</li>
 * <li>POST/GET subscriptions, DELETE subscriptions/{id}; POST push_events {userIds, message}: one push per
 * subscription of each user, its data the keys of the JSON message; GET pushes?user_id= lists them (what a push
 * service would deliver to the devices)</li>
 * </ul>
 * Starting accounts come from data/quickblox.json.
 */
class QuickBloxServer implements HttpHandler {

    private static final Gson GSON = new Gson();

    static class User {
        Integer id;
        String login, password, oldPassword, fullName, email, externalId, customData;
        List<String> tags;
    }

    static class Dialog {
        String id, name;
        int type;
        List<Integer> occupants = new ArrayList<>();
        long createdAt, seq;
    }

    static class Message {
        String id, dialogId, body;
        Integer senderId, recipientId;
        long dateSent;
        List<Integer> readIds = new ArrayList<>(), deliveredIds = new ArrayList<>();
        Map<String, String> properties;
        transient long seq;
        transient Set<Integer> hiddenFor = new HashSet<>();
    }

    static class Subscription {
        Integer id, userId;
        String channel, environment, deviceUdid, registrationId;
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new LinkedHashMap<>();
    private final Map<String, Dialog> dialogs = new LinkedHashMap<>();
    private final Map<String, List<Message>> messages = new LinkedHashMap<>();
    private final Map<Integer, List<JsonObject>> events = new LinkedHashMap<>();
    private final Map<Integer, Subscription> subscriptions = new LinkedHashMap<>();
    private final List<JsonObject> pushes = new ArrayList<>();
    private int nextId, seq;

    QuickBloxServer(StubServer server) {
        reset();
    }

    synchronized void reset() {
        users.clear();
        tokens.clear();
        dialogs.clear();
        messages.clear();
        events.clear();
        subscriptions.clear();
        pushes.clear();
        nextId = 100;
        seq = 0;
        for (JsonElement e : StubServer.dataFile("quickblox.json").getAsJsonArray("users")) {
            User u = GSON.fromJson(e, User.class);
            u.id = ++nextId;
            users.put(u.id, u);
        }
    }

    /** An HTTP answer with a status and a JSON body. */
    private static final class Answer extends Exception {
        final int status;
        final Object body;

        Answer(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private static Answer fail(int status, String message) {
        JsonObject o = new JsonObject();
        JsonArray errors = new JsonArray();
        errors.add(message);
        o.add("errors", errors);
        return new Answer(status, o);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring("/quickblox/".length()).split("/");
        String method = ex.getRequestMethod();
        Map<String, String> q = StubServer.query(ex);
        byte[] raw = StubServer.readAll(ex.getRequestBody());
        JsonObject body = raw.length == 0 ? new JsonObject()
                : new JsonParser().parse(new InputStreamReader(new java.io.ByteArrayInputStream(raw), StandardCharsets.UTF_8)).getAsJsonObject();
        String token = ex.getRequestHeaders().getFirst("QB-Token");
        int status = 200;
        Object out;
        try {
            synchronized (this) {
                out = route(method, p, q, body, token);
            }
        } catch (Answer a) {
            status = a.status;
            out = a.body;
        }
        byte[] bytes = out == null ? new byte[0] : GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        StubServer.send(ex, status, "application/json; charset=utf-8", bytes);
    }

    private Object route(String method, String[] p, Map<String, String> q, JsonObject body, String token) throws Answer {
        if ("POST".equals(method) && "messages".equals(p[0]) && p.length == 2 && ("delivered".equals(p[1]) || "read".equals(p[1]))) {
            mark(me(token), body, "read".equals(p[1]));
            return null;
        }
        String r = method + " " + p[0] + (p.length > 1 || !"GET users PUT users DELETE messages DELETE subscriptions".contains(method + " " + p[0]) ? "" : "/");
        switch (r) {
            case "POST users":
                return signUp(GSON.fromJson(body, User.class));
            case "POST session":
                return signIn(GSON.fromJson(body, User.class));
            case "GET session": {
                JsonObject o = new JsonObject();
                o.add("user", view(users.get(me(token))));
                return o;
            }
            case "DELETE session":
                tokens.remove(token);
                return null;
            case "GET users":
                return view(p.length > 2 && "by_external_id".equals(p[1]) ? byExternalId(p[2]) : user(parseId(p[1])));
            case "PUT users":
                return update(me(token), parseId(p[1]), GSON.fromJson(body, User.class));
            case "POST dialogs":
                return view(createDialog(me(token), body), me(token));
            case "GET dialogs":
                return p.length > 1 ? view(dialog(p[1], me(token)), me(token)) : listDialogs(me(token), q);
            case "POST messages":
                return send(me(token), GSON.fromJson(body, Message.class));
            case "GET messages":
                if (p.length > 1) break;
                return history(me(token), q);
            case "DELETE messages":
                deleteMessages(me(token), p[1].split(","), "1".equals(q.get("force")));
                return null;
            case "POST system_messages":
                return systemMessage(me(token), GSON.fromJson(body, Message.class));
            case "GET events": {
                // QuickBlox's chat sends messages and read or delivered receipts to connected
                // clients over XMPP as they happen. Here nothing is pushed: the caller polls, and
                // this read removes the whole pending list, so a second poll gives an empty list
                // until new events arrive.
                List<JsonObject> pending = events.remove(me(token));
                return pending == null ? new ArrayList<>() : pending;
            }
            case "POST subscriptions":
                return subscribe(me(token), GSON.fromJson(body, Subscription.class));
            case "GET subscriptions":
                return subscriptionsOf(me(token));
            case "DELETE subscriptions": {
                Subscription s = subscriptions.get(parseId(p[1]));
                if (s == null || !s.userId.equals(me(token))) throw fail(404, "subscription not found");
                subscriptions.remove(s.id);
                return null;
            }
            case "POST push_events":
                // No device is contacted. QuickBlox forwards push events to platform push services
                // such as APNs or FCM, but this only appends one entry per subscription of each
                // listed user to pushes, where it stays until reset. Users without a subscription
                // get nothing.
                return pushEvent(me(token), body);
            case "GET pushes": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject push : pushes) {
                    if (q.get("user_id") == null || q.get("user_id").equals(push.get("userId").getAsString())) list.add(push);
                }
                return list;
            }
            default:
        }
        throw fail(404, "no such resource: " + method + " " + String.join("/", p));
    }

    // ------------------------------------------------------------------ users and sessions

    private int me(String token) throws Answer {
        Integer id = token == null ? null : tokens.get(token);
        if (id == null) throw fail(401, "Required session does not exist");
        return id;
    }

    private static int parseId(String s) throws Answer {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw fail(404, "not found");
        }
    }

    private User user(int id) throws Answer {
        User u = users.get(id);
        if (u == null) throw fail(404, "User not found");
        return u;
    }

    private User byExternalId(String externalId) throws Answer {
        for (User u : users.values()) if (externalId.equals(u.externalId)) return u;
        throw fail(404, "User not found");
    }

    private static JsonObject view(User u) {
        JsonObject o = GSON.toJsonTree(u).getAsJsonObject();
        o.remove("password");
        o.remove("oldPassword");
        return o;
    }

    private JsonObject signUp(User u) throws Answer {
        if (u.login == null || u.login.trim().isEmpty() || u.password == null || u.password.length() < 8) {
            throw fail(422, "login and a password of 8 or more characters are required");
        }
        for (User other : users.values()) {
            if (other.login.equalsIgnoreCase(u.login)) throw fail(422, "login has already been taken");
            if (u.externalId != null && u.externalId.equals(other.externalId)) throw fail(422, "external user id has already been taken");
        }
        u.id = ++nextId;
        u.oldPassword = null;
        users.put(u.id, u);
        return view(u);
    }

    private JsonObject signIn(User credentials) throws Answer {
        for (User u : users.values()) {
            if (u.login.equalsIgnoreCase(String.valueOf(credentials.login)) && u.password.equals(credentials.password)) {
                String token = UUID.randomUUID().toString();
                tokens.put(token, u.id);
                JsonObject o = new JsonObject();
                o.addProperty("token", token);
                o.add("user", view(u));
                return o;
            }
        }
        throw fail(401, "Unauthorized");
    }

    private JsonObject update(int me, int id, User changes) throws Answer {
        if (me != id) throw fail(403, "You cannot update another user");
        User u = user(id);
        if (changes.password != null && !changes.password.equals(u.password)) {
            if (!u.password.equals(changes.oldPassword)) throw fail(422, "old password is wrong");
            u.password = changes.password;
        }
        if (changes.login != null && !changes.login.equalsIgnoreCase(u.login)) {
            for (User other : users.values()) {
                if (other.login.equalsIgnoreCase(changes.login)) throw fail(422, "login has already been taken");
            }
            u.login = changes.login;
        }
        if (changes.fullName != null) u.fullName = changes.fullName;
        if (changes.email != null) u.email = changes.email;
        if (changes.customData != null) u.customData = changes.customData;
        if (changes.externalId != null) u.externalId = changes.externalId;
        if (changes.tags != null) u.tags = changes.tags;
        return view(u);
    }

    // ------------------------------------------------------------------ dialogs

    private Dialog dialog(String id, int me) throws Answer {
        Dialog d = dialogs.get(id);
        if (d == null || !d.occupants.contains(me)) throw fail(404, "Dialog not found");
        return d;
    }

    private Dialog createDialog(int me, JsonObject body) throws Answer {
        Dialog d = new Dialog();
        d.type = body.has("type") ? body.get("type").getAsInt() : 3;
        if (body.has("occupants")) {
            for (JsonElement e : body.getAsJsonArray("occupants")) {
                int id = e.getAsInt();
                user(id);
                if (!d.occupants.contains(id)) d.occupants.add(id);
            }
        }
        if (!d.occupants.contains(me)) d.occupants.add(0, me);
        if (d.type == 3) {
            if (d.occupants.size() != 2) throw fail(422, "a private dialog has exactly two occupants");
            for (Dialog other : dialogs.values()) {
                if (other.type == 3 && other.occupants.containsAll(d.occupants)) return other;
            }
        }
        d.name = body.has("name") && !body.get("name").isJsonNull() ? body.get("name").getAsString() : null;
        d.id = String.format("%024x", ++seq + 0x5a000000L);
        d.createdAt = System.currentTimeMillis() / 1000L;
        d.seq = seq;
        dialogs.put(d.id, d);
        messages.put(d.id, new ArrayList<Message>());
        return d;
    }

    private List<Message> visible(Dialog d, int me) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages.get(d.id)) if (!m.hiddenFor.contains(me)) list.add(m);
        return list;
    }

    private JsonObject view(Dialog d, int me) {
        JsonObject o = new JsonObject();
        o.addProperty("dialogId", d.id);
        o.addProperty("type", d.type);
        o.add("occupants", GSON.toJsonTree(d.occupants));
        o.addProperty("createdAt", d.createdAt);
        String name = d.name;
        if (d.type == 3) {
            for (Integer id : d.occupants) {
                if (id != me) {
                    User other = users.get(id);
                    o.addProperty("recipientId", id);
                    name = other.fullName != null && !other.fullName.isEmpty() ? other.fullName : other.login;
                }
            }
        }
        o.addProperty("name", name);
        List<Message> list = visible(d, me);
        int unread = 0;
        for (Message m : list) if (!m.senderId.equals(me) && !m.readIds.contains(me)) unread++;
        o.addProperty("unreadMessageCount", unread);
        if (!list.isEmpty()) {
            Message last = list.get(list.size() - 1);
            o.addProperty("lastMessage", last.body);
            o.addProperty("lastMessageUserId", last.senderId);
            o.addProperty("lastMessageDateSent", last.dateSent);
        }
        return o;
    }

    private long activity(Dialog d, int me) {
        List<Message> list = visible(d, me);
        return list.isEmpty() ? d.seq : list.get(list.size() - 1).seq;
    }

    private List<JsonObject> listDialogs(final int me, Map<String, String> q) {
        Set<String> types = new HashSet<>();
        for (String key : new String[]{"type", "type[in]"}) {
            if (q.get(key) != null) types.addAll(Arrays.asList(q.get(key).split(",")));
        }
        List<Dialog> mine = new ArrayList<>();
        for (Dialog d : dialogs.values()) {
            if (d.occupants.contains(me) && (types.isEmpty() || types.contains(String.valueOf(d.type)))) mine.add(d);
        }
        mine.sort(Comparator.comparingLong((Dialog d) -> activity(d, me)).reversed());
        List<JsonObject> page = new ArrayList<>();
        int skip = (int) StubServer.num(q.get("skip"), 0), limit = (int) StubServer.num(q.get("limit"), 100);
        for (int i = skip; i < mine.size() && page.size() < limit; i++) page.add(view(mine.get(i), me));
        return page;
    }

    // ------------------------------------------------------------------ messages and events

    private void event(int userId, JsonObject e) {
        events.computeIfAbsent(userId, k -> new ArrayList<>()).add(e);
    }

    private Message send(int me, Message m) throws Answer {
        Dialog d = dialog(m.dialogId, me);
        if (m.body == null) throw fail(422, "a message needs a body");
        if (m.id == null || m.id.isEmpty()) m.id = String.format("%024x", ++seq + 0x5b000000L);
        for (Message other : messages.get(d.id)) if (other.id.equals(m.id)) throw fail(422, "message id in use");
        m.senderId = me;
        m.dateSent = m.dateSent > 0 ? m.dateSent : System.currentTimeMillis() / 1000L;
        m.readIds = new ArrayList<>(Arrays.asList(me));
        m.deliveredIds = new ArrayList<>(Arrays.asList(me));
        m.hiddenFor = new HashSet<>();
        m.seq = ++seq;
        messages.get(d.id).add(m);
        for (Integer id : d.occupants) {
            if (id != me) {
                JsonObject e = new JsonObject();
                e.addProperty("kind", "message");
                e.add("message", GSON.toJsonTree(m));
                event(id, e);
            }
        }
        return m;
    }

    private List<Message> history(int me, Map<String, String> q) throws Answer {
        Dialog d = dialog(String.valueOf(q.get("dialog_id")), me);
        List<Message> list = visible(d, me);
        list.sort(Comparator.comparingLong((Message m) -> m.dateSent).thenComparingLong(m -> m.seq).reversed());
        int skip = (int) StubServer.num(q.get("skip"), 0), limit = (int) StubServer.num(q.get("limit"), 100);
        return new ArrayList<>(list.subList(Math.min(skip, list.size()), Math.min(skip + limit, list.size())));
    }

    private void mark(int me, JsonObject body, boolean read) throws Answer {
        Dialog d = dialog(body.get("dialogId").getAsString(), me);
        Set<String> ids = new HashSet<>();
        for (JsonElement e : body.getAsJsonArray("ids")) ids.add(e.getAsString());
        for (Message m : messages.get(d.id)) {
            if (!ids.contains(m.id) || m.senderId == me) continue;
            if (!m.deliveredIds.contains(me)) {
                m.deliveredIds.add(me);
                statusEvent(m, "delivered", me);
            }
            if (read && !m.readIds.contains(me)) {
                m.readIds.add(me);
                statusEvent(m, "read", me);
            }
        }
    }

    /** A read message counts as delivered too: the sender learns of both, delivered first. */
    private void statusEvent(Message m, String kind, int me) {
        JsonObject e = new JsonObject();
        e.addProperty("kind", kind);
        e.addProperty("messageId", m.id);
        e.addProperty("dialogId", m.dialogId);
        e.addProperty("userId", me);
        event(m.senderId, e);
    }

    private void deleteMessages(int me, String[] ids, boolean force) throws Answer {
        Set<String> wanted = new HashSet<>(Arrays.asList(ids));
        List<Message> found = new ArrayList<>();
        for (Dialog d : dialogs.values()) {
            if (!d.occupants.contains(me)) continue;
            for (Message m : messages.get(d.id)) if (wanted.contains(m.id)) found.add(m);
        }
        if (found.isEmpty()) throw fail(404, "Message not found");
        for (Message m : found) {
            if (force && m.senderId != me) throw fail(403, "only the sender can delete a message for everybody");
        }
        for (Message m : found) {
            if (force) messages.get(m.dialogId).remove(m);
            else m.hiddenFor.add(me);
        }
    }

    private Message systemMessage(int me, Message m) throws Answer {
        if (m.recipientId == null) throw fail(422, "a system message needs a recipientId");
        user(m.recipientId);
        m.senderId = me;
        m.dateSent = System.currentTimeMillis() / 1000L;
        if (m.id == null) m.id = String.format("%024x", ++seq + 0x5c000000L);
        JsonObject e = new JsonObject();
        e.addProperty("kind", "system");
        e.add("message", GSON.toJsonTree(m));
        event(m.recipientId, e);
        return m;
    }

    // ------------------------------------------------------------------ push notifications

    private List<Subscription> subscriptionsOf(int me) {
        List<Subscription> list = new ArrayList<>();
        for (Subscription s : subscriptions.values()) if (s.userId == me) list.add(s);
        return list;
    }

    private List<Subscription> subscribe(int me, Subscription s) throws Answer {
        if (s.registrationId == null || s.registrationId.isEmpty()) throw fail(422, "registration id is required");
        for (Subscription old : new ArrayList<>(subscriptions.values())) {
            if (s.deviceUdid != null && s.deviceUdid.equals(old.deviceUdid) && old.userId == me) subscriptions.remove(old.id);
        }
        s.id = ++nextId;
        s.userId = me;
        subscriptions.put(s.id, s);
        List<Subscription> list = new ArrayList<>();
        list.add(s);
        return list;
    }

    private JsonObject pushEvent(int me, JsonObject body) throws Answer {
        String message = body.has("message") ? body.get("message").getAsString() : "";
        JsonObject data;
        try {
            data = new JsonParser().parse(message).getAsJsonObject();
        } catch (RuntimeException e) {
            data = new JsonObject();
            data.addProperty("message", message);
        }
        JsonObject strings = new JsonObject();
        for (Map.Entry<String, JsonElement> e : data.entrySet()) {
            strings.addProperty(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
        }
        int sent = 0;
        if (body.has("userIds")) {
            for (JsonElement id : body.getAsJsonArray("userIds")) {
                for (Subscription s : subscriptionsOf(id.getAsInt())) {
                    JsonObject push = new JsonObject();
                    push.addProperty("userId", s.userId);
                    push.addProperty("registrationId", s.registrationId);
                    push.add("data", strings);
                    pushes.add(push);
                    sent++;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("sent", sent);
        return o;
    }
}
