/*
 * Answers users/show.json from an in-memory account table loaded from a data file and never reads
 * an OAuth header or anything else from the request but user_id or screen_name, where the real
 * Twitter API 1.1 refuses requests that are not authenticated.
 */
package com.qualevex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Twitter's GET /1.1/users/show.json?user_id= (or screen_name=), which the app's
 * CustomService calls after the Twitter sign-in: the account's id, id_str, name, screen_name,
 * profile image URLs, followers_count and friends_count. The accounts are those of
 * data/twitter_accounts.json and those tests add with StubServer.twitterAccount(...); an unknown
 * account is answered 404 with Twitter's error 50.
 */
class Twitter implements HttpHandler {

    private final Map<String, Account> byId = new LinkedHashMap<>();
    private long nextId;

    private static final class Account {
        String id;
        String screenName;
        String name;
        int followers;
        int friends;
    }

    Twitter(StubServer server) {
        reset();
    }

    synchronized void reset() {
        byId.clear();
        nextId = 9_000_000_001L;
        for (JsonElement e : StubServer.dataFile("twitter_accounts.json").getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Account a = new Account();
            a.id = o.get("id").getAsString();
            a.screenName = o.get("screen_name").getAsString();
            a.name = o.get("name").getAsString();
            a.followers = o.get("followers_count").getAsInt();
            a.friends = o.get("friends_count").getAsInt();
            byId.put(a.id, a);
        }
    }

    /** Creates (or updates) an account and returns its user id. */
    synchronized String account(String screenName, String name, int followers, int friends) {
        Account a = byScreenName(screenName);
        if (a == null) {
            a = new Account();
            a.id = String.valueOf(nextId++);
            a.screenName = screenName;
            byId.put(a.id, a);
        }
        a.name = name == null || name.isEmpty() ? screenName : name;
        a.followers = followers;
        a.friends = friends;
        return a.id;
    }

    private Account byScreenName(String screenName) {
        for (Account a : byId.values()) {
            if (a.screenName.equalsIgnoreCase(screenName)) return a;
        }
        return null;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> f = StubServer.form(ex);
        if ("/1.1/users/show.json".equals(path)) {
            Account a = f.containsKey("user_id") ? byId.get(f.get("user_id").trim())
                    : byScreenName(String.valueOf(f.get("screen_name")).replace("@", ""));
            if (a == null) {
                Map<String, Object> err = new LinkedHashMap<>();
                err.put("code", 50);
                err.put("message", "User not found.");
                StubServer.sendJson(ex, 404, Collections.singletonMap("errors", Collections.singletonList(err)));
                return;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", Long.parseLong(a.id));
            m.put("id_str", a.id);
            m.put("name", a.name);
            m.put("screen_name", a.screenName);
            // Both image fields are always empty strings here, where Twitter gives the account's
            // profile image URL.
            m.put("profile_image_url", "");
            m.put("profile_image_url_https", "");
            m.put("followers_count", a.followers);
            m.put("friends_count", a.friends);
            StubServer.sendJson(ex, 200, m);
        } else {
            // Twitter also puts code 34 in this error object; this stub sends only the message.
            StubServer.sendJson(ex, 404, Collections.singletonMap("errors", Collections.singletonList(
                    Collections.singletonMap("message", "Sorry, that page does not exist"))));
        }
    }
}
