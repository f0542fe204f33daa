/*
 * Same selection flow as the list dialog, but inflates the six-photos favourites layout. The title
 * and list go to that layout's views, and the adapter holds the selection. Submit passes the
 * selected string to onSubmit without dismissing, or shows invalidToastMessage when nothing is
 * chosen. onCancel defaults to a no-op.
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

class ListSixPhotosFavDialog(val context: Context, val title : String, val list : List<String>, onSubmit: (Dialog, selectedItem : String) -> Unit, onCancel: (DialogInterface) -> Unit = {}, invalidToastMessage : String = "Please select an item") {
    val dialog = Dialog(context)
    val appData = AppData(context)
    // Built from the same list the submit handler indexes, so a position read from it picks the
    // matching string.
    val adapter = DialogListAdapter(context, list)
    init {
        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_list_six_photos_favlist)
        dialog.setCancelable(true)
        dialog.findViewById<RecyclerView>(R.id.recyclerView)?.let {
            it.adapter = adapter
        }

        dialog.findViewById<TextView>(R.id.tvTitle)?.let {
            it.text = title
        }

        dialog.findViewById<TextView>(R.id.tvSubmit)?.setOnClickListener {
            // A negative position shows the toast; position 0 submits list[0].
            if(adapter.selectedItemPosition >= 0){
                onSubmit.invoke(dialog, list[adapter.selectedItemPosition])
            }else{
                val toast = Toast.makeText(context, invalidToastMessage, Toast.LENGTH_SHORT)
                toast.show()
            }
        }

        // Runs on back-key or outside-touch cancel, since setCancelable(true) allows both.
        dialog.setOnCancelListener {
            onCancel.invoke(it)
        }
    }

    fun show(){dialog.show()}
}
