// Stand-in for Anko (org.jetbrains.anko:anko-commons 0.10.x, not served by any registry): a list dialog that reports the
// chosen item's index.
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

fun Context.selector(
    title: CharSequence? = null,
    items: List<CharSequence>,
    onClick: (DialogInterface, Int) -> Unit
) {
    AlertDialog.Builder(this)
        .apply { if (title != null) setTitle(title) }
        .setItems(items.toTypedArray()) { dialog, which -> onClick(dialog, which) }
        .show()
}
