package com.qualevex.quickblox;

import android.text.TextUtils;

import com.qualevex.quickblox.qb.QbUsersHolder;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.users.model.QBUser;

/**
 * Names of chat dialogs.
 */
public class QbDialogUtils {
    /** The dialog's name; for a private dialog without one, the other user's name or login. */
    public static String getDialogName(QBChatDialog dialog) {
        if (!TextUtils.isEmpty(dialog.getName()) || dialog.getRecipientId() == null) return dialog.getName();
        QBUser opponent = QbUsersHolder.getInstance().getUserById(dialog.getRecipientId());
        return TextUtils.isEmpty(opponent.getFullName()) ? opponent.getLogin() : opponent.getFullName();
    }
}
