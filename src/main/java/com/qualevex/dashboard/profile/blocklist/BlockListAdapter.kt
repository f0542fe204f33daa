/*
 * Feeds a RecyclerView with rows of blocked users, each showing an avatar, name, points, rank and
 * an unblock button. Assigning friends replaces the data and redraws the list, onCreateViewHolder
 * inflates a row, and onBindViewHolder hands each user to FriendlistViewHolder. Tapping unblock
 * passes that row's User to onUnblockClick, which by default does nothing.
 */
package com.qualevex.dashboard.profile.blocklist

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qualevex.R
import com.qualevex.data.User
import kotlinx.android.synthetic.main.item_blocklist.view.*

class BlockListAdapter(val context: Context?,
                       val fragment: Fragment?,
                       val onUnblockClick: (User) -> Unit = {}):RecyclerView.Adapter<BlockListAdapter.FriendlistViewHolder>() {
    var friends: List<User> = emptyList() // Set to an empty list
        set(value) {
            // Each assignment rebinds every row through notifyDataSetChanged instead of reporting
            // individual changes.
            field = value
            notifyDataSetChanged()
        }

    // Lazy, so the inflater is created on the first onCreateViewHolder call.
    val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    override fun getItemCount(): Int {
        return friends.size
    }

    override fun onBindViewHolder(holder: FriendlistViewHolder, position: Int) {
        // Positions outside the current list are left unbound.
        if (position < friends.size) {
            holder.bindView(friends.get(position), position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendlistViewHolder {
        val friendsRow = this.inflater.inflate(R.layout.item_blocklist, parent, false)

        return FriendlistViewHolder(friendsRow)
    }

    // Inner so it can read the adapter's fragment, context, friends and callback.
    inner class FriendlistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(item: User, position: Int) {
            itemView?.ivUser?.let {
                // Prefer the fragment's lifecycle for Glide, falling back to a context
                (if (fragment == null) Glide.with(context ?: it.context) else Glide.with(fragment))
                    .load(if(item.imgURL.isNullOrBlank().not()) item.imgURL else "file:///android_asset/images/ic_placeholder_icon.png")
                    .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_placeholder_icon)).into(it)
            }

            itemView.tvUserName.text = item.name
            itemView.tvPoints.text = item.points
            itemView.tvRanks.text = item.rank

            // The last row hides its divider, so with 3 users position 2 gets GONE. Other rows set
            // VISIBLE explicitly because a recycled view keeps its old visibility.
            if (position == friends.size - 1) {
                itemView.divider?.visibility = View.GONE
            } else {
                itemView.divider?.visibility = View.VISIBLE
            }

            itemView.tvUnblock.setOnClickListener {
                onUnblockClick(item)
            }
        }
    }
}
