// Stand-in for Anko's support-v4 commons (org.jetbrains.anko:anko-support-v4-commons 0.10.x, not
// served by any registry): opens a URL in the browser from a support Fragment; false when nothing
// can open it.
package org.jetbrains.anko.support.v4

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment

fun Fragment.browse(url: String, newTask: Boolean = false): Boolean {
    val context = activity ?: return false
    return try {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        e.printStackTrace()
        false
    }
}
