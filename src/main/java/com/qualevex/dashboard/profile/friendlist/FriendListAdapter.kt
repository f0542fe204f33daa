/*
 * Shows a list of User rows in a RecyclerView, each with a circle-cropped picture, name, points
 * and rank, and a divider under every row but the last. The host assigns friends, whose setter
 * triggers a full rebind; each bind loads the picture through Glide and sends a tap on the row to
 * onImageClick.
 */
package com.qualevex.dashboard.profile.friendlist

import android.annotation.SuppressLint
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
import kotlinx.android.synthetic.main.item_friendlist.view.*

class FriendListAdapter(val context: Context?, val fragment: Fragment?, val onImageClick: (User) -> Unit = {}) :
    RecyclerView.Adapter<FriendListAdapter.FriendlistViewHolder>() {


    // The list is replaced as a whole, never edited in place. The full rebind also re-checks which
    // row is last for the divider: growing from 3 to 5 friends gives row 2 its divider back.
    var friends: List<User> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendlistViewHolder {
        val view = inflater.inflate(R.layout.item_friendlist, parent, false)
        return FriendlistViewHolder(view)
    }

    override fun getItemCount(): Int {
        return friends.size
    }

    override fun onBindViewHolder(holder: FriendlistViewHolder, position: Int) {

        // A position beyond the current list leaves that holder unbound instead of throwing.
        if (position < friends.size) {
            holder.bindView(friends[position], position)
        }
    }

    inner class FriendlistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(item: User, position: Int) {
            itemView.apply {
                // With a fragment, Glide ties the request to that fragment's lifecycle; otherwise
                // it uses the adapter's context or the image view's own. A null or blank imgURL
                // loads a bundled asset instead, and the drawable placeholder shows while loading.
                ivUser?.let {
                    (if (fragment == null) (Glide.with(this@FriendListAdapter.context ?: it.context))
                    else Glide.with(fragment))
                        .load(
                            if (item.imgURL.isNullOrBlank()) {
                                "file:///android_asset/images/ic_placeholder_icon.png"
                            } else {
                                item.imgURL
                            }
                        )
                        .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ic_placeholder_icon))
                        .into(it)
                }
                tvUserName.text = item.name
                tvPoints.text = item.points
                tvRanks.text = item.rank

                // Only the final row hides its divider; with 4 friends, position 3 gets GONE.
                if (position == friends.size - 1) {
                    divider?.visibility = View.GONE
                } else {
                    divider?.visibility = View.VISIBLE
                }
                // The whole row, not just ivUser, triggers the callback with this row's User.
                setOnClickListener { onImageClick(item) }
            }
        }
    }
}
