/*
 * Registers this device for GCM push through the QuickBlox push API, sends chat push events to
 * single users, and removes the device's subscription before signing out. Registration runs in a
 * chain: subscribeToPushNotification fetches a token on a background task, subscribe creates a
 * server subscription from it, and deleteSubscription may remove that subscription and start the
 * chain again. The chain and the logout path share two static fields: the last subscription id and
 * a one-shot flag. With the flag still true, the first subscription (say id 12) is deleted, the
 * flag drops to false, and a second pass creates id 13 and stops.
 */
package com.qualevex.quickblox;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.qualevex.AppConstant;
import com.qualevex.QualeVexApplication;
import com.qualevex.R;
import com.qualevex.data.store.AppData;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.messages.QBPushNotifications;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBNotificationChannel;
import com.quickblox.messages.model.QBNotificationType;
import com.quickblox.messages.model.QBPushType;
import com.quickblox.messages.model.QBSubscription;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class PushNotificationHelper {
    public static QBUser users;
    /**
     * Id of the last subscription this process created, as a string; it stays empty until a
     * createSubscription call succeeds, so the delete paths match nothing before then.
     */
    private static String UserRegistrationID = "";
    public static Context context;
    /**
     * Starts true and becomes false only once a delete attempt for the stored id completes, with
     * success or error alike; while it is true, each successful subscribe triggers a delete and
     * another subscribe.
     */
    private static boolean requiredClearSubscription = true;

    /**
     * Writes the instance arguments into static fields, so every helper shares the most recent
     * context and user.
     */
    public PushNotificationHelper(Context ctx, QBUser _users) {
        context = ctx;
        users = _users;
    }

    /**
     * The final userId argument becomes the sender id in the payload, and id is the only
     * recipient.
     */
    public static void sendPushToUserById(int id, String name, String url_avatar, String message, String dialogId, String userId) {
        createEventToPush(userId, id, name, url_avatar, message, dialogId);
    }

    /**
     * The payload carries the sender's app user id as userId (the keys MyFirebaseMessagingService reads), but the
     * event goes only to id_opponent.
     */
    private static void createEventToPush(String id_user, int id_opponent, String name, String url_avatar, String message, String dialogId) {
        Log.d("message_id", id_user + "");
        Log.d("message_username", name);
        Log.d("message_message", message);
        Log.d("id_opponent", id_opponent + "");

        QBEvent qbEvent = new QBEvent();

        // The recipient list holds exactly one user id.
        StringifyArrayList<Integer> arr = new StringifyArrayList<>();
        arr.add(id_opponent);

        qbEvent.setUserIds(arr);//send to opponent
        qbEvent.setEnvironment(QBEnvironment.PRODUCTION);
        qbEvent.setNotificationType(QBNotificationType.PUSH);
        qbEvent.setPushType(QBPushType.GCM);

        JSONObject json = new JSONObject();
        // If a put fails, the exception is only printed, and the event is still sent with whatever
        // keys were added before the failure.
        try {
            json.put("type", "QBPushMessage");
            json.put("message", message);
            json.put("userId", id_user);
            json.put("userName", name);
            json.put("userImage", url_avatar);
            json.put("dialogId", dialogId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        qbEvent.setMessage(json.toString());

        // No callback is passed, so success or failure of the send is not reported back to the
        // caller.
        QBPushNotifications.createEvent(qbEvent).performAsync(null);
    }


    /**
     * The context parameter hides the static field of the same name. Sign-out is requested on
     * every path: after the matching delete finishes, when nothing matches, or when listing fails.
     */
    public static void unregisterSubscribeForPushAndLogout(final Context context) {
        QBPushNotifications.getSubscriptions().performAsync(new QBEntityCallback<ArrayList<QBSubscription>>() {
            @Override
            public void onSuccess(ArrayList<QBSubscription> subscriptions, Bundle args) {
                for (QBSubscription subscription : subscriptions) {
                    // Ids are compared as strings against the stored id, and an empty stored id
                    // skips every subscription.
                    if (UserRegistrationID != null && !UserRegistrationID.equals("") && subscription.getId().toString().equals(UserRegistrationID)) {
                        QBPushNotifications.deleteSubscription(subscription.getId()).performAsync(new QBEntityCallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid, Bundle bundle) {
                                requiredClearSubscription = false;
                                QBUsers.signOut().performAsync(null);
                            }

                            @Override
                            public void onError(QBResponseException e) {
                                requiredClearSubscription = false;
                                QBUsers.signOut().performAsync(null);
                            }
                        });
                        // Returning here keeps the sign-out after the loop from running a second
                        // time, because sign-out already happens in the delete callbacks.
                        return;
                    }
                }
                // No subscription matches the stored id: sign out all the same.
                QBUsers.signOut().performAsync(null);
            }

            @Override
            public void onError(QBResponseException e) {
                QBUsers.signOut().performAsync(null);
            }
        });
    }


    /**
     * Needs an instance because GetRegistrationId is an inner class that calls subscribe on this
     * helper.
     */
    public void subscribeToPushNotification() {
        new GetRegistrationId().execute();
    }

    public static void unSubscribeNotification(final Context context) {
    }

    private class GetRegistrationId extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String registrationID = "";
            // Uses the application instance, not the stored context, so the task does not depend
            // on which screen built the helper.
            InstanceID instanceID = InstanceID.getInstance(QualeVexApplication.getInstance());
            String senderID = QualeVexApplication.getInstance().getResources().getString(R.string.sender_id);
            try {
                // If this throws IOException, registrationID is still empty, and that value is
                // saved and used to subscribe in onPostExecute.
                registrationID = instanceID.getToken(senderID, "GCM", null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("device_token", registrationID);
            return registrationID;
        }

        @Override
        protected void onPostExecute(String registrationId) {
            super.onPostExecute(registrationId);
            // Runs on the main thread after the fetch. The token is saved in two places before the
            // subscription request is sent.
            AppConstant.Companion.setRegistrationID(registrationId);
            new AppData(QualeVexApplication.getInstance()).setDeviceToken(registrationId);
            subscribe(registrationId);
        }
    }

    private void subscribe(String registrationId) {
        // The device's ANDROID_ID serves as the subscription's device UDID.
        String deviceId = Settings.Secure.getString(QualeVexApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

        QBSubscription subscription = new QBSubscription(QBNotificationChannel.GCM);
        subscription.setEnvironment(QBEnvironment.PRODUCTION);
        subscription.setDeviceUdid(deviceId);
        subscription.setRegistrationID(registrationId);
        QBPushNotifications.createSubscription(subscription).performAsync(new QBEntityCallback<ArrayList<QBSubscription>>() {
            @Override
            public void onSuccess(ArrayList<QBSubscription> qbSubscriptions, Bundle bundle) {
                // Each pass overwrites the field, so only the id of the last returned subscription
                // is kept.
                for (int i = 0; i < qbSubscriptions.size(); i++) {
                    UserRegistrationID = qbSubscriptions.get(i).getId().toString();
                }
                // This is where the one-shot re-subscription starts, as traced in the file
                // overview.
                if (requiredClearSubscription) {
                    deleteSubscription();
                }

            }

            @Override
            public void onError(QBResponseException e) {

            }
        });
    }

    public void deleteSubscription() {
        // Looks up the stored id among the server's subscriptions. If no subscription matches,
        // nothing else happens and the flag stays true.
        QBPushNotifications.getSubscriptions().performAsync(new QBEntityCallback<ArrayList<QBSubscription>>() {
            @Override
            public void onSuccess(ArrayList<QBSubscription> subscriptions, Bundle args) {
                for (QBSubscription subscription : subscriptions) {
                    if (UserRegistrationID != null && !UserRegistrationID.equals("") && subscription.getId().toString().equals(UserRegistrationID)) {
                        QBPushNotifications.deleteSubscription(subscription.getId()).performAsync(new QBEntityCallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid, Bundle bundle) {
                                requiredClearSubscription = false;
                                // Clearing the flag first means the re-subscription that starts
                                // here ends after its own subscribe step.
                                subscribeToPushNotification();
                            }

                            @Override
                            public void onError(QBResponseException e) {
                                requiredClearSubscription = false;
                                subscribeToPushNotification();
                            }
                        });
                        // Only the first matching subscription is deleted.
                        break;
                    }
                }
            }

            @Override
            public void onError(QBResponseException e) {
                // A failed listing restarts the token fetch, and the flag is still unchanged at
                // this point.
                subscribeToPushNotification();
            }
        });
    }
}
