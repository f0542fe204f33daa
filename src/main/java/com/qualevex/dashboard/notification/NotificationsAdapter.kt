/*
 * Shows notification models as list rows, each with a round avatar, name, action, type, an
 * optional social-network label, optional approve and deny buttons and a divider. Assigning items
 * replaces the whole list and redraws every row, and each row is filled in bindView as it is
 * bound. Row taps and approve or deny taps reach the caller through the two callback properties,
 * which are read at tap time, so they can be replaced at any point.
 */
package com.qualevex.dashboard.notification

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
import com.qualevex.data.models.NotificationModel
import com.jakewharton.rxbinding2.view.clicks

class NotificationsAdapter(val context: Context?, val fragment: Fragment? = null) : RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder>() {


	/**
	 * The setter redraws every row after each assignment, with no per-item diffing.
	 */
	var items = listOf<NotificationModel>()
		set(value) {
			field = value
			notifyDataSetChanged()
		}
	/**
	 * Created on first use in onCreateViewHolder, from the context passed to the constructor.
	 */
	val inflater by lazy { LayoutInflater.from(context) }
	/**
	 * The Boolean is true for approve and false for deny.
	 */
	var onAcceptDeclineClick: (NotificationModel, Boolean) -> Unit =  { _, _ -> }
	var onItemClick: (NotificationModel) -> Unit = {}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
		val view = inflater.inflate(R.layout.item_notification_layout, parent, false)
		return NotificationViewHolder(view)
	}

	override fun getItemCount(): Int {
		return items.size
	}

	override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
		// Positions at or past the end of items are left unbound.
		if(position < items.size)
			holder.bindView(items[position], position)
	}

	inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		fun bindView(notificationModel: NotificationModel, position: Int) {
			// A null or blank URL falls back to the bundled placeholder image; loads use the
			// fragment when one was given, otherwise the context or the view's own context.
			itemView?.findViewById<ImageView>(R.id.ivUser)?.let {ivUser ->
				val picUrl = if(notificationModel.friendPicUrl.isNullOrBlank()) "file:///android_asset/images/ic_placeholder_icon.png" else notificationModel.friendPicUrl

				(if(fragment == null) Glide.with(context ?: ivUser.context) else Glide.with(fragment!!))
						.load(picUrl)
						.apply(RequestOptions.circleCropTransform())
						.into(ivUser)
			}


			itemView.findViewById<TextView>(R.id.tvFriendUser).text = notificationModel.friendName
			itemView.findViewById<TextView>(R.id.tvAction).text = notificationModel.actionText
			itemView.findViewById<TextView>(R.id.tvType).text = notificationModel.type


			// The value is lowercased and trimmed first, so " Facebook " shows "for Facebook"; any
			// other value hides the label, which matters because recycled rows keep their last
			// state.
			when(notificationModel.socialMedia!!.toLowerCase().trim()){
				"contact" ->{
					itemView.findViewById<TextView>(R.id.tvForSocialMedia).visibility = View.VISIBLE
					itemView.findViewById<TextView>(R.id.tvForSocialMedia).text = "for Contacts"

				}
				"facebook" ->{
					itemView.findViewById<TextView>(R.id.tvForSocialMedia).visibility = View.VISIBLE
					itemView.findViewById<TextView>(R.id.tvForSocialMedia).text = "for Facebook"

				}
				"instagram" ->{
					itemView.findViewById<TextView>(R.id.tvForSocialMedia).visibility = View.VISIBLE
					itemView.findViewById<TextView>(R.id.tvForSocialMedia).text = "for Instagram"

				}
				"twitter" ->{
					itemView.findViewById<TextView>(R.id.tvForSocialMedia).visibility = View.VISIBLE
					itemView.findViewById<TextView>(R.id.tvForSocialMedia).text = "for Twitter"

				}
				else ->{
					itemView.findViewById<TextView>(R.id.tvForSocialMedia).visibility = View.GONE

				}

			}

			// Both branches set visibility because a recycled row may still show buttons from an
			// earlier item.
			if(notificationModel.shouldShowAcceptDecline()){
				itemView.findViewById<TextView>(R.id.tvApprove).visibility = View.VISIBLE
				itemView.findViewById<TextView>(R.id.tvDeny).visibility = View.VISIBLE
				itemView.findViewById<TextView>(R.id.tvApprove).clicks().subscribe { _ -> onAcceptDeclineClick.invoke(notificationModel, true ) }
				itemView.findViewById<TextView>(R.id.tvDeny).clicks().subscribe { _ -> onAcceptDeclineClick.invoke(notificationModel, false ) }
			}else {
				itemView.findViewById<TextView>(R.id.tvApprove).visibility = View.GONE
				itemView.findViewById<TextView>(R.id.tvDeny).visibility = View.GONE
			}
			itemView.clicks().subscribe {
				onItemClick.invoke(notificationModel)
			}

			// The last item has no divider below it
			if(position >= items.size - 1){
				itemView.findViewById<View>(R.id.divider).visibility = View.GONE
			}else {
				itemView.findViewById<View>(R.id.divider).visibility = View.VISIBLE
			}

		}
	}
}
