// Stand-in for Twitter Kit 3's TwitterAuthClient (twitter-core, not served by any registry). Signing
// in is done by Twitter's servers, which cannot be reached here: the stand-in asks the user, in a
// dialog, for the Twitter user id and screen name to sign in as. OK makes a session (with a fresh
// random token and secret), makes it the active one and hands it to success; Cancel or a missing or
// non-numeric id calls failure.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText id = new EditText(activity);
        id.setHint("Twitter user id");
        id.setInputType(InputType.TYPE_CLASS_NUMBER);
        form.addView(id);
        final EditText screenName = new EditText(activity);
        screenName.setHint("Screen name");
        form.addView(screenName);
        new AlertDialog.Builder(activity)
                .setTitle("Sign in with Twitter")
                .setView(form)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        long userId;
                        try {
                            userId = Long.parseLong(id.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            callback.failure(new TwitterException("No Twitter user id entered", e));
                            return;
                        }
                        TwitterSession session = new TwitterSession(new TwitterAuthToken(
                                UUID.randomUUID().toString(), UUID.randomUUID().toString()),
                                userId, screenName.getText().toString().trim());
                        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
                        callback.success(new Result<>(session, null));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.failure(new TwitterException("Authorization failed, request was canceled."));
                    }
                })
                .show();
    }

    /** The stand-in answers through its dialog, so there is no activity result to handle. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
