/*
 * Lists friends (User) as RecyclerView rows with a circular avatar, name, points, rank and
 * divider. Assigning friends redraws every row. Each row view is inflated by the lazily built
 * inflater and bound by the inner holder with its position. The holder loads the avatar through
 * Glide, tied to the fragment when one is given and otherwise to a context. Tapping a row passes
 * its user to onImageClick.
 */
package com.qualevex.dashboard.profile.facebookfriendlist

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestOptions
import com.qualevex.R
import com.qualevex.data.User

class FacebookFriendListAdapter(
    val context: Context?,
    val fragment: Fragment?,
    val onImageClick: (User) -> Unit = {}
) : RecyclerView.Adapter<FacebookFriendListAdapter.FriendlistViewHolder>() {

    // Replacing the list triggers a full notifyDataSetChanged rebind rather than per-item updates.
    var friends = listOf<User>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FriendlistViewHolder {
        val view = inflater.inflate(R.layout.item_friendlist, parent, false)
        return FriendlistViewHolder(view)
    }

    override fun getItemCount(): Int {
        return friends.size
    }

    override fun onBindViewHolder(
        holder: FriendlistViewHolder,
        position: Int
    ) {
        // Positions beyond the current list are skipped, leaving that row's old content.
        if (position < friends.size)
            holder.bindView(friends[position], position)
    }

    inner class FriendlistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(item: User, position: Int) {
            // apply makes the row view the receiver, so the findViewById and setOnClickListener
            // calls below act on it.
            itemView?.apply {
                this.findViewById<ImageView>(R.id.ivUser)
                    ?.apply {
                        // Prefer the fragment's lifecycle, then the adapter's context, then the view's own
                        val requestManager: RequestManager = if (this@FacebookFriendListAdapter.fragment == null)
                            // With no fragment, Glide uses the adapter's context and falls back to
                            // the ImageView's own context when that is null.
                            Glide.with(this@FacebookFriendListAdapter.context ?: this.context)
                        else
                            Glide.with(this@FacebookFriendListAdapter.fragment)
                        // A null or blank imgURL loads the bundled placeholder asset instead. The
                        // image is cropped to a circle, and the placeholder drawable shows while
                        // it loads.
                        requestManager
                            .load(item.imgURL?.takeIf { !it.isNullOrBlank() } ?: "file:///android_asset/images/ic_placeholder_icon.png")
                            .apply(
                                RequestOptions.circleCropTransform()
                                    .placeholder(R.drawable.ic_placeholder_icon)
                            )
                            .into(this)
                    }

                this.findViewById<TextView>(R.id.tvUserName).text = item.name
                this.findViewById<TextView>(R.id.tvPoints).text = item.points
                this.findViewById<TextView>(R.id.tvRanks).text = item.rank

                // The last row hides its divider, and the others set VISIBLE explicitly because
                // recycled views may carry GONE.
                if (position == friends.size - 1)
                    this.findViewById<View>(R.id.divider)?.visibility = View.GONE
                else
                    this.findViewById<View>(R.id.divider)?.visibility = View.VISIBLE

                // This replaces any earlier listener, so tapping the row reports only the user it
                // currently shows.
                setOnClickListener { _ ->
                    onImageClick.invoke(item)
                }
            }
        }
    }
}
