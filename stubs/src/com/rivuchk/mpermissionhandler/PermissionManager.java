// Stand-in for rivuchk mpermissionhandler's PermissionManager (not served by any registry), working
// through Android's runtime permission calls. startRequest() answers at once when every added
// permission is already granted; otherwise it asks Android (through the fragment when made for one,
// so the answer reaches its onRequestPermissionsResult), first showing the alert's title and message
// when Android says a reason should be shown. The host forwards the answer to
// onRequestPermissionResult, which tells the callback: all granted, partly granted (with the granted
// ones) or all denied. When all are denied for good (Android would not ask again), a dialog with the
// third alert message offers the app's settings screen; coming back from it re-checks the permissions
// through onActivityResult.
package com.rivuchk.mpermissionhandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {
    private static final int REQUEST_PERMISSIONS = 0x4D50;
    private static final int REQUEST_SETTINGS = 0x4D51;

    public interface PermissionRequestCallback {
        void onAllPermissionsGranted(String[] grantedPermissions);

        void onPartialPermissionsGranted(String[] grantedPermissions);

        void onAllPermissionsDenied(String[] deniedPermissions);
    }

    private final Activity activity;
    private final Fragment fragment;
    private final List<String> permissions = new ArrayList<>();
    private String alertTitle = "";
    private String rationaleMessage = "";
    private String settingsMessage = "";
    private PermissionRequestCallback callback;

    private PermissionManager(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static PermissionManager createInstanceFor(Activity activity) {
        return new PermissionManager(activity, null);
    }

    public static PermissionManager createInstanceFor(Fragment fragment) {
        return new PermissionManager(null, fragment);
    }

    private Activity host() {
        return activity != null ? activity : fragment.getActivity();
    }

    public PermissionManager addRequestPermission(String permission) {
        if (!permissions.contains(permission)) permissions.add(permission);
        return this;
    }

    public PermissionManager setAlertMessages(String title, String rationaleMessage, String settingsMessage) {
        this.alertTitle = title;
        this.rationaleMessage = rationaleMessage;
        this.settingsMessage = settingsMessage;
        return this;
    }

    public PermissionManager setPermissionRequestCallback(PermissionRequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public void startRequest() {
        final List<String> missing = missing();
        if (missing.isEmpty()) {
            if (callback != null) callback.onAllPermissionsGranted(permissions.toArray(new String[0]));
            return;
        }
        boolean explain = false;
        for (String p : missing) explain |= ActivityCompat.shouldShowRequestPermissionRationale(host(), p);
        if (!explain) {
            ask(missing);
            return;
        }
        new AlertDialog.Builder(host())
                .setTitle(alertTitle)
                .setMessage(rationaleMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ask(missing);
                    }
                })
                .show();
    }

    public void onRequestPermissionResult(int requestCode, String[] requested, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS || callback == null) return;
        report();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SETTINGS || callback == null) return;
        report();
    }

    private void report() {
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
        boolean askAgain = false;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(host(), p) == PackageManager.PERMISSION_GRANTED) {
                granted.add(p);
            } else {
                denied.add(p);
                askAgain |= ActivityCompat.shouldShowRequestPermissionRationale(host(), p);
            }
        }
        if (denied.isEmpty()) {
            callback.onAllPermissionsGranted(granted.toArray(new String[0]));
        } else if (!granted.isEmpty()) {
            callback.onPartialPermissionsGranted(granted.toArray(new String[0]));
        } else if (askAgain) {
            callback.onAllPermissionsDenied(denied.toArray(new String[0]));
        } else {
            new AlertDialog.Builder(host())
                    .setTitle(alertTitle)
                    .setMessage(settingsMessage)
                    .setCancelable(false)
                    .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", host().getPackageName(), null));
                            if (fragment != null) fragment.startActivityForResult(settings, REQUEST_SETTINGS);
                            else activity.startActivityForResult(settings, REQUEST_SETTINGS);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onAllPermissionsDenied(denied.toArray(new String[0]));
                        }
                    })
                    .show();
        }
    }

    private List<String> missing() {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(host(), p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        return missing;
    }

    private void ask(List<String> missing) {
        String[] asked = missing.toArray(new String[0]);
        if (fragment != null) fragment.requestPermissions(asked, REQUEST_PERMISSIONS);
        else ActivityCompat.requestPermissions(activity, asked, REQUEST_PERMISSIONS);
    }
}
