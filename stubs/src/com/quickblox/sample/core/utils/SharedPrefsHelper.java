// Stand-in for QuickBlox "sample-core" SharedPrefsHelper (as customised by the app): keeps the chat user
// (with its password) in the app's shared preferences.
package com.quickblox.sample.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.quickblox.sample.core.CoreApp;
import com.quickblox.users.model.QBUser;

public class SharedPrefsHelper {
    private static final String PREFS = "qb_prefs";
    private static final String KEY_USER = "qb_user";
    private static SharedPrefsHelper instance;

    public static synchronized SharedPrefsHelper getInstance() {
        if (instance == null) instance = new SharedPrefsHelper();
        return instance;
    }

    private SharedPreferences prefs() {
        return CoreApp.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void saveCurrentUser(QBUser user) {
        prefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public void removeQbUser() {
        prefs().edit().remove(KEY_USER).apply();
    }

    public QBUser getQbUserString() {
        String json = prefs().getString(KEY_USER, null);
        return json == null ? null : new Gson().fromJson(json, QBUser.class);
    }
}
