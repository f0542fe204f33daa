// Stand-in for the QuickBlox Android SDK 3.x QBUsers: sign-up, sign-in/out, update and look-ups of chat accounts,
// kept by the stand-in QuickBlox server (sign-in keeps the session token for later requests).
package com.quickblox.users;

import com.google.gson.JsonObject;
import com.quickblox.core.server.Performer;
import com.quickblox.core.server.Rest;
import com.quickblox.users.model.QBUser;

import java.net.URLEncoder;

public class QBUsers {
    public static Performer<QBUser> signUp(final QBUser user) {
        return new Performer<>(() -> Rest.call("POST", "users", user, QBUser.class));
    }

    public static Performer<QBUser> signIn(final QBUser user) {
        return new Performer<>(() -> {
            JsonObject session = Rest.call("POST", "session", user).getAsJsonObject();
            Rest.setToken(session.get("token").getAsString());
            return Rest.GSON.fromJson(session.get("user"), QBUser.class);
        });
    }

    public static Performer<Void> signOut() {
        return new Performer<>(() -> {
            try {
                Rest.call("DELETE", "session", null);
            } finally {
                Rest.setToken(null);
            }
            return null;
        });
    }

    public static Performer<QBUser> updateUser(final QBUser user) {
        return new Performer<>(() -> Rest.call("PUT", "users/" + user.getId(), user, QBUser.class));
    }

    public static Performer<QBUser> getUser(final int id) {
        return new Performer<>(() -> Rest.call("GET", "users/" + id, null, QBUser.class));
    }

    public static Performer<QBUser> getUserByExternalId(final String externalId) {
        return new Performer<>(() -> {
            try {
                return Rest.call("GET", "users/by_external_id/" + URLEncoder.encode(String.valueOf(externalId), "UTF-8"), null, QBUser.class);
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
