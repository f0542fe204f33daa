package com.qualevex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in for the app's own backend (api/APIService.kt): every path under api/, form-encoded
 * POSTs, answered with the JSON the app's response classes read. Accounts, sessions, profiles and
 * photos, friends, requests, blocks, the notifications and points those actions record, ranking,
 * recent activities and the map and people search live here; venues, categories, content and
 * boosts in {@link Catalog}. Every reply is HTTP 200 with the outcome in "responsecode" ("200"
 * done, "201"/"202"/"500"/"501" refused, with the reason in "status"), as the callers test it.
 * api_key, device_type, device_id and device_token are accepted as sent.
 */
class Backend implements HttpHandler {

    final StubServer server;
    final Catalog catalog;
    private final SecureRandom random = new SecureRandom();

    // ---------------------------------------------------------------- state (emptied by reset)

    final Map<String, U> users = new LinkedHashMap<>();
    private int nextUserId;
    /** "a|b" with a &lt; b. */
    private final Set<String> friendships = new HashSet<>();
    /** "from|to" : pending friend requests. */
    private final Map<String, Long> requests = new LinkedHashMap<>();
    /** "from|to|media" : "pending", "accepted" or "declined". */
    private final Map<String, String> socialRequests = new LinkedHashMap<>();
    /** "blocker|blocked" : blocked until (millis). */
    private final Map<String, Long> blocks = new LinkedHashMap<>();
    private final Map<String, Photo> photos = new LinkedHashMap<>();
    private int nextPhotoId;
    private final List<Note> notifications = new ArrayList<>();
    private int nextNotificationId;
    private final List<PointsEntry> pointsHistory = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    /** device_id|device_token : user id of the last call made from that device. */
    private final Map<String, String> deviceUsers = new HashMap<>();
    /** e-mail verification code : user id|email. */
    private final Map<String, String> emailCodes = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    final List<String> notes = new ArrayList<>();

    /** A user account. Numbers are kept as the app reads them, mostly as text. */
    static final class U {
        String id, name = "", dob = "", gender = "male", mobile = "", email = "", userName = "", passwordHash = "";
        String bio = "", emailStatus = "0", genderDisclose = "1", shareMobile = "true", locationDisclose = "true";
        String approachability = "0", imageUrl = "";
        String fbUserId = "", fbURL = "", twitterUserId = "", twitterURL = "", instagramUserId = "", instagramURL = "";
        double lat, lng;
        long lastSeen;
        int points, fameRanksBought;
        String desiredVisibility = "0", ownVisibility = "0", friendsOnly = "false", ghostMode = "false";
        String deviceId = "", deviceToken = "";
        boolean loggedIn;
        final Set<String> facebookFriendIds = new HashSet<>();
    }

    static final class Photo {
        String id, owner, position, url;
        final Set<String> seenBy = new HashSet<>();
        final Set<String> favBy = new HashSet<>();
    }

    private static final class Note {
        int id;
        String to, type, from, socialMedia = "", url = "", status = "", newRank = "", text = "";
        long time;
    }

    private static final class PointsEntry {
        String user, friend, text;
        int points;
        long time;
    }

    private static final class Activity {
        String actor, text;
        long time;
    }

    Backend(StubServer server) {
        this.server = server;
        this.catalog = new Catalog(this);
        reset();
    }

    synchronized void reset() {
        users.clear();
        nextUserId = 1001;
        friendships.clear();
        requests.clear();
        socialRequests.clear();
        blocks.clear();
        photos.clear();
        nextPhotoId = 1;
        notifications.clear();
        nextNotificationId = 1;
        pointsHistory.clear();
        activities.clear();
        deviceUsers.clear();
        emailCodes.clear();
        feedback.clear();
        notes.clear();
        catalog.reset();
    }

    // ---------------------------------------------------------------- routing

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> f = StubServer.form(ex);
        if ("user/confirmemail".equals(path)) {
            String page;
            synchronized (this) {
                page = confirmEmail(f);
            }
            StubServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, Object> out;
        synchronized (this) {
            out = route(path, f);
        }
        if (out == null) {
            StubServer.sendJson(ex, 404, StubServer.error("404", "Unknown path " + path));
        } else {
            StubServer.sendJson(ex, 200, out);
        }
    }

    private Map<String, Object> route(String path, Map<String, String> f) {
        switch (path) {
            case "user/userregister": return register(f, false);
            case "user/socialregister": return register(f, true);
            case "user/userlogin": return login(f);
            case "user/sociallogin": return socialLogin(f);
            case "user/forgotpassword": return forgotPassword(f);
            case "user/changepassword": return changePassword(f);
            case "user/updatelogoutstatus": return logout(f);
            case "user/updevicetkn": return updateDeviceToken(f);
            case "user/requestOTP": return requestOtp(f);
            case "user/emailverification": return emailVerification(f);
            case "user/socialsync": return socialSync(f);
            case "user/feedback": return submitFeedback(f);
            case "user/loadprofile": return loadProfile(f);
            case "user/editprofile": return editProfile(f);
            case "user/editprofileimage": return editProfileImage(f);
            case "user/uploadsixphotos": return uploadSixPhotos(f);
            case "user/isseensixphotos": return seenSixPhoto(f);
            case "user/favsixphoto": return favSixPhoto(f);
            case "user/favlistsixphoto": return favListSixPhoto(f);
            case "user/updateapproach": return updateApproachability(f);
            case "user/watchadds": return catalog.watchAd(f);
            case "user/points": return points(f);
            case "user/topranking": return topRanking(f);
            case "user/recentActivity": return recentActivities(f);
            case "social/friendRequestResponse": return friendRequestResponse(f);
            case "social/socialFriendRequest": return socialFriendRequest(f);
            case "social/socialFriendRequestResponse": return socialFriendRequestResponse(f);
            case "social/getfirendlist": return friendList(f);
            case "social/getfriendlist": return facebookFriendList(f);
            case "social/addfriendlist": return addFacebookFriends(f);
            case "social/blockTimeFrame": return block(f, true);
            case "social/blockUnblock": return block(f, false);
            case "social/unfriendUser": return unfriend(f);
            case "social/getblocklist": return blockList(f);
            case "social/notificationList": return notificationList(f);
            case "Mapsearch/map": return map(f, false);
            case "Mapsearch/mapSettings": return map(f, true);
            case "search/searchbusiness": return search(f);
            case "business/showcategories": return catalog.categories(f);
            case "business/addbusiness": return catalog.saveBusiness(f, false);
            case "business/editbusiness": return catalog.saveBusiness(f, true);
            case "business/mybusiness": return catalog.myBusinesses(f);
            case "business/businesslist": return catalog.businessList(f);
            case "business/rating": return catalog.rate(f);
            case "content/healthtips": return catalog.healthTips(f);
            case "content/latesttrends": return catalog.latestTrends(f);
            case "boost/getRankPlans": return catalog.plans(f, "hf");
            case "boost/getDoublePointsPlans": return catalog.plans(f, "dp");
            case "boost/getPurchasedPlans": return catalog.purchase(f, false);
            case "boost/getPurchasedFrameRank": return catalog.purchase(f, true);
            case "boost/getUserRankPlans": return catalog.owned(f, "hf");
            case "boost/getUserPointsPlans": return catalog.owned(f, "dp");
            case "boost/getActivatePlans": return catalog.activate(f);
            case "": return addNote(f);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- helpers

    static String s(Map<String, String> f, String key) {
        String v = f.get(key);
        return v == null ? "" : v.trim();
    }

    static Map<String, Object> ok(String status) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("responsecode", "200");
        m.put("status", status);
        m.put("responsedetails", status);
        return m;
    }

    static Map<String, Object> fail(String code, String status) {
        return StubServer.error(code, status);
    }

    static Map<String, Object> data(String key, Object value) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put(key, value);
        return d;
    }

    static boolean yes(String v) {
        return "true".equalsIgnoreCase(v) || "1".equals(v) || "yes".equalsIgnoreCase(v);
    }

    /**
     * The caller (userID), or null if unknown. Records the call as the user's session: last seen,
     * device, and the position when the call carries one.
     */
    U me(Map<String, String> f) {
        U u = users.get(s(f, "userID"));
        if (u == null) return null;
        u.lastSeen = System.currentTimeMillis();
        if (f.containsKey("device_id")) u.deviceId = s(f, "device_id");
        if (f.containsKey("device_token")) u.deviceToken = s(f, "device_token");
        deviceUsers.put(u.deviceId + "|" + u.deviceToken, u.id);
        double lat = StubServer.num(f.get("latitude"), 0), lng = StubServer.num(f.get("longitude"), 0);
        if (lat != 0 || lng != 0) {
            u.lat = lat;
            u.lng = lng;
        }
        return u;
    }

    static Map<String, Object> unknownUser() {
        return fail("201", "User not found");
    }

    private String hash(String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format("%02x", x));
            return b.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomCode(int length, String alphabet) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) b.append(alphabet.charAt(random.nextInt(alphabet.length())));
        return b.toString();
    }

    private static String gender(String g) {
        return g.toLowerCase(Locale.ROOT).startsWith("f") ? "female" : "male";
    }

    U byEmail(String email) {
        for (U u : users.values()) if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    private U byUserName(String userName) {
        for (U u : users.values()) if (!userName.isEmpty() && u.userName.equalsIgnoreCase(userName)) return u;
        return null;
    }

    private U byMobile(String mobile) {
        String d = StubServer.digits(mobile);
        for (U u : users.values()) if (!d.isEmpty() && StubServer.digits(u.mobile).equals(d)) return u;
        return null;
    }

    private U bySocial(String provider, String id) {
        for (U u : users.values()) {
            if (id.isEmpty()) return null;
            if (("facebook".equals(provider) && id.equals(u.fbUserId))
                    || ("twitter".equals(provider) && id.equals(u.twitterUserId))
                    || ("instagram".equals(provider) && id.equals(u.instagramUserId))) return u;
        }
        return null;
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    boolean friends(String a, String b) {
        return friendships.contains(pair(a, b));
    }

    /** Either blocked the other, and the block has not run out. */
    boolean blocked(String a, String b) {
        return blockedBy(a, b) || blockedBy(b, a);
    }

    private boolean blockedBy(String blocker, String blocked) {
        Long until = blocks.get(blocker + "|" + blocked);
        if (until == null) return false;
        if (until < System.currentTimeMillis()) {
            blocks.remove(blocker + "|" + blocked);
            return false;
        }
        return true;
    }

    int rank(U u) {
        return 1 + u.points / catalog.pointsPerRank() + u.fameRanksBought + catalog.activeRanks(u);
    }

    private int friendCount(U u) {
        int n = 0;
        for (String p : friendships) if (p.startsWith(u.id + "|") || p.endsWith("|" + u.id)) n++;
        return n;
    }

    private List<U> friendsOf(U u) {
        List<U> list = new ArrayList<>();
        for (U o : users.values()) if (!o.id.equals(u.id) && friends(u.id, o.id)) list.add(o);
        return list;
    }

    /** The user as the viewer may see it (the JSON of com.qualevex.data.User). */
    Map<String, Object> userJson(U u, U viewer) {
        boolean self = viewer != null && viewer.id.equals(u.id);
        boolean friend = viewer != null && !self && friends(u.id, viewer.id);
        boolean ghost = !self && yes(u.ghostMode);
        int rank = rank(u);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userID", u.id);
        m.put("name", u.name);
        m.put("dob", u.dob);
        m.put("gender", u.gender);
        m.put("mobileNumber", self || (friend && yes(u.shareMobile)) ? u.mobile : "");
        m.put("email", self || friend ? u.email : "");
        m.put("userName", u.userName);
        m.put("rank", String.valueOf(rank));
        m.put("points", String.valueOf(u.points));
        m.put("points_required", String.valueOf(catalog.pointsPerRank() - u.points % catalog.pointsPerRank()));
        m.put("worth", String.valueOf(friendCount(u)));
        m.put("image_url", u.imageUrl);
        m.put("bio", u.bio);
        m.put("canWatchDoublePointAd", "true");
        m.put("canWatchHigherFameAd", "true");
        m.put("email_status", u.emailStatus);
        m.put("gender_disclose", u.genderDisclose);
        m.put("share_mobile", u.shareMobile);
        m.put("location_disclose", u.locationDisclose);
        m.put("approachability", u.approachability);
        m.put("last_seen", ghost || u.lastSeen == 0 ? "" : StubServer.utc(u.lastSeen));
        m.put("fbUserId", self ? u.fbUserId : "");
        m.put("twitterUserId", self ? u.twitterUserId : "");
        m.put("instagramUserId", self ? u.instagramUserId : "");
        m.put("fbURL", self || friend ? u.fbURL : "");
        m.put("twitterURL", self || friend ? u.twitterURL : "");
        m.put("instagramURL", self || friend ? u.instagramURL : "");
        m.put("latitude", ghost ? "0.0" : String.valueOf(u.lat));
        m.put("longitude", ghost ? "0.0" : String.valueOf(u.lng));
        if (viewer != null && !self) {
            m.put("friend_req_status", friend ? "approved"
                    : requests.containsKey(viewer.id + "|" + u.id) ? "pending"
                    : requests.containsKey(u.id + "|" + viewer.id) ? "received" : "none");
            m.put("req_fb_status", socialStatus(viewer, u, "facebook"));
            m.put("req_twitter_status", socialStatus(viewer, u, "twitter"));
            m.put("req_insta_status", socialStatus(viewer, u, "instagram"));
            m.put("req_contact_status", socialStatus(viewer, u, "contact"));
        }
        m.put("is_friend", friend);
        if (self) {
            m.put("activated_double_points", catalog.activeJson(u, "dp"));
            m.put("activated_higher_fame", catalog.activeJson(u, "hf"));
            m.put("is_buying_eligble", String.valueOf(u.fameRanksBought < catalog.maxFameRankPurchases()));
        }
        m.put("FramePurchaseCount", u.fameRanksBought);
        m.put("QBuserName", u.userName.trim() + "qualevex");
        return m;
    }

    private String socialStatus(U from, U to, String media) {
        String st = socialRequests.get(from.id + "|" + to.id + "|" + media);
        return st == null ? "none" : st;
    }

    private List<Object> usersJson(List<U> list, U viewer) {
        List<Object> out = new ArrayList<>();
        for (U u : list) out.add(userJson(u, viewer));
        return out;
    }

    /** Sends a notification (recorded; the app fetches it with social/notificationList). */
    private void notify(U to, String type, U from, String media, String url, String status, String newRank, String text) {
        Note n = new Note();
        n.id = nextNotificationId++;
        n.to = to.id;
        n.type = type;
        n.from = from.id;
        n.socialMedia = media;
        n.url = url;
        n.status = status;
        n.newRank = newRank;
        n.text = text;
        n.time = System.currentTimeMillis();
        notifications.add(n);
        server.log("notification to " + to.userName + ": " + type + " from " + from.userName
                + (media.isEmpty() ? "" : " (" + media + ")") + (status.isEmpty() ? "" : " " + status));
    }

    /** Removes to's notification of from's pending request once it is answered; from's note of the answer stays. */
    private void answered(U to, U from, String pendingType, String media) {
        notifications.removeIf(n -> n.to.equals(to.id) && n.from.equals(from.id) && n.type.equals(pendingType) && n.socialMedia.equals(media));
    }

    void activity(U actor, String text) {
        Activity a = new Activity();
        a.actor = actor.id;
        a.text = text;
        a.time = System.currentTimeMillis();
        activities.add(a);
    }

    /** Adds points (twice as many while a Double Points boost runs) and records them. */
    void addPoints(U u, int points, U friend, String text) {
        int before = rank(u);
        int earned = catalog.activeJson(u, "dp") != null ? points * 2 : points;
        u.points += earned;
        PointsEntry e = new PointsEntry();
        e.user = u.id;
        e.friend = friend == null ? u.id : friend.id;
        e.points = earned;
        e.text = text + " <b>+" + earned + " points</b>";
        e.time = System.currentTimeMillis();
        pointsHistory.add(e);
        rankChanged(u, before);
    }

    /** Records a rank-up (notification and activity) if the rank went up from before. */
    void rankChanged(U u, int before) {
        int after = rank(u);
        if (after > before) {
            notify(u, "rank_up", u, "", "", "", String.valueOf(after), "Your new rank is " + after);
            activity(u, "<b>" + esc(u.userName) + "</b> reached Fame Rank " + after);
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        f.setTimeZone(TimeZone.getDefault());
        return f.format(new Date(millis));
    }

    private static String ago(long millis) {
        long s = Math.max(0, (System.currentTimeMillis() - millis) / 1000);
        if (s < 60) return "just now";
        if (s < 3600) return plural(s / 60, "min") + " ago";
        if (s < 86400) return plural(s / 3600, "hour") + " ago";
        return plural(s / 86400, "day") + " ago";
    }

    private static String plural(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s");
    }

    static Map<String, Object> page(int pageNo, int total, int size) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("page_no", String.valueOf(pageNo));
        p.put("total_pages", String.valueOf(Math.max(1, (total + size - 1) / size)));
        p.put("page_size", String.valueOf(size));
        return p;
    }

    /** page_no "0" and "1" are the first page. */
    static int pageNo(Map<String, String> f) {
        return Math.max(1, (int) StubServer.num(f.get("page_no"), 1));
    }

    // ---------------------------------------------------------------- accounts

    private Map<String, Object> register(Map<String, String> f, boolean social) {
        String email = s(f, "email"), userName = s(f, "username"), mobile = s(f, "mobile");
        String provider = s(f, "auth_provider").toLowerCase(Locale.ROOT), socialId = s(f, "social_id");
        if (email.isEmpty() || userName.isEmpty() || s(f, "name").isEmpty() || f.get("password") == null
                || f.get("password").isEmpty() || (social && socialId.isEmpty())) {
            return fail("201", "Please fill all the required fields");
        }
        if (social && bySocial(provider, socialId) != null) {
            return fail("202", "This " + provider + " account is already registered.");
        }
        if (byEmail(email) != null) return fail("202", "Email ID already registered.");
        if (byUserName(userName) != null) return fail("202", "Username already registered.");
        if (byMobile(mobile) != null) return fail("202", "Mobile No. already registered.");
        U u = new U();
        u.id = String.valueOf(nextUserId++);
        u.email = email;
        u.userName = userName;
        u.name = s(f, "name");
        u.dob = s(f, "dob");
        u.gender = gender(s(f, "gender"));
        u.mobile = mobile;
        u.passwordHash = hash(f.get("password"));
        u.loggedIn = true;
        users.put(u.id, u);
        if (social) link(u, f);
        me(withUser(f, u));
        server.log("registered user " + u.id + " " + u.userName + " <" + u.email + ">" + (social ? " with " + provider : ""));
        Map<String, Object> m = ok("Registration successful");
        m.put("user", userJson(u, u));
        return m;
    }

    private static Map<String, String> withUser(Map<String, String> f, U u) {
        Map<String, String> m = new HashMap<>(f);
        m.put("userID", u.id);
        return m;
    }

    /** Links the social account of the form (auth_provider, social_id, profileURL, profileimage). */
    private void link(U u, Map<String, String> f) {
        String provider = s(f, "auth_provider").toLowerCase(Locale.ROOT);
        String id = s(f, "social_id"), url = s(f, "profileURL");
        switch (provider) {
            case "facebook":
                u.fbUserId = id;
                if (!url.isEmpty()) u.fbURL = url;
                break;
            case "twitter":
                u.twitterUserId = id;
                if (!url.isEmpty()) u.twitterURL = url;
                break;
            case "instagram":
                u.instagramUserId = id;
                if (!url.isEmpty()) u.instagramURL = url;
                break;
            default:
                break;
        }
        String image = s(f, "profileimage");
        if (u.imageUrl.isEmpty() && image.startsWith("http")) u.imageUrl = image;
    }

    private Map<String, Object> login(Map<String, String> f) {
        U u = byEmail(s(f, "email"));
        String password = f.get("password");
        if (u == null || password == null || !u.passwordHash.equals(hash(password))) {
            return fail("201", "Invalid email or password.");
        }
        me(withUser(f, u));
        u.loggedIn = true;
        server.log("login " + u.userName);
        Map<String, Object> m = ok("Login successful");
        m.put("user", userJson(u, u));
        return m;
    }

    private Map<String, Object> socialLogin(Map<String, String> f) {
        String provider = s(f, "auth_provider").toLowerCase(Locale.ROOT);
        if (s(f, "social_id").isEmpty()) return fail("201", "social_id is required");
        U u = bySocial(provider, s(f, "social_id"));
        Map<String, Object> m = ok(u == null ? "Not registered yet" : "Login successful");
        m.put("already_registered", u != null);
        if (u != null) {
            link(u, f);
            me(withUser(f, u));
            u.loggedIn = true;
            m.put("user", userJson(u, u));
        }
        return m;
    }

    private Map<String, Object> forgotPassword(Map<String, String> f) {
        U u = byEmail(s(f, "email"));
        if (u == null) return fail("201", "No account is registered with this email");
        String password = randomCode(8, "abcdefghjkmnpqrstuvwxyz23456789");
        u.passwordHash = hash(password);
        server.sendCode(password, "e-mail to " + u.email + ": Your new QualeVex password is " + password, u.email);
        return ok("A new password has been sent to your email");
    }

    private Map<String, Object> changePassword(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        if (!u.passwordHash.equals(hash(String.valueOf(f.get("current_password"))))) {
            return fail("201", "Current password is incorrect");
        }
        String next = f.get("new_password");
        if (next == null || next.length() < 6) return fail("201", "The new password needs at least 6 characters");
        u.passwordHash = hash(next);
        return ok("Password changed");
    }

    private Map<String, Object> logout(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        u.loggedIn = false;
        return ok("Logged out");
    }

    private Map<String, Object> updateDeviceToken(Map<String, String> f) {
        U u = me(f);
        if (u == null && !s(f, "userID").isEmpty()) return unknownUser();
        if (u != null) server.log("device token of " + u.userName + ": " + u.deviceToken);
        return ok("Device token updated");
    }

    /** The Twilio SDK's token for the number; the code goes to the log like an SMS. */
    private Map<String, Object> requestOtp(Map<String, String> f) {
        String mobile = s(f, "mobilenumber");
        String cc = mobile.contains("-") ? StubServer.digits(mobile.substring(0, mobile.indexOf('-'))) : "";
        String number = StubServer.digits(mobile.contains("-") ? mobile.substring(mobile.indexOf('-') + 1) : mobile);
        if (number.length() < 7 || number.length() > 13) return fail("201", "Please enter a valid mobile number");
        U other = byMobile(mobile);
        if (other != null && !other.email.equalsIgnoreCase(s(f, "email"))) return fail("202", "Mobile No. already registered.");
        server.twilio.start(cc.isEmpty() ? "0" : cc, number, 6);
        String payload = "{\"phone_number\":\"" + number + "\",\"country_code\":\"" + cc + "\",\"iat\":"
                + System.currentTimeMillis() / 1000 + "}";
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String jwt = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
        Map<String, Object> m = ok("Verification code sent");
        m.put("jwt_token", jwt);
        return m;
    }

    private Map<String, Object> emailVerification(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        String email = s(f, "email");
        if (!email.equalsIgnoreCase(u.email)) return fail("201", "This is not the email address of your profile");
        String code = randomCode(6, "0123456789");
        emailCodes.put(code, u.id + "|" + u.email);
        String link = server.baseUrl + "api/user/confirmemail?email=" + StubServer.enc(u.email) + "&code=" + code;
        server.sendCode(code, "e-mail to " + u.email + ": Confirm your QualeVex e-mail address: " + link, u.email);
        return ok("Verification link sent");
    }

    /** The link of the verification e-mail (GET). */
    private String confirmEmail(Map<String, String> f) {
        String entry = emailCodes.get(s(f, "code"));
        if (entry != null) {
            String[] p = entry.split("\\|", 2);
            U u = users.get(p[0]);
            if (u != null && u.email.equalsIgnoreCase(p[1]) && p[1].equalsIgnoreCase(s(f, "email"))) {
                u.emailStatus = "1";
                emailCodes.remove(s(f, "code"));
                return "<html><body>Your e-mail address is verified.</body></html>";
            }
        }
        return "<html><body>This link is not valid.</body></html>";
    }

    private Map<String, Object> socialSync(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        String provider = s(f, "auth_provider").toLowerCase(Locale.ROOT);
        if (s(f, "social_id").isEmpty() || !(provider.equals("facebook") || provider.equals("twitter") || provider.equals("instagram"))) {
            return fail("201", "Unknown social account");
        }
        U other = bySocial(provider, s(f, "social_id"));
        if (other != null && other != u) return fail("201", "This " + provider + " account is linked to another user");
        link(u, f);
        Map<String, Object> m = ok("Social account linked");
        m.put("user", userJson(u, u));
        return m;
    }

    private Map<String, Object> submitFeedback(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        feedback.add(u.id + " rated " + s(f, "rating") + ": " + s(f, "feedback"));
        server.log("feedback from " + u.userName + ": " + s(f, "rating") + " " + s(f, "feedback"));
        return ok("Thank you for your feedback");
    }

    private Map<String, Object> addNote(Map<String, String> f) {
        if (s(f, "new_note").isEmpty()) return fail("201", "Empty note");
        notes.add(s(f, "new_note"));
        return ok("Note added");
    }

    // ---------------------------------------------------------------- profile

    private Map<String, Object> profileResponse(U u, U viewer) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("user", userJson(u, viewer));
        d.put("six_photo", sixPhotos(u, viewer));
        Map<String, Object> m = ok("Success");
        m.put("data", d);
        return m;
    }

    private List<Object> sixPhotos(U owner, U viewer) {
        List<Photo> list = new ArrayList<>();
        for (Photo p : photos.values()) if (p.owner.equals(owner.id)) list.add(p);
        list.sort(Comparator.comparing(p -> p.position));
        List<Object> out = new ArrayList<>();
        for (Photo p : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("image_id", p.id);
            m.put("isSeen", viewer == null || viewer.id.equals(owner.id) || p.seenBy.contains(viewer.id) ? "1" : "0");
            m.put("fav_count", String.valueOf(p.favBy.size()));
            m.put("img_url", p.url);
            m.put("is_favourite", viewer != null && p.favBy.contains(viewer.id) ? "1" : "0");
            m.put("photo_position", p.position);
            out.add(m);
        }
        return out;
    }

    /**
     * Own profile, another user's profile with the friendship state, and with add_friend "true"
     * a friend request: friend_req_type "QR" (scanned in person) makes friends at once, any other
     * type sends a request, or accepts the one the other user sent.
     */
    private Map<String, Object> loadProfile(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        String otherId = s(f, "friend_user_id");
        if (otherId.isEmpty() || otherId.equals(u.id)) return profileResponse(u, u);
        U other = users.get(otherId);
        if (other == null || blocked(u.id, other.id)) return fail("201", "User not available");
        if (yes(s(f, "add_friend")) && !friends(u.id, other.id)) {
            if ("QR".equalsIgnoreCase(s(f, "friend_req_type"))) {
                requests.remove(u.id + "|" + other.id);
                requests.remove(other.id + "|" + u.id);
                answered(u, other, "friend_request_received", "");
                answered(other, u, "friend_request_received", "");
                makeFriends(u, other, catalog.friendPointsInPerson(), "in person");
                notify(other, "friend_request_approved", u, "", "", "accepted", "", "");
            } else if (requests.containsKey(other.id + "|" + u.id)) {
                requests.remove(other.id + "|" + u.id);
                answered(u, other, "friend_request_received", "");
                makeFriends(u, other, catalog.friendPoints(), "");
                notify(other, "friend_request_approved", u, "", "", "accepted", "", "");
            } else if (!requests.containsKey(u.id + "|" + other.id)) {
                requests.put(u.id + "|" + other.id, System.currentTimeMillis());
                notify(other, "friend_request_received", u, "", "", "pending", "", "");
            }
        }
        return profileResponse(other, u);
    }

    private void makeFriends(U a, U b, int points, String how) {
        friendships.add(pair(a.id, b.id));
        String suffix = how.isEmpty() ? "" : " " + how;
        addPoints(a, points, b, "You and <b>" + esc(b.userName) + "</b> became friends" + suffix + ".");
        addPoints(b, points, a, "You and <b>" + esc(a.userName) + "</b> became friends" + suffix + ".");
        activity(a, "<b>" + esc(a.userName) + "</b> and <b>" + esc(b.userName) + "</b> are now friends");
        activity(b, "<b>" + esc(b.userName) + "</b> and <b>" + esc(a.userName) + "</b> are now friends");
        server.log("friends: " + a.userName + " and " + b.userName);
    }

    private Map<String, Object> editProfile(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        String userName = s(f, "userName"), email = s(f, "email"), mobile = s(f, "mobile_no");
        if (!userName.isEmpty() && byUserName(userName) != null && byUserName(userName) != u) {
            return fail("202", "Username already registered.");
        }
        if (!email.isEmpty() && byEmail(email) != null && byEmail(email) != u) return fail("202", "Email ID already registered.");
        if (!mobile.isEmpty() && byMobile(mobile) != null && byMobile(mobile) != u) return fail("202", "Mobile No. already registered.");
        if (!userName.isEmpty()) u.userName = userName;
        if (!email.isEmpty() && !email.equalsIgnoreCase(u.email)) {
            u.email = email;
            u.emailStatus = "0";
        }
        if (f.containsKey("mobile_no")) u.mobile = mobile;
        if (f.containsKey("facebook_profile_url")) u.fbURL = s(f, "facebook_profile_url");
        if (f.containsKey("twitter_profile_url")) u.twitterURL = s(f, "twitter_profile_url");
        if (f.containsKey("instagram_profile_url")) u.instagramURL = s(f, "instagram_profile_url");
        if (!s(f, "gender").isEmpty()) u.gender = gender(s(f, "gender"));
        if (f.containsKey("gender_disclose")) u.genderDisclose = s(f, "gender_disclose");
        if (f.containsKey("location_disclose")) u.locationDisclose = s(f, "location_disclose");
        if (f.containsKey("bio")) u.bio = s(f, "bio");
        if (f.containsKey("dob")) u.dob = s(f, "dob");
        if (f.containsKey("share_mobile")) u.shareMobile = s(f, "share_mobile");
        Map<String, Object> m = ok("Profile updated");
        m.put("user", userJson(u, u));
        return m;
    }

    private Map<String, Object> editProfileImage(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        String url = server.storeImage("profile_" + u.id, f.get("profile_pic_base64"));
        if (url.isEmpty()) return fail("201", "The image could not be read");
        u.imageUrl = url;
        activity(u, "<b>" + esc(u.userName) + "</b> changed the profile picture");
        Map<String, Object> m = recentActivities(f);
        m.put("status", "Profile picture updated");
        m.put("responsedetails", "Profile picture updated");
        m.put("image_url", url);
        return m;
    }

    private Map<String, Object> uploadSixPhotos(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        String position = s(f, "image_position");
        if (!position.matches("[1-6]")) return fail("201", "image_position must be 1 to 6");
        String url = server.storeImage("photo_" + u.id, f.get("image_base64"));
        if (url.isEmpty()) return fail("201", "The image could not be read");
        Photo p = photos.get(s(f, "image_id"));
        if (p == null || !p.owner.equals(u.id)) {
            p = null;
            for (Photo q : photos.values()) if (q.owner.equals(u.id) && q.position.equals(position)) p = q;
        }
        if (p == null) {
            p = new Photo();
            p.id = String.valueOf(nextPhotoId++);
            p.owner = u.id;
            photos.put(p.id, p);
        } else {
            p.seenBy.clear();
        }
        p.position = position;
        p.url = url;
        activity(u, "<b>" + esc(u.userName) + "</b> added a new photo");
        Map<String, Object> m = ok("Photo uploaded");
        m.put("image_id", p.id);
        m.put("img_url", url);
        return m;
    }

    /** No userID is sent: the viewer is the user who last called from the same device. */
    private Map<String, Object> seenSixPhoto(Map<String, String> f) {
        Photo p = photos.get(s(f, "image_id"));
        if (p == null) return fail("201", "Photo not found");
        String viewer = deviceUsers.get(s(f, "device_id") + "|" + s(f, "device_token"));
        if (viewer == null) return fail("201", "Unknown device");
        if (yes(s(f, "isSeen"))) p.seenBy.add(viewer);
        return ok("Seen");
    }

    private Map<String, Object> favSixPhoto(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        Photo p = photos.get(s(f, "image_id"));
        if (p == null || (!s(f, "friend_user_id").isEmpty() && !p.owner.equals(s(f, "friend_user_id")))) {
            return fail("201", "Photo not found");
        }
        if (blocked(u.id, p.owner)) return fail("201", "User not available");
        if (yes(s(f, "isFavourite"))) p.favBy.add(u.id);
        else p.favBy.remove(u.id);
        Map<String, Object> m = ok(yes(s(f, "isFavourite")) ? "Added to favourites" : "Removed from favourites");
        m.put("fav_count", String.valueOf(p.favBy.size()));
        return m;
    }

    private Map<String, Object> favListSixPhoto(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        Photo p = photos.get(s(f, "image_id"));
        if (p == null) return fail("201", "Photo not found");
        List<U> list = new ArrayList<>();
        for (String id : p.favBy) {
            U o = users.get(id);
            if (o != null && !blocked(u.id, id)) list.add(o);
        }
        list.sort(Comparator.comparing(o -> o.userName.toLowerCase(Locale.ROOT)));
        Map<String, Object> m = ok("Success");
        m.put("data", data("favourite", usersJson(list, u)));
        return m;
    }

    private Map<String, Object> updateApproachability(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        u.approachability = String.valueOf((int) StubServer.num(f.get("approachability"), 0));
        server.log("approachability of " + u.userName + ": " + u.approachability);
        return profileResponse(u, u);
    }

    // ---------------------------------------------------------------- points, ranking, activities

    private Map<String, Object> points(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        List<Object> list = new ArrayList<>();
        for (int i = pointsHistory.size() - 1; i >= 0; i--) {
            PointsEntry e = pointsHistory.get(i);
            if (!e.user.equals(u.id)) continue;
            U subject = users.containsKey(e.friend) ? users.get(e.friend) : u;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("image_url", subject.imageUrl);
            m.put("name", subject.name);
            m.put("username", subject.userName);
            m.put("point", "+" + e.points);
            m.put("rank", String.valueOf(rank(subject)));
            m.put("worth", String.valueOf(friendCount(subject)));
            m.put("date", date(e.time));
            m.put("userID", subject.id);
            m.put("data", e.text);
            m.put("gender", subject.gender);
            list.add(m);
        }
        if (list.isEmpty()) return fail("201", "No points yet. Add friends to earn points.");
        Map<String, Object> m = ok("Success");
        m.put("data", data("points", list));
        return m;
    }

    private Map<String, Object> topRanking(Map<String, String> f) {
        U me = me(f);
        List<U> list = new ArrayList<>();
        for (U u : users.values()) if (me == null || !blocked(me.id, u.id)) list.add(u);
        list.sort((a, b) -> a.points != b.points ? b.points - a.points : rank(b) != rank(a) ? rank(b) - rank(a) : a.id.compareTo(b.id));
        List<Object> out = new ArrayList<>();
        for (U u : list.subList(0, Math.min(50, list.size()))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", u.name);
            m.put("userID", u.id);
            m.put("userName", u.userName);
            m.put("rank", String.valueOf(rank(u)));
            m.put("points", String.valueOf(u.points));
            out.add(m);
        }
        Map<String, Object> m = ok("Success");
        m.put("data", data("ranking", out));
        return m;
    }

    /** Activities of the caller's friends, newest first, 20 a page. */
    private Map<String, Object> recentActivities(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        List<Activity> list = new ArrayList<>();
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i);
            if (friends(u.id, a.actor) && !blocked(u.id, a.actor)) list.add(a);
        }
        int size = 20, pageNo = pageNo(f);
        List<Object> out = new ArrayList<>();
        for (int i = (pageNo - 1) * size; i < Math.min(list.size(), pageNo * size); i++) {
            Activity a = list.get(i);
            U actor = users.get(a.actor);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("imgUrl", actor.imageUrl);
            m.put("description", a.text);
            m.put("time", ago(a.time));
            m.put("friend_user_id", actor.id);
            out.add(m);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("page", page(pageNo, list.size(), size));
        d.put("recent_activities", out);
        Map<String, Object> m = ok("Success");
        m.put("data", d);
        return m;
    }

    // ---------------------------------------------------------------- social

    private Map<String, Object> friendRequestResponse(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        U other = users.get(s(f, "friend_user_id"));
        if (other == null || requests.remove(other.id + "|" + u.id) == null) {
            return fail("201", "There is no friend request from this user");
        }
        answered(u, other, "friend_request_received", "");
        if (yes(s(f, "status"))) {
            makeFriends(u, other, catalog.friendPoints(), "");
            notify(other, "friend_request_approved", u, "", "", "accepted", "", "");
            return ok("Friend request accepted");
        }
        notify(other, "friend_request_rejected", u, "", "", "declined", "", "");
        return ok("Friend request declined");
    }

    private static final Set<String> MEDIA = new HashSet<>(java.util.Arrays.asList("facebook", "twitter", "instagram", "contact"));

    private Map<String, Object> socialFriendRequest(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        U other = users.get(s(f, "friend_user_id"));
        String media = s(f, "social_media").toLowerCase(Locale.ROOT);
        if (other == null || blocked(u.id, other.id)) return fail("500", "User not available");
        if (!MEDIA.contains(media)) return fail("500", "Unknown social media " + media);
        if (!friends(u.id, other.id)) return fail("500", "Only friends can ask for this");
        String key = u.id + "|" + other.id + "|" + media;
        if ("pending".equals(socialRequests.get(key))) return fail("201", "Request already sent");
        socialRequests.put(key, "pending");
        notify(other, "social_media_request", u, media, "", "pending", "", "");
        return ok("Request sent");
    }

    private Map<String, Object> socialFriendRequestResponse(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        U other = users.get(s(f, "friend_user_id"));
        String media = s(f, "social_media").toLowerCase(Locale.ROOT);
        String key = other == null ? "" : other.id + "|" + u.id + "|" + media;
        if (!"pending".equals(socialRequests.get(key))) return fail("500", "There is no such request");
        boolean accepted = yes(s(f, "status"));
        socialRequests.put(key, accepted ? "accepted" : "declined");
        answered(u, other, "social_media_request", media);
        notify(other, "social_media_respond", u, media, accepted ? s(f, "social_media_url") : "",
                accepted ? "accepted" : "declined", "", "");
        return ok(accepted ? "Request accepted" : "Request declined");
    }

    private Map<String, Object> friendsResponse(String status, List<U> list, U viewer) {
        list.sort(Comparator.comparing(o -> o.userName.toLowerCase(Locale.ROOT)));
        Map<String, Object> m = ok(status);
        m.put("data", data("friends", usersJson(list, viewer)));
        return m;
    }

    private Map<String, Object> friendList(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        List<U> list = new ArrayList<>();
        for (U o : friendsOf(u)) if (!blocked(u.id, o.id)) list.add(o);
        return friendsResponse("Success", list, u);
    }

    /** The caller's Facebook friends (stored by social/addfriendlist) who are users here. */
    private Map<String, Object> facebookFriendList(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        List<U> list = new ArrayList<>();
        for (U o : users.values()) {
            if (o != u && !o.fbUserId.isEmpty() && u.facebookFriendIds.contains(o.fbUserId) && !blocked(u.id, o.id)) list.add(o);
        }
        return friendsResponse("Success", list, u);
    }

    /** facebook_friends: the Graph friends array ([{"id":..,"name":..}]) or an object holding it as "data". */
    private Map<String, Object> addFacebookFriends(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        try {
            JsonElement e = new JsonParser().parse(s(f, "facebook_friends").isEmpty() ? "[]" : s(f, "facebook_friends"));
            JsonArray a = e.isJsonArray() ? e.getAsJsonArray()
                    : e.isJsonObject() && e.getAsJsonObject().has("data") ? e.getAsJsonObject().getAsJsonArray("data") : new JsonArray();
            for (JsonElement x : a) {
                if (x.isJsonObject() && x.getAsJsonObject().has("id")) u.facebookFriendIds.add(x.getAsJsonObject().get("id").getAsString());
                else if (x.isJsonPrimitive()) u.facebookFriendIds.add(x.getAsString());
            }
        } catch (JsonParseException | IllegalStateException e) {
            return fail("201", "facebook_friends is not a JSON list");
        }
        return facebookFriendList(f);
    }

    /** timeframe: "1d", "12h", "30m" (a bare number counts days); without it the block is for good. */
    private Map<String, Object> block(Map<String, String> f, boolean timed) {
        U u = me(f);
        if (u == null) return unknownUser();
        U other = users.get(s(f, "friend_user_id"));
        if (other == null || other == u) return fail("201", "User not found");
        String key = u.id + "|" + other.id;
        if (!timed && !yes(s(f, "status"))) {
            if (blocks.remove(key) == null) return fail("201", "This user is not blocked");
            return blockListResponse(u, "User unblocked");
        }
        long until = Long.MAX_VALUE;
        if (timed) {
            String t = s(f, "timeframe").toLowerCase(Locale.ROOT);
            long n = (long) StubServer.num(StubServer.digits(t), 0);
            if (n <= 0) return fail("201", "Unknown timeframe " + t);
            long unit = t.endsWith("m") ? 60_000L : t.endsWith("h") ? 3_600_000L : 86_400_000L;
            until = System.currentTimeMillis() + n * unit;
        }
        blocks.put(key, until);
        friendships.remove(pair(u.id, other.id));
        requests.remove(u.id + "|" + other.id);
        requests.remove(other.id + "|" + u.id);
        server.log(u.userName + " blocked " + other.userName + (timed ? " until " + StubServer.utc(until) : ""));
        return blockListResponse(u, "User blocked");
    }

    private Map<String, Object> blockListResponse(U u, String status) {
        List<U> list = new ArrayList<>();
        for (U o : users.values()) if (blockedBy(u.id, o.id)) list.add(o);
        return friendsResponse(status, list, u);
    }

    private Map<String, Object> unfriend(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        U other = users.get(s(f, "friend_user_id"));
        if (other == null || !friendships.remove(pair(u.id, other.id))) return fail("201", "You are not friends");
        List<U> list = new ArrayList<>();
        for (U o : friendsOf(u)) if (!blocked(u.id, o.id)) list.add(o);
        return friendsResponse("Unfriended", list, u);
    }

    private Map<String, Object> blockList(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        return blockListResponse(u, "Success");
    }

    private Map<String, Object> notificationList(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        List<Object> list = new ArrayList<>();
        for (int i = notifications.size() - 1; i >= 0; i--) {
            Note n = notifications.get(i);
            U from = users.get(n.from);
            if (!n.to.equals(u.id) || from == null || (!n.from.equals(u.id) && blocked(u.id, n.from))) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("notification_id", n.id);
            m.put("notification_type", n.type);
            m.put("friend_user_id", from.id);
            m.put("friend_pic_url", from.imageUrl);
            m.put("friend_name", from.name);
            m.put("friend_gender", from.gender);
            m.put("social_media", n.socialMedia);
            m.put("social_media_url", n.url);
            m.put("status", n.status);
            m.put("new_rank", n.newRank);
            m.put("text", n.text);
            list.add(m);
        }
        Map<String, Object> m = ok("Success");
        m.put("notifications", list);
        return m;
    }

    // ---------------------------------------------------------------- map and search

    private Map<String, Object> settingsJson(U u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("desired_visibility", u.desiredVisibility);
        m.put("own_visibility", u.ownVisibility);
        m.put("approachability", u.approachability);
        m.put("friendsonlyvisible", u.friendsOnly);
        m.put("ghost_mode", u.ghostMode);
        return m;
    }

    /**
     * People near the caller. desired_visibility is how far (km) the caller looks (as sent, else as
     * saved), own_visibility how far away a user may be seen from; 0 means no limit. Users in ghost mode, users who show
     * themselves to friends only (to non-friends), blocked users and users with no position are
     * left out. mapSettings first stores the caller's settings.
     */
    private Map<String, Object> map(Map<String, String> f, boolean saveSettings) {
        U u = me(f);
        if (u == null) return unknownUser();
        if (saveSettings) {
            u.desiredVisibility = String.valueOf((int) StubServer.num(f.get("desired_visibility"), 0));
            u.ownVisibility = String.valueOf((int) StubServer.num(f.get("own_visibility"), 0));
            u.approachability = String.valueOf((int) StubServer.num(f.get("approachability"), 0));
            u.friendsOnly = String.valueOf(yes(s(f, "friendsonlyvisible")));
            u.ghostMode = String.valueOf(yes(s(f, "ghost_mode")));
            server.log("map settings of " + u.userName);
        }
        double lat = StubServer.num(f.get("latitude"), u.lat), lng = StubServer.num(f.get("longitude"), u.lng);
        if (lat == 0 && lng == 0) {
            lat = u.lat;
            lng = u.lng;
        }
        double looking = StubServer.num(f.containsKey("desired_visibility") ? f.get("desired_visibility") : u.desiredVisibility, 0);
        List<U> people = new ArrayList<>();
        final double fLat = lat, fLng = lng;
        for (U o : users.values()) {
            if (o == u || yes(o.ghostMode) || (o.lat == 0 && o.lng == 0) || blocked(u.id, o.id)) continue;
            if (yes(o.friendsOnly) && !friends(u.id, o.id)) continue;
            double d = StubServer.km(lat, lng, o.lat, o.lng);
            double visible = StubServer.num(o.ownVisibility, 0);
            if ((looking > 0 && d > looking) || (visible > 0 && d > visible)) continue;
            people.add(o);
        }
        people.sort(Comparator.comparingDouble(o -> StubServer.km(fLat, fLng, o.lat, o.lng)));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("business", catalog.near(lat, lng, looking));
        d.put("people", usersJson(people, u));
        d.put("settings", settingsJson(u));
        Map<String, Object> m = ok(saveSettings ? "Settings saved" : "Success");
        m.put("data", d);
        return m;
    }

    /** People (name or username) and venues (Catalog) matching search_string, nearest first. */
    private Map<String, Object> search(Map<String, String> f) {
        U u = me(f);
        if (u == null) return unknownUser();
        String q = s(f, "search_string").toLowerCase(Locale.ROOT);
        double lat = StubServer.num(f.get("latitude"), u.lat), lng = StubServer.num(f.get("longitude"), u.lng);
        List<U> people = new ArrayList<>();
        if (!q.isEmpty()) {
            for (U o : users.values()) {
                if (o == u || blocked(u.id, o.id)) continue;
                if (o.name.toLowerCase(Locale.ROOT).contains(q) || o.userName.toLowerCase(Locale.ROOT).contains(q)) people.add(o);
            }
        }
        people.sort(Comparator.comparingDouble(o -> StubServer.km(lat, lng, o.lat, o.lng)));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("business", catalog.search(q, lat, lng));
        d.put("people", usersJson(people, u));
        Map<String, Object> m = ok("Success");
        m.put("data", d);
        return m;
    }
}
