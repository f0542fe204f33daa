/*
 * Dialog button listener that cancels the dialog whichever button was pressed.
 */
package com.qualevex.dashboard

import android.content.DialogInterface

internal object LogoutUpdateCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
