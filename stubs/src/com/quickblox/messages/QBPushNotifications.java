// Stand-in for the QuickBlox Android SDK 3.x QBPushNotifications: push subscriptions of the signed-in user and push
// events, kept by the stand-in QuickBlox server (which records each push per subscribed device).
package com.quickblox.messages;

import com.google.gson.reflect.TypeToken;
import com.quickblox.core.server.Performer;
import com.quickblox.core.server.Rest;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBSubscription;

import java.util.ArrayList;

public class QBPushNotifications {
    public static Performer<QBEvent> createEvent(final QBEvent event) {
        return new Performer<>(() -> {
            Rest.call("POST", "push_events", event);
            return event;
        });
    }

    public static Performer<ArrayList<QBSubscription>> getSubscriptions() {
        return new Performer<>(() -> Rest.call("GET", "subscriptions", null, new TypeToken<ArrayList<QBSubscription>>() {}.getType()));
    }

    public static Performer<ArrayList<QBSubscription>> createSubscription(final QBSubscription subscription) {
        return new Performer<>(() -> Rest.call("POST", "subscriptions", subscription, new TypeToken<ArrayList<QBSubscription>>() {}.getType()));
    }

    public static Performer<Void> deleteSubscription(final int id) {
        return new Performer<>(() -> {
            Rest.call("DELETE", "subscriptions/" + id, null);
            return null;
        });
    }
}
