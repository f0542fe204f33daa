/*
 * Shows a titled list of strings and, on submit, passes the chosen string to onSubmit, or shows a
 * short toast when nothing is chosen. DialogListAdapter holds the selection, and the dialog only
 * reads its selectedItemPosition. The dialog stays open after submit, and onCancel does nothing by
 * default.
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
import com.qualevex.data.store.AppData

class ListSelectingDialog(val context: Context, val title : String, val list : List<String>, onSubmit: (Dialog, selectedItem : String) -> Unit, onCancel: (DialogInterface) -> Unit = {}, invalidToastMessage : String = "Please select an item") {
    val dialog = Dialog(context)
    val appData = AppData(context)
    // The adapter gets the same list that the submit handler indexes, so adapter positions map
    // directly to list entries.
    val adapter = DialogListAdapter(context, list)
    init {
        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_list_selecting)
        dialog.setCancelable(true)
        // The adapter is attached only if the layout has this RecyclerView; otherwise no items
        // appear.
        dialog.findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.adapter = adapter
        }

        dialog.findViewById<TextView>(R.id.tvTitle)?.let {
            it.text = title
        }

        dialog.findViewById<TextView>(R.id.tvSubmit)?.setOnClickListener {
            // Any negative position means no selection; a position of 2 submits list[2].
            if(adapter.selectedItemPosition >= 0){
                onSubmit.invoke(dialog, list[adapter.selectedItemPosition])
            }else{
                val toast = Toast.makeText(context, invalidToastMessage, Toast.LENGTH_SHORT)
                toast.show()
            }
        }

        dialog.setOnCancelListener {
            onCancel.invoke(it)
        }
    }

    fun show(){dialog.show()}
}
