/*
 * Stateless click listener that cancels its dialog, whichever button was pressed.
 */
package com.qualevex.dashboard.profile

import android.content.DialogInterface

object DismissDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.cancel()
    }
}
