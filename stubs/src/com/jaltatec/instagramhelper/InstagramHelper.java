// Stand-in for the jaltatec InstagramHelper library (not served by any registry). Instagram's sign-in
// runs on Instagram's servers, which cannot be reached here: loginFromActivity asks the user, in a
// dialog, for the Instagram id, user name, full name and follower counts to sign in as, keeps them in
// the app's preferences, and answers the activity's onActivityResult with request code 7373
// (RESULT_OK, or RESULT_CANCELED on Cancel or an empty id), as the library's login screen would.
// getInstagramUser reads the kept user back.
package com.jaltatec.instagramhelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InstagramHelper {
    public static final int INSTA_LOGIN = 7373;
    private static final String PREFS = "instagram_helper_stand_in";

    private final String clientId;
    private final String redirectUrl;
    private final String scope;

    private InstagramHelper(String clientId, String redirectUrl, String scope) {
        // Kept but never read: the dialog in loginFromActivity stands in for Instagram's sign-in,
        // so these values reach no server.
        this.clientId = clientId;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public static class Builder {
        private String clientId;
        private String redirectUrl;
        private String scope;

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
            return this;
        }

        public Builder withScope(String scope) {
            this.scope = scope;
            return this;
        }

        public InstagramHelper build() {
            return new InstagramHelper(clientId, redirectUrl, scope);
        }
    }

    public void loginFromActivity(final Activity activity) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText id = field(form, "Instagram user id", InputType.TYPE_CLASS_NUMBER);
        final EditText username = field(form, "User name", InputType.TYPE_CLASS_TEXT);
        final EditText fullName = field(form, "Full name", InputType.TYPE_CLASS_TEXT);
        final EditText followers = field(form, "Followers", InputType.TYPE_CLASS_NUMBER);
        final EditText following = field(form, "Following", InputType.TYPE_CLASS_NUMBER);
        // Closing the dialog with Back or a tap outside presses neither button, so
        // onActivityResult is never called, whereas an activity closed with Back reports
        // RESULT_CANCELED.
        new AlertDialog.Builder(activity)
                .setTitle("Sign in with Instagram")
                .setView(form)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String userId = id.getText().toString().trim();
                        if (userId.isEmpty()) {
                            deliver(activity, Activity.RESULT_CANCELED);
                            return;
                        }
                        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                                .putString("id", userId)
                                .putString("username", username.getText().toString().trim())
                                .putString("full_name", fullName.getText().toString().trim())
                                .putInt("followed_by", number(followers))
                                .putInt("follows", number(following))
                                .apply();
                        deliver(activity, Activity.RESULT_OK);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliver(activity, Activity.RESULT_CANCELED);
                    }
                })
                .show();
    }

    public InstagramUser getInstagramUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("id")) return null;
        InstagramUser user = new InstagramUser();
        user.data.id = prefs.getString("id", "");
        user.data.username = prefs.getString("username", "");
        user.data.fullName = prefs.getString("full_name", "");
        // Always empty here; no picture URL is fetched.
        user.data.profilePicture = "";
        user.data.counts.followedBy = prefs.getInt("followed_by", 0);
        user.data.counts.follows = prefs.getInt("follows", 0);
        return user;
    }

    /** Answers the activity as the library's login screen would, through its onActivityResult. */
    private static void deliver(Activity activity, int resultCode) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            // Called directly while the activity is still running, not after it resumes as a real
            // result would be; invoke runs the activity's own override, and the Intent is always
            // null.
            onActivityResult.invoke(activity, INSTA_LOGIN, resultCode, null);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int number(EditText edit) {
        try {
            return Integer.parseInt(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static EditText field(LinearLayout form, String hint, int inputType) {
        EditText edit = new EditText(form.getContext());
        edit.setHint(hint);
        edit.setInputType(inputType);
        form.addView(edit);
        return edit;
    }
}
