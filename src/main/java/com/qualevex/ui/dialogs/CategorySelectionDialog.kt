/*
 * Shows a full-screen category picker. The caller fills categoryList and sets isMultiSelectable,
 * title and onSelected before the view is created. onViewCreated then builds a CategoryListAdapter
 * over that list and wires it up. In single-select mode the first checked category is sent to
 * onSelected at once. In multi-select mode the done icon sends every checked category. The
 * fragment only dismisses itself through the cancel text; onSelected is given the dialog so it can
 * close it.
 */
package com.qualevex.ui.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.qualevex.R
import com.qualevex.data.models.Category

class CategorySelectionDialog : DialogFragment() {

    var rootView: View? = null

    val TAG = "FullScreenDialog"

    /**
     * Only read in onViewCreated. Items added after that are not shown, because nothing notifies
     * the adapter.
     */
    val categoryList = mutableListOf<Category>()

    var isMultiSelectable = false

    var layoutRes: Int = 0

    var title = "Select Categories"

    var onSelected: (selectedCategories: List<Category>, dialog: DialogInterface) -> Unit =
        { _, _ -> }

    override
    fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        // The full-screen style must be set here, before the dialog is created.
        setStyle(
            DialogFragment.STYLE_NORMAL,
            R.style.FullScreenDialogStyle
        )
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // Fill the whole screen
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        rootView = inflater.inflate(R.layout.dialog_category_selection, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        val adapter = CategoryListAdapter(view.context, categoryList, isMultiSelectable)

        // Wraps the single chosen category in a one-element list, so both modes use the same
        // callback shape.
        adapter.onItemSelected = {
            onSelected(listOf(it), dialog!!)
        }

        rootView?.findViewById<RecyclerView>(R.id.rvCategories)?.adapter = adapter

        rootView?.findViewById<TextView>(R.id.tvCategorySelectionTitle)?.text = title

        // Only multi-select mode needs a confirm step; single-select confirms on the first check.
        rootView?.findViewById<ImageView>(R.id.ivDone)?.visibility =
            if (isMultiSelectable)
                View.VISIBLE
            else
                View.GONE

        rootView?.findViewById<ImageView>(R.id.ivDone)?.setOnClickListener {
            // Passes the adapter's own mutable list, not a copy, so later ticks change what the
            // callback received.
            if (adapter.selectedCategories.size >= 1)
                onSelected(adapter.selectedCategories, dialog!!)
            else
                Toast.makeText(view.context, "Please select a category", Toast.LENGTH_LONG).show()
        }

        // Closes without calling onSelected.
        rootView?.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
            dialog?.dismiss()
        }
    }
}
