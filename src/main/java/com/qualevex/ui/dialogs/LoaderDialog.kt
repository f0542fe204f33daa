/*
 * Shows a spinner in a non-cancelable, see-through dialog and can be tied to an RxJava Disposable,
 * so that hiding the loader also stops that work. With a null context no dialog is built, and show
 * and hide quietly do nothing through safe calls. Both methods catch and print exceptions instead
 * of throwing. hide fades the spinner out, waits 100 ms, then dismisses.
 */
package com.qualevex.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.view.Window

import com.qualevex.R

import com.wang.avi.AVLoadingIndicatorView

import io.reactivex.disposables.Disposable

import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

class LoaderDialog(val context: Context?) {
    /**
     * Set by callers; it is disposed both in hide and on cancel.
     */
    var disposable : Disposable? = null
    // No dialog without a context: Dialog's constructor reads the context's theme
    private val dialog = context?.let { Dialog(it) }
    init {
        if (context != null && dialog != null) {
            dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
            // A transparent background leaves only the layout's indicator visible.
            dialog.window.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.transparent)))

            dialog.setContentView(R.layout.loader_layout)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            // Back presses cannot cancel this dialog, so this listener runs only if cancel() is
            // called in code.
            dialog.setOnCancelListener {
                disposable?.dispose()
            }
        }
    }

    fun show(){
        try {
            dialog?.show()
            dialog?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.smoothToShow()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hide(){
        try {
            disposable?.dispose()
            dialog?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.smoothToHide()
            // Blocks the calling thread for 100 ms so the fade-out can start, and the dismiss
            // finishes before hide returns.
            runBlocking {
                delay(100)
                try {
                    // Skips dismissal when the dialog is null or not showing, for example when
                    // hide runs before show.
                    if(dialog?.isShowing == true)
                        dialog?.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
