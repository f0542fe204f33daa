/*
 * Each row shows one string. A tap stores its position and redraws the whole list, so the old
 * selection loses its highlight and the new one gains it. The selection is kept only in this
 * adapter, not in the list, so callers read selectedItemPosition to find the choice.
 */
package com.qualevex.ui.dialogs

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qualevex.R

/**
 * A single-choice list of texts. A tap marks the row; selectedItemPosition is -1 until then.
 */
class DialogListAdapter(val context: Context, val list: List<String>) :
    RecyclerView.Adapter<DialogListAdapter.ViewHolder>() {

    /**
     * -1 matches no position, so every row draws unselected until the first tap.
     */
    var selectedItemPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return ViewHolder(inflater.inflate(R.layout.item_dialog_list, parent, false))
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(list[position], position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(item: String, position: Int) {
            val tvItem = itemView.findViewById<TextView>(R.id.tvItem)
            tvItem.text = item
            // Same colours as the country list: the selected row is white with dark text.
            val selected = position == selectedItemPosition
            tvItem.setTextColor(ContextCompat.getColor(context, if (selected) R.color.forgotpass_back else R.color.white))
            itemView.setBackgroundColor(ContextCompat.getColor(context, if (selected) R.color.white else R.color.forgotpass_back))
            itemView.setOnClickListener {
                // position is captured at bind time; each notifyDataSetChanged rebinds the rows,
                // which keeps it current while the list is unchanged.
                selectedItemPosition = position
                notifyDataSetChanged()
            }
        }
    }
}
