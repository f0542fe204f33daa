/*
 * Displays Points entries in a RecyclerView, one inflated item_points row per entry. Assigning
 * items redraws every row, and each bind fills the user name, the HTML-rendered points text, a
 * date label and a circle-cropped avatar loaded through Glide. A tap on the avatar or on the whole
 * row calls onImageClick with that row's entry. The divider under the last row is hidden.
 */
package com.qualevex.dashboard.points

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qualevex.R
import com.qualevex.data.models.Points
import com.jakewharton.rxbinding2.view.clicks

import kotlinx.android.synthetic.main.item_points.view.*

import java.text.SimpleDateFormat
import java.util.Date

class PointsAdapter constructor(
    val context: Context?,
    val fragment: Fragment?,
    val onImageClick: (Points) -> Unit = {},
) : RecyclerView.Adapter<PointsAdapter.PointsViewHolder>() {

    // Assigning a new list calls notifyDataSetChanged, so every visible row is rebound with no
    // per-item diffing.
    var items: List<Points> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    val inflater by lazy { LayoutInflater.from(context) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PointsViewHolder {
        return PointsViewHolder(inflater.inflate(R.layout.item_points, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PointsViewHolder, position: Int) {
        // A position past the end of the current list is not bound, so the holder keeps what it
        // showed before.
        if (position < items.size)
            holder.bindView(items[position], position)
    }


    inner class PointsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bindView(item: Points, position: Int) {
            itemView?.tvUserName?.text = item.username
            itemView?.tvPoints?.text = Html.fromHtml(item.data, null, null)
            itemView?.tvDay?.text = findDate(item.date)
            itemView?.ivUser?.apply {
                // A null or blank URL falls back to the bundled placeholder image.
                val imgUrl = if (item.imgUrl.isNullOrBlank()) "file:///android_asset/images/ic_placeholder_icon.png" else item.imgUrl
                // Glide requests are tied to the fragment when one is given. Otherwise they use
                // the adapter's context or, if that is null, the image view's own context.
                if (fragment == null) Glide.with(this@PointsAdapter.context ?: this.context)
                    .load(imgUrl)
                    .apply(RequestOptions.circleCropTransform()).into(this)
                else Glide.with(fragment)
                    .load(imgUrl)
                    .apply(RequestOptions.circleCropTransform()).into(this)
                setOnClickListener {
                    onImageClick(item)
                }
            }
            // Visibility is set in both branches because holders are recycled, so a holder first
            // bound as the last row would otherwise keep its divider hidden at another position.
            if (position == items.size - 1) {
                itemView?.findViewById<View>(R.id.divider)?.visibility = View.GONE
            } else itemView?.findViewById<View>(R.id.divider)?.visibility = View.VISIBLE

            itemView.clicks().subscribe {
                onImageClick(item)
            }
        }
    }

    // An unparseable date is treated as the current date.
    @SuppressLint("SimpleDateFormat")
    private fun findDate(date: String): String {
        val threadDate = try {
            SimpleDateFormat("dd/MM/yyyy").parse(date)
        } catch (e: Exception) {
            e.printStackTrace()
            Date()
        }
        val currentDate = Date()
        val todayDate = try {
            SimpleDateFormat("dd/MM/yyyy").format(currentDate)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        val dateString = try {
            SimpleDateFormat("dd/MM/yyyy").format(threadDate)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        // Both dates are compared as dd/MM/yyyy strings, so only the calendar day matters. For
        // example, a date of 05/03/2021 seen on any other day is returned exactly as given.
        return if (todayDate == dateString) {
            "Today"
        } else {
            date
        }
    }

}
