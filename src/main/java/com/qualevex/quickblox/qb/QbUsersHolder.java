package com.qualevex.quickblox.qb;

import com.quickblox.users.model.QBUser;

import java.util.HashMap;
import java.util.Map;

/**
 * Chat users seen so far, by id. An unknown id gives a user with only that id (no name yet).
 */
public class QbUsersHolder {
    private static QbUsersHolder instance;
    private final Map<Integer, QBUser> users = new HashMap<>();

    public static synchronized QbUsersHolder getInstance() {
        if (instance == null) instance = new QbUsersHolder();
        return instance;
    }

    public synchronized void putUser(QBUser user) {
        if (user != null && user.getId() != null) users.put(user.getId(), user);
    }

    public synchronized QBUser getUserById(Integer id) {
        QBUser user = users.get(id);
        if (user == null) {
            user = new QBUser();
            user.setId(id);
        }
        return user;
    }
}
