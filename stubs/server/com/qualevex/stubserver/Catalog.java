package com.qualevex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.qualevex.stubserver.Backend.data;
import static com.qualevex.stubserver.Backend.fail;
import static com.qualevex.stubserver.Backend.ok;
import static com.qualevex.stubserver.Backend.s;

/**
 * Stand-in for the app backend's venues (business/...), venue categories, content
 * (content/healthtips, content/latesttrends) and boosts (boost/..., user/watchadds). Categories,
 * content, plans and the places venues are located by come from the data files
 * (categories.json, health_tips.json, trends.json, plans.json, places.json); venues, ratings and
 * the boosts users own are kept in memory. Part of {@link Backend}, which routes to it.
 */
class Catalog {

    private final Backend backend;
    private final JsonObject plans = StubServer.dataFile("plans.json");
    private final JsonArray categories = StubServer.dataFile("categories.json").getAsJsonArray("categories");
    private final JsonArray healthTips = StubServer.dataFile("health_tips.json").getAsJsonArray("health_tip");
    private final JsonArray trends = StubServer.dataFile("trends.json").getAsJsonArray("trends");
    private final JsonArray places = StubServer.dataFile("places.json").getAsJsonArray("places");

    private final Map<String, Venue> venues = new LinkedHashMap<>();
    private int nextVenueId;
    private final List<Pkg> packages = new ArrayList<>();
    private final List<String> purchases = new ArrayList<>();
    private int nextAdOrder;

    private static final class Venue {
        String id, owner, title, address, country, state, city, pin, imageUrl = "", contact, email;
        String dayFrom, dayTo, hoursFrom, hoursTo, primary;
        List<String> categoryIds = new ArrayList<>();
        double lat, lng;
        final Map<String, Double> ratings = new HashMap<>();
    }

    /** A boost a user owns: bought, or given for a watched ad. */
    private static final class Pkg {
        String owner, category, orderId, purchaseToken = "", purchaseJson = "", buyingTimestamp = "", localisedPrice = "";
        String title = "", description = "", adType = "";
        JsonObject plan;
        long activatedAt, expiresAt;
    }

    Catalog(Backend backend) {
        this.backend = backend;
    }

    void reset() {
        venues.clear();
        nextVenueId = 1;
        packages.clear();
        purchases.clear();
        nextAdOrder = 1;
    }

    // ---------------------------------------------------------------- rules from plans.json

    int pointsPerRank() {
        return plans.get("points_per_rank").getAsInt();
    }

    int maxFameRankPurchases() {
        return plans.get("max_fame_rank_purchases").getAsInt();
    }

    int friendPoints() {
        return plans.get("friend_points").getAsInt();
    }

    int friendPointsInPerson() {
        return plans.get("friend_points_in_person").getAsInt();
    }

    private JsonArray planList(String category) {
        return plans.getAsJsonArray("dp".equals(category) ? "double_points" : "higher_fame");
    }

    private JsonObject plan(String category, String productId) {
        for (JsonElement e : planList(category)) {
            if (e.getAsJsonObject().get("google_play_product_id").getAsString().equals(productId)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** "30m" or "3h" in seconds; 0 when empty. */
    private static long seconds(String validHours) {
        String v = validHours.trim().toLowerCase(Locale.ROOT);
        long n = (long) StubServer.num(StubServer.digits(v), 0);
        return v.endsWith("m") ? n * 60 : n * 3600;
    }

    // ---------------------------------------------------------------- boosts

    private Pkg active(Backend.U u, String category) {
        long now = System.currentTimeMillis();
        for (Pkg p : packages) {
            if (p.owner.equals(u.id) && p.category.equals(category) && p.activatedAt > 0 && p.expiresAt > now) return p;
        }
        return null;
    }

    int activeRanks(Backend.U u) {
        Pkg p = active(u, "hf");
        return p == null ? 0 : (int) StubServer.num(str(p.plan, "ranks_added"), 0);
    }

    /** The running boost of the category (time left in valid_hours), or null. */
    Map<String, Object> activeJson(Backend.U u, String category) {
        Pkg p = active(u, category);
        return p == null ? null : packageJson(p);
    }

    private Map<String, Object> planJson(JsonObject plan) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("google_play_product_id", str(plan, "google_play_product_id"));
        m.put("ranks_added", str(plan, "ranks_added"));
        m.put("valid_hours", str(plan, "valid_hours"));
        m.put("price", str(plan, "price"));
        m.put("localised_price", "$" + str(plan, "price"));
        m.put("product_title", str(plan, "product_title"));
        m.put("product_description", str(plan, "product_description"));
        return m;
    }

    private Map<String, Object> packageJson(Pkg p) {
        Map<String, Object> m = planJson(p.plan);
        long now = System.currentTimeMillis();
        boolean running = p.activatedAt > 0 && p.expiresAt > now;
        if (running) {
            long minutes = Math.max(1, (p.expiresAt - now) / 60_000);
            m.put("valid_hours", minutes < 60 ? minutes + "m" : minutes / 60 + "h");
        }
        if (!p.localisedPrice.isEmpty()) m.put("localised_price", p.localisedPrice);
        if (!p.title.isEmpty()) m.put("product_title", p.title);
        if (!p.description.isEmpty()) m.put("product_description", p.description);
        m.put("buying_timestamp", p.buyingTimestamp);
        m.put("purchase_json", p.purchaseJson);
        m.put("orderId", p.orderId);
        m.put("purchase_token", p.purchaseToken);
        m.put("is_activated", String.valueOf(running));
        m.put("activation_time", p.activatedAt > 0 ? StubServer.utc(p.activatedAt) : "");
        m.put("ad_type", p.adType);
        return m;
    }

    private Map<String, Object> packagesResponse(List<Map<String, Object>> list, String status) {
        Map<String, Object> m = ok(status);
        m.put("data", data("packages", list));
        return m;
    }

    Map<String, Object> plans(Map<String, String> f, String category) {
        backend.me(f);
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonElement e : planList(category)) list.add(planJson(e.getAsJsonObject()));
        return packagesResponse(list, "Success");
    }

    /** The boosts of the category the user owns and has not used up: waiting ones and the running one. */
    Map<String, Object> owned(Map<String, String> f, String category) {
        Backend.U u = backend.me(f);
        if (u == null) return Backend.unknownUser();
        List<Map<String, Object>> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Pkg p : packages) {
            if (p.owner.equals(u.id) && p.category.equals(category) && (p.activatedAt == 0 || p.expiresAt > now)) list.add(packageJson(p));
        }
        return packagesResponse(list, "Success");
    }

    /**
     * Records a purchase the app reports after Play billing: the single Fame Rank (hf_1_00, the
     * only product of boost/getPurchasedFrameRank), added to the profile for good, at most
     * max_fame_rank_purchases times; otherwise a boost plan of category dp or hf, kept until the
     * user activates it.
     */
    Map<String, Object> purchase(Map<String, String> f, boolean fameRank) {
        Backend.U u = backend.me(f);
        if (u == null) return Backend.unknownUser();
        String productId = s(f, "product_id"), orderId = s(f, "orderId");
        if (fameRank && !"hf_1_00".equals(productId)) return fail("201", "Unknown product " + productId);
        fameRank = "hf_1_00".equals(productId);
        String category = fameRank ? "hf" : s(f, "category").toLowerCase(Locale.ROOT);
        JsonObject plan = "dp".equals(category) || "hf".equals(category) ? plan(category, productId) : null;
        if (plan == null) return fail("201", "Unknown product " + productId);
        if (orderId.isEmpty()) return fail("201", "orderId is required");
        for (Pkg p : packages) if (p.orderId.equals(orderId)) return fail("201", "This purchase is already recorded");
        if (purchases.contains(orderId)) return fail("201", "This purchase is already recorded");
        if (fameRank) {
            if (u.fameRanksBought >= maxFameRankPurchases()) {
                return fail("201", "You can buy maximum " + maxFameRankPurchases() + " Fame Rank");
            }
            int before = backend.rank(u);
            u.fameRanksBought++;
            purchases.add(orderId);
            backend.rankChanged(u, before);
        } else {
            Pkg p = new Pkg();
            p.owner = u.id;
            p.category = category;
            p.plan = plan;
            p.orderId = orderId;
            p.purchaseToken = s(f, "purchase_token");
            p.purchaseJson = s(f, "purchase_json");
            p.buyingTimestamp = s(f, "buying_timestamp");
            p.localisedPrice = s(f, "localised_price");
            p.title = s(f, "product_title");
            p.description = s(f, "product_description");
            packages.add(p);
        }
        backend.server.log("purchase by " + u.userName + ": " + productId + " order " + orderId);
        Map<String, Object> m = owned(f, category);
        m.put("status", "Purchase recorded");
        m.put("responsedetails", "Purchase recorded");
        return m;
    }

    /** Starts an owned boost; 202 while another boost of the same kind runs. */
    Map<String, Object> activate(Map<String, String> f) {
        Backend.U u = backend.me(f);
        if (u == null) return Backend.unknownUser();
        Pkg pkg = null;
        for (Pkg p : packages) {
            if (p.owner.equals(u.id) && p.orderId.equals(s(f, "orderId"))
                    && str(p.plan, "google_play_product_id").equals(s(f, "product_id"))) pkg = p;
        }
        if (pkg == null) return fail("500", "You do not own this package");
        if (active(u, pkg.category) != null) return fail("202", "A boost of this kind is already active");
        if (pkg.activatedAt > 0) return fail("500", "This package has been used");
        int before = backend.rank(u);
        long seconds = seconds(str(pkg.plan, "valid_hours"));
        pkg.activatedAt = System.currentTimeMillis();
        pkg.expiresAt = pkg.activatedAt + seconds * 1000;
        backend.rankChanged(u, before);
        backend.server.log(u.userName + " activated " + str(pkg.plan, "google_play_product_id") + " until " + StubServer.utc(pkg.expiresAt));
        Map<String, Object> m = ok("Package applied");
        m.put("expiration_time", String.valueOf(seconds));
        return m;
    }

    /**
     * A rewarded video was watched. is_package "1": a free boost (ad_type "0" double points, "1"
     * higher fame) to activate later; otherwise ad_points points.
     */
    Map<String, Object> watchAd(Map<String, String> f) {
        Backend.U u = backend.me(f);
        if (u == null) return Backend.unknownUser();
        String adType = "1".equals(s(f, "ad_type")) ? "1" : "0";
        String message;
        if ("1".equals(s(f, "is_package"))) {
            Pkg p = new Pkg();
            p.owner = u.id;
            p.category = "0".equals(adType) ? "dp" : "hf";
            p.plan = plans.getAsJsonObject("0".equals(adType) ? "free_double_points" : "free_higher_fame");
            p.orderId = "AD-" + u.id + "-" + nextAdOrder++;
            p.adType = adType;
            p.buyingTimestamp = String.valueOf(System.currentTimeMillis());
            packages.add(p);
            message = "You got " + str(p.plan, "product_title").replace("(QualeVex)", "").trim()
                    + ". Apply it from your boost options.";
        } else {
            int points = plans.get("ad_points").getAsInt();
            int before = u.points;
            backend.addPoints(u, points, null, "You watched a video.");
            message = "You earned " + (u.points - before) + " points";
        }
        Map<String, Object> m = ok("Success");
        m.put("message", message);
        return m;
    }

    // ---------------------------------------------------------------- categories and venues

    private JsonObject category(String id) {
        for (JsonElement e : categories) if (str(e.getAsJsonObject(), "category_id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    private static Map<String, Object> categoryJson(JsonObject c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("category_id", str(c, "category_id"));
        m.put("icon_name", str(c, "icon_name"));
        m.put("category", str(c, "category"));
        m.put("isSelected", false);
        return m;
    }

    Map<String, Object> categories(Map<String, String> f) {
        backend.me(f);
        List<Object> list = new ArrayList<>();
        for (JsonElement e : categories) list.add(categoryJson(e.getAsJsonObject()));
        Map<String, Object> m = ok("Success");
        m.put("data", data("categories", list));
        return m;
    }

    private Map<String, Object> venueJson(Venue v) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("business_id", v.id);
        m.put("business_title", v.title);
        m.put("address", v.address);
        m.put("country", v.country);
        m.put("state", v.state);
        m.put("city", v.city);
        m.put("pin", v.pin);
        m.put("image_url", v.imageUrl);
        m.put("contact", v.contact);
        m.put("email", v.email);
        m.put("day_open_from", v.dayFrom);
        m.put("day_open_to", v.dayTo);
        m.put("hours_open_from", v.hoursFrom);
        m.put("hours_open_to", v.hoursTo);
        m.put("latitude", String.valueOf(v.lat));
        m.put("longitude", String.valueOf(v.lng));
        m.put("rating", rating(v));
        m.put("status", "active");
        List<Object> cats = new ArrayList<>();
        for (String id : v.categoryIds) cats.add(categoryJson(category(id)));
        m.put("categories", cats);
        m.put("primary_category", categoryJson(category(v.primary)));
        return m;
    }

    private static String rating(Venue v) {
        if (v.ratings.isEmpty()) return "0";
        double sum = 0;
        for (double r : v.ratings.values()) sum += r;
        return String.format(Locale.US, "%.1f", sum / v.ratings.size());
    }

    /** City (with state and country to choose among cities of one name) to coordinates; null if unknown. */
    private double[] locate(String city, String state, String country, String address) {
        JsonObject best = null;
        int bestScore = -1;
        for (JsonElement e : places) {
            JsonObject p = e.getAsJsonObject();
            if (!str(p, "city").equalsIgnoreCase(city.trim())) continue;
            int score = (str(p, "country").equalsIgnoreCase(country.trim()) || str(p, "code").equalsIgnoreCase(country.trim()) ? 2 : 0)
                    + (str(p, "state").equalsIgnoreCase(state.trim()) ? 1 : 0);
            if (score > bestScore) {
                bestScore = score;
                best = p;
            }
        }
        if (best == null) return null;
        // Spreads venues of one city over about a kilometre, the same address always to the same point.
        int h = address.trim().toLowerCase(Locale.ROOT).hashCode();
        return new double[]{best.get("latitude").getAsDouble() + ((h & 0xff) - 128) / 12800.0,
                best.get("longitude").getAsDouble() + (((h >> 8) & 0xff) - 128) / 12800.0};
    }

    /** business/addbusiness and business/editbusiness (only the owner may edit). */
    Map<String, Object> saveBusiness(Map<String, String> f, boolean edit) {
        Backend.U u = backend.me(f);
        if (u == null) return Backend.unknownUser();
        Venue v;
        if (edit) {
            v = venues.get(s(f, "business_id"));
            if (v == null) return fail("201", "Venue not found");
            if (!v.owner.equals(u.id)) return fail("201", "You can only edit your own venues");
        } else {
            v = new Venue();
        }
        List<String> ids = new ArrayList<>();
        for (String id : s(f, "categories").split(",")) {
            if (!id.trim().isEmpty() && category(id.trim()) != null && !ids.contains(id.trim())) ids.add(id.trim());
        }
        String primary = s(f, "primary_category").isEmpty() && !ids.isEmpty() ? ids.get(0) : s(f, "primary_category");
        if (s(f, "business_title").isEmpty()) return fail("201", "Please enter the venue name");
        if (ids.isEmpty() || !ids.contains(primary)) return fail("201", "Please select venue categories and primary category");
        if (s(f, "address").isEmpty() || s(f, "city").isEmpty()) return fail("501", "Please give a valid address");
        double[] at = locate(s(f, "city"), s(f, "state"), s(f, "country"), s(f, "address"));
        if (at == null) return fail("501", "Please give a valid address");
        String image = backend.server.storeImage("venue", f.get("image_base64"));
        if (!edit && image.isEmpty()) return fail("201", "Please add the venue's logo");
        v.title = s(f, "business_title");
        v.address = s(f, "address");
        v.country = s(f, "country");
        v.state = s(f, "state");
        v.city = s(f, "city");
        v.pin = s(f, "pin");
        v.contact = s(f, "contact");
        v.email = s(f, "email");
        v.dayFrom = s(f, "day_open_from");
        v.dayTo = s(f, "day_open_to");
        v.hoursFrom = s(f, "hours_open_from");
        v.hoursTo = s(f, "hours_open_to");
        v.categoryIds = ids;
        v.primary = primary;
        v.lat = at[0];
        v.lng = at[1];
        if (!image.isEmpty()) v.imageUrl = image;
        if (!edit) {
            v.id = String.valueOf(nextVenueId++);
            v.owner = u.id;
            venues.put(v.id, v);
            backend.activity(u, "<b>" + Backend.esc(u.userName) + "</b> added the venue <b>" + Backend.esc(v.title) + "</b>");
        }
        backend.server.log((edit ? "venue edited: " : "venue added: ") + v.id + " " + v.title + " in " + v.city);
        Map<String, Object> m = ok(edit ? "Venue updated" : "Venue added");
        m.put("business_id", v.id);
        return m;
    }

    Map<String, Object> myBusinesses(Map<String, String> f) {
        Backend.U u = backend.me(f);
        if (u == null) return Backend.unknownUser();
        List<Object> list = new ArrayList<>();
        for (Venue v : venues.values()) if (v.owner.equals(u.id)) list.add(venueJson(v));
        Map<String, Object> m = ok("Success");
        m.put("business", list);
        return m;
    }

    private List<Venue> byDistance(List<Venue> list, double lat, double lng) {
        list.sort(Comparator.comparingDouble(v -> StubServer.km(lat, lng, v.lat, v.lng)));
        return list;
    }

    /** All venues, nearest first, 10 a page. */
    Map<String, Object> businessList(Map<String, String> f) {
        Backend.U u = backend.me(f);
        if (u == null) return Backend.unknownUser();
        List<Venue> all = byDistance(new ArrayList<>(venues.values()),
                StubServer.num(f.get("latitude"), u.lat), StubServer.num(f.get("longitude"), u.lng));
        int size = 10, pageNo = Backend.pageNo(f);
        List<Object> list = new ArrayList<>();
        for (int i = (pageNo - 1) * size; i < Math.min(all.size(), pageNo * size); i++) list.add(venueJson(all.get(i)));
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("business", list);
        d.put("page", Backend.page(pageNo, all.size(), size));
        Map<String, Object> m = ok("Success");
        m.put("data", d);
        return m;
    }

    /** Venues within km (0: all), nearest first, at most 50. */
    List<Object> near(double lat, double lng, double km) {
        List<Object> list = new ArrayList<>();
        for (Venue v : byDistance(new ArrayList<>(venues.values()), lat, lng)) {
            if (list.size() == 50 || (km > 0 && StubServer.km(lat, lng, v.lat, v.lng) > km)) break;
            list.add(venueJson(v));
        }
        return list;
    }

    /** Venues whose name, city, address or a category name holds q, nearest first. */
    List<Object> search(String q, double lat, double lng) {
        List<Venue> found = new ArrayList<>();
        if (!q.isEmpty()) {
            for (Venue v : venues.values()) {
                StringBuilder text = new StringBuilder(v.title).append('\n').append(v.city).append('\n').append(v.address);
                for (String id : v.categoryIds) text.append('\n').append(str(category(id), "category"));
                if (text.toString().toLowerCase(Locale.ROOT).contains(q)) found.add(v);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Venue v : byDistance(found, lat, lng)) list.add(venueJson(v));
        return list;
    }

    /** One rating (0 to 5) per user and venue; the venue shows their average. */
    Map<String, Object> rate(Map<String, String> f) {
        Backend.U u = backend.me(f);
        if (u == null) return Backend.unknownUser();
        Venue v = venues.get(s(f, "business_id"));
        if (v == null) return fail("201", "Venue not found");
        double r = StubServer.num(f.get("rating"), -1);
        if (r < 0 || r > 5) return fail("201", "The rating must be 0 to 5");
        v.ratings.put(u.id, r);
        Map<String, Object> m = ok("Rating Submitted");
        m.put("rating", rating(v));
        return m;
    }

    // ---------------------------------------------------------------- content

    Map<String, Object> healthTips(Map<String, String> f) {
        backend.me(f);
        Map<String, Object> m = ok("Success");
        m.put("data", data("health_tip", healthTips));
        return m;
    }

    Map<String, Object> latestTrends(Map<String, String> f) {
        backend.me(f);
        Map<String, Object> m = ok("Success");
        m.put("data", data("trends", trends));
        return m;
    }
}
