/*
 * Shows a replaceable list of RecentActivity entries as RecyclerView rows, each with an HTML
 * description, a time text and a circle-cropped user image. Tapping a row passes the whole
 * RecentActivity to onImageClick. Assigning items swaps the list and calls notifyDataSetChanged,
 * so every visible row is rebound. Images load through Glide, tied to the fragment when one is
 * given, otherwise to the context or the image view's own context.
 */
package com.qualevex.dashboard.recent_activity

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qualevex.R
import com.qualevex.data.models.RecentActivity

class RecentActivitiesAdapter(val context: Context?, val fragment: Fragment?,
                              val onImageClick: (recentActivity: RecentActivity) -> Unit = {}) : RecyclerView.Adapter<RecentActivitiesAdapter.RecentActivitiesViewHolder>() {
    // Each assignment refreshes the whole list; there is no diffing, so even a one-entry change
    // rebinds every row.
    var items: List<RecentActivity> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()

        }

    val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentActivitiesViewHolder {
        return RecentActivitiesViewHolder(inflater.inflate(R.layout.item_recent_activity, parent, false))
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecentActivitiesViewHolder, position: Int) {
        if (position < items.size) {
            holder.bindView(items[position], position)
        }
    }

    inner class RecentActivitiesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(item: RecentActivity, position: Int) {
            // The description is parsed as HTML so its markup shows as styled text; no image
            // getter or tag handler is supplied.
            itemView?.findViewById<TextView>(R.id.txtDescr)?.text = Html.fromHtml(item.description, null, null)
            itemView?.findViewById<TextView>(R.id.txtTime)?.text = item.time

            itemView?.findViewById<ImageView>(R.id.ivUser)?.let { view ->
                var urlToLoad = item.imgUrl
                // isNullOrBlank covers null, empty and whitespace-only URLs, all of which fall
                // back to the bundled placeholder asset.
                if (urlToLoad.isNullOrBlank()) {
                    urlToLoad = "file:///android_asset/images/ic_placeholder_icon.png"
                }

                (if (fragment == null) Glide.with(context
                        ?: view.context) else Glide.with(fragment))
                        .load(urlToLoad)
                        .apply(RequestOptions.circleCropTransform())
                        .into(view)
            }
            // The click listener sits on the whole row container, not just the image, so a tap
            // anywhere on the row reports the item.
            itemView.findViewById<ConstraintLayout>(R.id.clRecentActivity).setOnClickListener {
                onImageClick(item)
            }
            // With three items only position 2 hides the divider; the else branch restores the
            // divider on recycled rows that were last bound at the end.
            if (position >= items.size-1) {
                itemView.findViewById<View>(R.id.divider).visibility = View.GONE
            } else {
                itemView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
            }
        }
    }
}
