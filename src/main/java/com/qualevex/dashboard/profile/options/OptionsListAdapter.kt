/*
 * Shows BoostPackage items as RecyclerView rows with a name, price, description, Apply label and
 * activation status. Assigning productBuyList or calling refreshElapsedTime rebinds every row
 * through notifyDataSetChanged. Activated packages get a grey "Applied" label and their activation
 * time shifted from UTC to the device zone. Other packages pass Apply clicks to onImageClick and
 * let a row click show or hide the description. The last row hides its divider.
 */
package com.qualevex.dashboard.profile.options

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.qualevex.R
import com.qualevex.data.models.BoostPackage
import com.jakewharton.rxbinding2.view.clicks

import kotlinx.android.synthetic.main.item_optionslist.view.*

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.TimeZone

class OptionsListAdapter(val context: Context?, val fragment: android.support.v4.app.Fragment?,
                         val onImageClick: (BoostPackage) -> Unit = {}) : RecyclerView.Adapter<OptionsListAdapter.OptionsListViewHolder>() {
    // Each assignment replaces the whole list and rebinds every visible row.
    var productBuyList: List<BoostPackage> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val inflater by lazy {
        LayoutInflater.from(context)
    }

    var elapsedTime: Long = 0

    // Keeps the new value and asks every row to rebind.
    fun refreshElapsedTime(elapsedTime: Long) {
        this.elapsedTime = elapsedTime
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionsListViewHolder {
        return OptionsListViewHolder(
                inflater.inflate(R.layout.item_optionslist, parent, false)
        )
    }


    override fun getItemCount(): Int {
        return if (productBuyList == null) 0 else productBuyList!!.size
    }

    override fun onBindViewHolder(holder: OptionsListViewHolder, position: Int) {
        // Binds only positions inside the current list and leaves any others untouched.
        if (position < productBuyList.size) {
            holder.bindView(productBuyList!![position], position)
        }

    }


    // The holder is inner, so bindView can read the adapter's list, context and onImageClick.
    inner class OptionsListViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindView(item: BoostPackage, position: Int) {
            // Drops everything from "(QualeVex)" onward. A title without that marker is shown
            // whole.
            itemView.tvItemName.setText("" + item.productTitle.substringBefore("(QualeVex)"))
            // An ad_type of "1" or "0" shows Free. Any other value shows localisedPrice.
            if (item.ad_type.equals("1")) {
                itemView.tvPrice.setText("Free")
            } else if (item.ad_type.equals("0")) {
                itemView.tvPrice.setText("Free")
            } else {
                itemView.tvPrice.setText(item.localisedPrice)
            }
            itemView.tvItemDesc.setText(item.productDescription)


            // The match ignores case, so "TRUE" and "True" also count as activated.
            if (item.isActivated.equals("true", true)) {
                itemView.tvApply.setText("Applied")
                itemView.tvApply.setTextColor(Color.parseColor("#9a9a9a"))
                // Activated items ignore clicks on the row, and on Applied, which a recycled row
                // may still have wired to apply its old item
                itemView.setOnClickListener {

                }
                itemView.tvApply.setOnClickListener(null)
                // Reads activationTime as UTC "yyyy-MM-dd HH:mm:ss" and formats it in the device
                // zone. For example, 14:30:00 UTC shows as 04:30 PM in a UTC+2 zone. If parsing
                // fails, the label is just "Activated: ".
                val activationTime = "Activated: " + try {
                    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    sdf.timeZone = TimeZone.getTimeZone("UTC")
                    val date = sdf.parse(item.activationTime)
                    val sdfOutPutToSend = SimpleDateFormat("MMM d, hh:mm a")
                    sdfOutPutToSend.timeZone = TimeZone.getDefault()
                    sdfOutPutToSend.format(date)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }

                itemView.tvStatus.setText(activationTime)
                itemView.tvStatus.visibility = View.VISIBLE
            } else {
                itemView.tvApply.setText(context?.getText(R.string.apply))
                itemView.tvApply.setOnClickListener {
                    onImageClick(item)
                }

                // Clicking the row toggles the description
                itemView.clicks().subscribe {
                    if (itemView.tvItemDesc.getVisibility() == View.VISIBLE) {
                        itemView.tvItemDesc.setVisibility(View.GONE)
                    } else {
                        itemView.tvItemDesc.setVisibility(View.VISIBLE)
                    }
                }
                // Hides a status that a recycled row may still show from an activated item it held
                // before.
                itemView.tvStatus.visibility = View.GONE
            }
            // Only the last position hides the divider. Every other row sets it visible again,
            // because a recycled view may still have it gone. The null checks let layouts without
            // a divider bind as well.
            if (position == (productBuyList.size - 1)) {
                if (itemView.findViewById<View>(com.qualevex.R.id.divider) != null) {
                    itemView.findViewById<View>(com.qualevex.R.id.divider).visibility = View.GONE
                }
            } else {
                if (itemView.findViewById<View>(com.qualevex.R.id.divider) != null) {
                    itemView.findViewById<View>(com.qualevex.R.id.divider).visibility = View.VISIBLE
                }
            }
        }

    }
}
