// Stand-in for the Facebook SDK's LoginManager. Facebook's SDK is served (facebook-login 4.41.0), but
// signing in is done on Facebook's servers, which cannot be reached here. The stand-in asks the user,
// in a dialog, for the Facebook user id, name and e-mail to sign in as; OK hands the registered
// callback a LoginResult whose token carries them, Cancel calls onCancel, an empty id calls onError.
package com.facebook.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        final EditText id = field(form, "Facebook user id", InputType.TYPE_CLASS_NUMBER);
        final EditText name = field(form, "Name", InputType.TYPE_CLASS_TEXT);
        final EditText email = field(form, "E-mail", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(activity)
                .setTitle("Sign in with Facebook")
                .setView(form)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String userId = id.getText().toString().trim();
                        if (callback == null) return;
                        if (userId.isEmpty()) {
                            callback.onError(new FacebookException("No Facebook user id entered"));
                            return;
                        }
                        AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId,
                                name.getText().toString().trim(), email.getText().toString().trim());
                        AccessToken.setCurrentAccessToken(token);
                        callback.onSuccess(new LoginResult(token));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) callback.onCancel();
                    }
                })
                .show();
    }

    private static EditText field(LinearLayout form, String hint, int inputType) {
        EditText edit = new EditText(form.getContext());
        edit.setHint(hint);
        edit.setInputType(inputType);
        form.addView(edit);
        return edit;
    }
}
