/*
 * Shows a titled dialog that lists countries through CountryDialogListAdapter. Submit hands the
 * dialog and the selected Country to onSubmit, or shows a toast if nothing is picked. Submit does
 * not dismiss the dialog, so onSubmit decides whether to close it. Cancelling by back press
 * forwards the DialogInterface to onCancel.
 */
package com.qualevex.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import com.qualevex.R
import com.qualevex.data.models.Country
import com.qualevex.data.store.AppData

class CountrySelectingDialog constructor(val context: Context,
                                         val title: String,
                                         val list: List<Country>,
                                         onSubmit: (Dialog, Country) -> Unit,
                                         onCancel: (DialogInterface) -> Unit = {}){
    val dialog = Dialog(context)
    val appData = AppData(context)

    val adapter = CountryDialogListAdapter(context,  list)

    init {
        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // The no-title feature has to be requested before setContentView below, or the window will
        // not accept it.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_country_selecting)
        dialog.setCancelable(true)

        // fill data
        dialog.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
        dialog.findViewById<TextView>(R.id.tvTitle)?.text = title

        dialog.findViewById<TextView>(R.id.tvSubmit)?.setOnClickListener {

            // The adapter's -1 means no row has been tapped yet.
            if (adapter.selectedItemPosition >= 0) {
                // Indexes the constructor's list, which is the same list the adapter started with.
                onSubmit(dialog, list[adapter.selectedItemPosition])
            } else {
                Toast.makeText(context, "Please select Country", Toast.LENGTH_SHORT).show()
            }
        }

        dialog.setOnCancelListener { onCancel(it) }
    }

    fun show() = dialog.show()
}
