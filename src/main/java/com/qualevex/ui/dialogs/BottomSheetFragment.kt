package com.qualevex.ui.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.qualevex.R
import com.qualevex.data.models.Country
import com.qualevex.utils.getCountries

/**
 * A country picker that opens at the bottom of the screen. A tap on a country hands it and the
 * dialog to onItemSelected (which closes it when done); back or an outside touch run onCancel.
 * showCountryCode picks the row format of CountryDialogListAdapter.
 */
class BottomSheetFragment : DialogFragment() {

    var showCountryCode = true

    var onItemSelected: (Country, DialogInterface) -> Unit = { _, _ -> }

    var onCancel: () -> Unit = {}

    // Callers use both the property and the setter form; the JVM names keep the two apart.
    @JvmName("setOnItemSelectedFun") fun setOnItemSelected(listener: (Country, DialogInterface) -> Unit) { onItemSelected = listener }

    @JvmName("setOnCancelFun") fun setOnCancel(listener: () -> Unit) { onCancel = listener }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_bottom_sheet_country, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = CountryDialogListAdapter(view.context, view.context.getCountries(), showCountryCode)
        adapter.onItemSelected = { country -> dialog?.let { onItemSelected(country, it) } }
        view.findViewById<RecyclerView>(R.id.rvCountries).adapter = adapter
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancel.invoke()
    }
}
