// Stand-in for the Facebook SDK's AccessToken (see FacebookSdk.java for why it is a stand-in). It is
// made by the stand-in LoginManager from what the user entered, and carries that name and e-mail for
// the stand-in GraphRequest's "me" answer.
package com.facebook;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    final String name;
    final String email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
