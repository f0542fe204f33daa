/*
 * Builds two Android dialogs without showing them, so callers must call show() themselves. One is
 * a horizontal progress dialog for a 0 to 100 range with a please-wait message, and the other is
 * an AlertDialog with a title, a message, a custom view, and OK and Cancel buttons wired to the
 * caller's listeners.
 */
package com.qualevex.quickblox.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.qualevex.R;

/**
 * 对话框工具类
 */
public class DialogUtils {

    /**
     * 进度对话框
     * @param context 上下文环境
     * @return 进度对话框
     */
    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialog progress = new ProgressDialog(context);
        // Back presses and outside touches cannot dismiss it, so the caller must call dismiss().
        progress.setCancelable(false);
        // With a max of 100, setProgress takes a percentage; for example, 45 fills the bar 45%.
        progress.setMax(100);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage(context.getString(R.string.please_wait));
        return progress;
    }

    public static Dialog createDialog(Context context, @StringRes int titleId, @StringRes int messageId, View view,
                                      DialogInterface.OnClickListener positiveButtonListener,
                                      DialogInterface.OnClickListener negativeButtonListener) {
        Dialog dialog = null;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(titleId);
        dialogBuilder.setMessage(messageId);
        dialogBuilder.setView(view);
        dialogBuilder.setPositiveButton(R.string.dlg_ok, positiveButtonListener);
        dialogBuilder.setNegativeButton(R.string.dlg_cancel, negativeButtonListener);
        dialog = dialogBuilder.create();
        return dialog;
    }
}
