/*
 * Supplies a fixed list of six icon and label pairs to a RecyclerView as drawer menu rows,
 * reporting each tap through onItemClick with the row's position. Rows are inflated from
 * item_nav_menu by a lazily created inflater and filled in bindView, which hides the divider on
 * the last row and, under a FlexboxLayoutManager, lets each row grow and align to the flex end.
 */
package com.qualevex.dashboard.recent_activity

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexboxLayoutManager
import com.qualevex.R

class DrawerMenuAdapter(val context: Context?,
                        val onItemClick: (position: Int) -> Unit = {}) : RecyclerView.Adapter<DrawerMenuAdapter.DrawerMenuViewHolder>() {

    // The order fixes the positions passed to onItemClick, so callers that map positions to
    // actions depend on it; for example, position 5 is "Logout".
    val items = listOf(Pair(R.drawable.ic_weather, "Weather"),
            Pair(R.drawable.ic_latest_trends, "Latest Trends"),
            Pair(R.drawable.ic_health_tips, "Health Tips"),
            Pair(R.drawable.ic_all_business, "Trending Venues"),
            Pair(R.drawable.ic_help_chat, "Help ?"),
            Pair(R.drawable.ic_logout, "Logout"))

    // Created on first use, so the context is first needed when the first row is inflated.
    val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrawerMenuAdapter.DrawerMenuViewHolder {
        return DrawerMenuViewHolder(inflater.inflate(R.layout.item_nav_menu, parent, false))
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: DrawerMenuAdapter.DrawerMenuViewHolder, position: Int) {
        if (position < items.size) {
            holder.bindView(items[position], position, onItemClick)
        }
    }

    inner class DrawerMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(item: Pair<Int, String>, position: Int, onItemClick: (position: Int) -> Unit = {}) {

            itemView?.findViewById<ImageView>(R.id.ivMenu)?.setImageResource(item.first)

            itemView?.findViewById<TextView>(R.id.tvMenu)?.text = item.second

            // With six items only position 5 hides the divider; because rows are recycled, the
            // else branch restores a divider hidden on an earlier bind.
            if (position == items.size - 1) {
                itemView?.findViewById<View>(R.id.view)?.visibility = View.GONE
            } else itemView?.findViewById<View>(R.id.view)?.visibility = View.VISIBLE

            // The listener is replaced on every bind, so a recycled row reports its current
            // position rather than an old one.
            itemView.setOnClickListener {
                onItemClick(position)
            }


            with(itemView.layoutParams) {
                // Only rows laid out by a FlexboxLayoutManager are changed; under other layout
                // managers the params are left as they are.
                if (this is FlexboxLayoutManager.LayoutParams) {
                    flexGrow = 1f
                    alignSelf = AlignItems.FLEX_END

                }
            }


        }
    }

}
