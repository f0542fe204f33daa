/*
 * Shows a list of User rows in a RecyclerView, each with a circle-cropped Glide image, a name,
 * points and a rank. Assigning friends replaces the whole list and redraws every row.
 * onBindViewHolder passes each User and its position to the view holder. The view holder hides the
 * divider on the final row and sends row taps to onImageClick.
 */
package com.qualevex.dashboard.profile.friendlist

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qualevex.R
import com.qualevex.data.User

/**
 * Either context or fragment may be null. If both are null, Glide uses the image view's own
 * context. onImageClick defaults to a no-op.
 */
class FavFriendListAdapter(val context: Context?, val fragment: Fragment?, val onImageClick: (User) -> Unit = {}) : RecyclerView.Adapter<FavFriendListAdapter.FriendlistViewHolder>() {

    // The inflater is built on first use, which is the first onCreateViewHolder call.
    val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }
    var friends: List<User> = emptyList()
        set(value) {
            field = value
            // There is no diffing, so each assignment rebinds every visible row, even if only one
            // item changed.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendlistViewHolder {
        val view = inflater.inflate(R.layout.item_friendlist, parent, false)
        return FriendlistViewHolder(view)
    }

    override fun getItemCount(): Int {
        return friends.size
    }

    override fun onBindViewHolder(holder: FriendlistViewHolder, position: Int) {
        // Binding is skipped for a position beyond the current list.
        if(position < friends.size)
            holder.bindView(friends[position],position)
    }

    inner class FriendlistViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        fun bindView(item: User,position: Int){
            itemView?.let {
                val imageView:ImageView?=it.findViewById(R.id.ivUser)
                // A null or blank imgURL (for example "   ") falls back to the bundled placeholder
                // asset, so Glide gets a non-blank path. The placeholder drawable covers the time
                // while the load runs.
                imageView?.let { iv ->
                    val imageUrl: String?= item.imgURL?.let {
                        if(it.isBlank())
                            "file:///android_asset/images/ic_placeholder_icon.png"
                        else
                            item.imgURL
                    } ?: kotlin.run{
                        "file:///android_asset/images/ic_placeholder_icon.png"
                    }

                    // When a fragment is given, the load is tied to that fragment's lifecycle.
                    // Otherwise it uses the passed context or the view's context.
                    if(fragment == null)  {
                        Glide.with(context ?: iv.context)
                    } else  {
                        Glide.with(fragment)
                    }.load(imageUrl).apply(RequestOptions.circleCropTransform()
                            .placeholder(R.drawable.ic_placeholder_icon)).into(iv)
                }
            }

            itemView.findViewById<TextView>(R.id.tvUserName).text = item.name
            itemView.findViewById<TextView>(R.id.tvPoints).text = item.points
            itemView.findViewById<TextView>(R.id.tvRanks).text = item.rank

            // The divider is hidden only on the row bound at the last position; recycled rows get it back.
            if(position == friends.size-1)
                itemView.findViewById<View?>(R.id.divider)?.visibility = View.GONE
            else
                itemView.findViewById<View?>(R.id.divider)?.visibility = View.VISIBLE

            // The listener is set again on every bind, so a recycled row reports its newly bound
            // User, not the one it showed before.
            itemView.setOnClickListener {
                onImageClick.invoke(item)
            }
        }

    }

}
