/*
 * Shows Play Billing SkuDetails as RecyclerView rows with a name, price, description, buy button
 * and divider. Assigning skuDetailList redraws every row. Each row view comes from the lazily
 * built inflater, and onBindViewHolder passes the item and its position to the inner holder. The
 * holder reads the adapter's list to decide whether its divider shows. The buy button hands the
 * row's SkuDetails to onImageClick.
 */
package com.qualevex.dashboard.profile.buymore

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.android.billingclient.api.SkuDetails
import com.qualevex.R
import com.jakewharton.rxbinding2.view.RxView

class BuyMoreListAdapter(val context: Context?,
                         val fragment: Fragment?,
                         val onImageClick: (SkuDetails) -> Unit = {}) : RecyclerView.Adapter<BuyMoreListAdapter.BuyMoreListViewHolder>() {

    // The setter swaps the whole list and calls notifyDataSetChanged, so every visible row
    // rebinds, with no per-item diffing.
    var skuDetailList = listOf<SkuDetails>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuyMoreListViewHolder {
        val view = inflater.inflate(R.layout.item_buymorelist, parent, false)
        return BuyMoreListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return skuDetailList.size
    }

    override fun onBindViewHolder(holder: BuyMoreListViewHolder, position: Int) {
        // A position past the current list is skipped, and that row keeps whatever it showed
        // before.
        if (position < skuDetailList.size)
            holder.bindView(skuDetailList[position], position)
    }

    inner class BuyMoreListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(item: SkuDetails, position: Int) {

            // The title is cut before "(QualeVex)", so "Gem pack (QualeVex)" becomes "Gem pack".
            // Without the marker, substringBefore returns the whole title.
            itemView.findViewById<TextView>(R.id.tvItemName).text = item.title.substringBefore("(QualeVex)").trim()
            itemView.findViewById<TextView>(R.id.tvPrice).text = item.price
            itemView.findViewById<TextView>(R.id.tvItemDesc).text = item.description

            // Only the last row hides its divider, and the other rows set VISIBLE explicitly
            // because a recycled view may still be GONE from an earlier bind.
            if (position == skuDetailList.size - 1)
                itemView.findViewById<View>(R.id.divider)?.visibility = View.GONE
            else
                itemView.findViewById<View>(R.id.divider)?.visibility = View.VISIBLE

            // setOnClickListener replaces the previous listener, so a recycled row fires only for
            // the item it currently shows.
            itemView.findViewById<TextView>(R.id.tvBuyNow).setOnClickListener { onImageClick.invoke(item) }

            // Tapping the row toggles the description
            RxView.clicks(itemView).map {
            }.subscribe {
                if (itemView.findViewById<TextView>(R.id.tvItemDesc).visibility == View.VISIBLE)
                    itemView.findViewById<TextView>(R.id.tvItemDesc).visibility = View.GONE
                else
                    itemView.findViewById<TextView>(R.id.tvItemDesc).visibility = View.VISIBLE
            }
        }
    }
}
