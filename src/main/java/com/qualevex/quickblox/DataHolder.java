/*
 * Lazily creates one shared holder and stores a single QBUser in it; the getter returns null until
 * the setter runs.
 */
package com.qualevex.quickblox;

import com.quickblox.users.model.QBUser;

/**
 * Keeps the chat user of the last successful QuickBlox sign-in.
 */
public class DataHolder {
    private static DataHolder instance;
    private QBUser signInQbUser;

    /**
     * Synchronized, so concurrent first calls still make only one instance.
     */
    public static synchronized DataHolder getInstance() {
        if (instance == null) instance = new DataHolder();
        return instance;
    }

    public QBUser getSignInQbUser() {
        return signInQbUser;
    }

    public void setSignInQbUser(QBUser signInQbUser) {
        this.signInQbUser = signInQbUser;
    }
}
