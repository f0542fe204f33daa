/*
 * Shows a list of Business records as RecyclerView rows with image, name, email, phone, address
 * and star rating. Assigning businessList replaces the data and rebinds every row.
 * onCreateViewHolder inflates a row, and onBindViewHolder passes that position's Business to
 * ViewHolder.bindView, which fills the views and sets tap handlers. Tapping a row opens
 * AddBusinessActivity with the business attached, while tapping the email or phone opens a mail
 * chooser or the dialer.
 */
package com.qualevex.dashboard.profile

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qualevex.R
import com.qualevex.addbusiness.AddBusinessActivity
import com.qualevex.data.models.Business

import java.io.Serializable

import kotlinx.android.synthetic.main.item_search_list.view.*
import org.jetbrains.anko.intentFor

class BusinessListAdapter(val context: Context, val fragment: Fragment? = null) : RecyclerView.Adapter<BusinessListAdapter.ViewHolder>() {

    var businessList: List<Business> = emptyList()
        /**
         * Synchronized on the adapter; only reassignment triggers a refresh, so changes made
         * inside the same list object are not seen.
         */
        @Synchronized set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Created on first use from the adapter's context and reused for every row.
     */
    val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    override fun getItemCount() = businessList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(businessList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; parent still supplies
        // layout params.
        val view = inflater.inflate(R.layout.item_search_list, parent, false)

        return ViewHolder(view)
    }

    internal fun goToAddBusinessActivity(business: Business) {
        context.startActivity(
                context.intentFor<AddBusinessActivity>()
                        .putExtra("title", "Edit Venue")
                        .putExtra("business", business as Serializable)
        )
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindView(business: Business) = with(itemView) {
            itemView?.imgBusiness?.let {
                (if (fragment == null) {
                    Glide.with(this@BusinessListAdapter.context)
                } else {
                    Glide.with(fragment)
                }).load(business.imgURL).apply(RequestOptions.circleCropTransform()).into(it)
            }

            itemView?.setOnClickListener {
                goToAddBusinessActivity(business)
            }

            itemView?.tvBusinessEmail?.text = business.email
            itemView?.tvBusinessContact?.text = business.contact
            itemView?.tvBusinessName?.text = business.businessTitle
            // Parts are always joined with single spaces, so empty parts leave extra spaces.
            itemView?.tvBusinessAddress?.text = business.address + " " + business.city + " " + business.state + " " + business.country

            itemView?.tvBusinessEmail?.setOnClickListener {
                val intent: Intent = Intent(Intent.ACTION_SENDTO).apply {
                    // The address comes from the text shown at tap time, not directly from
                    // business.email.
                    data = Uri.parse("mailto:${tvBusinessEmail?.text}")
                }

                intent.putExtra(Intent.EXTRA_EMAIL, tvBusinessEmail?.text.toString())

                // Always shows a chooser; unlike the dial handler, there is no check that any app
                // handles the intent.
                this@BusinessListAdapter.context.startActivity(Intent.createChooser(intent, "Send Email"))
            }

            itemView?.tvBusinessContact?.setOnClickListener {
                val intent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:${tvBusinessContact?.text}")
                }

                // Without an app that can dial, the tap does nothing.
                if (intent.resolveActivity(this@BusinessListAdapter.context.packageManager) != null) {
                    this@BusinessListAdapter.context.startActivity(intent)
                }
            }

            // Tint the filled stars: layer 2 of the progress drawable before Lollipop, the whole drawable after
            if (Build.VERSION.SDK_INT <= 20) {
                val stars = itemView?.ratingBusiness?.progressDrawable as? LayerDrawable
                stars?.getDrawable(2)?.setColorFilter(this@BusinessListAdapter.context.resources.getColor(R.color.forgotpass_submit), PorterDuff.Mode.SRC_ATOP)
            } else if (Build.VERSION.SDK_INT >= 21) {
                itemView?.ratingBusiness?.progressDrawable?.setTint(this@BusinessListAdapter.context.resources.getColor(R.color.forgotpass_submit))
            }

            // The rating is parsed from text, for example "4.5" gives 4.5 stars, while "" or "n/a"
            // gives 0.
            itemView?.ratingBusiness?.rating = business.rating.toFloatOrNull() ?: 0.0f
        }
    }
}
