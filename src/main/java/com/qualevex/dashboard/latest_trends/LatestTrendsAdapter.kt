/*
 * Lists trends in a RecyclerView, each row showing a title and an HTML description limited to
 * three lines. Replacing itemList redraws the whole list. Each bound row can be tapped to expand
 * to 300 lines or to collapse back to three.
 */
package com.qualevex.dashboard.latest_trends

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qualevex.R
import com.qualevex.api.Trends

class LatestTrendsAdapter(
        val context: Context?
) : RecyclerView.Adapter<LatestTrendsAdapter.ViewHolder>() {

    var itemList: List<Trends> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.item_latest_trends, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(itemList[position])
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The toggle state lives on the holder; bindView starts each item collapsed.
         */
        var isExpanded = false
        fun bindView(latestTrend: Trends) {
            // Holders are reused, so without this reset a recycled row would keep the previous
            // item's flag, and its first tap would collapse a row that is already short.
            isExpanded = false

            itemView?.findViewById<TextView>(R.id.tvLatestTrendsHeader)?.let {
                it.text = latestTrend.title
            }
            itemView?.findViewById<TextView>(R.id.tvLatestTrendsDesc)?.let {
                it.text = Html.fromHtml(latestTrend.data)
                it.maxLines = 3
            }


            // A tap anywhere on the row flips between the 3-line and 300-line caps; each bind
            // replaces the earlier listener.
            itemView?.setOnClickListener {
                if (isExpanded) {
                    itemView.findViewById<TextView>(R.id.tvLatestTrendsDesc)?.let { txtView ->
                        txtView.maxLines = 3
                    }
                    isExpanded = false
                } else {
                    itemView.findViewById<TextView>(R.id.tvLatestTrendsDesc)?.let { txtView ->
                        txtView.maxLines = 300
                    }
                    isExpanded = true
                }
            }
        }
    }
}
