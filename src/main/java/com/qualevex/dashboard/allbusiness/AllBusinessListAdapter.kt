/*
 * Shows a list of Business records in a RecyclerView, one inflated item_search_list row each. Taps
 * on a row, its email, its phone number or its rating bar lead to other screens or back to the
 * owner. Assigning businessList replaces the data and redraws every row. Each bind loads the image
 * through Glide, fills the text and installs the listeners. The rating bar is never edited in
 * place: a touch opens StarRatingDialog, and the chosen value goes to onRated, which the owner
 * sets.
 */
package com.qualevex.dashboard.allbusiness

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qualevex.R
import com.qualevex.addbusiness.AddBusinessActivity
import com.qualevex.data.models.Business
import com.qualevex.ui.dialogs.StarRatingDialog

import kotlinx.android.synthetic.main.item_search_list.view.*

import org.jetbrains.anko.intentFor

/**
 * When fragment is given, Glide loads are tied to that fragment; otherwise they use context.
 */
class AllBusinessListAdapter(val context: Context, val fragment: Fragment? = null)
    : RecyclerView.Adapter<AllBusinessListAdapter.ViewHolder>() {

    val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }
    /**
     * Defaults to a no-op, so a submitted rating is dropped until the owner assigns a handler; it
     * receives the row's business and the dialog's value.
     */
    var onRated: (business: Business, rating: Float) -> Unit = { _, _ -> }

    /**
     * The setter is synchronized and calls notifyDataSetChanged, so every assignment rebinds all
     * visible rows with no item diffing.
     */
    @set:Synchronized
    var businessList = emptyList<Business>()
        set(value) {
            field = value

            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return inflater.inflate(R.layout.item_search_list, parent, false).run {
            ViewHolder(this)
        }
    }

    override fun getItemCount() = businessList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView only asks for positions below getItemCount, so the index stays within
        // businessList.
        val business = businessList[position]

        holder.bindView(business)
    }

    /**
     * Opens AddBusinessActivity in details mode, passing the whole business as an extra along with
     * a fixed title.
     */
    fun goToAddBusinessActivity(business: Business) {
        context.startActivity(context.intentFor<AddBusinessActivity>()
                .putExtra("title", "Venue Details")
                .putExtra("business", business)
                .putExtra("is_details", true))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Listeners are set again on every bind, so a recycled row always acts on the business it
         * currently shows.
         */
        fun bindView(business: Business) = with(itemView) {
            imgBusiness?.let {
                with(if (fragment == null) {
                    Glide.with(this@AllBusinessListAdapter.context)
                } else {
                    Glide.with(fragment)
                }) {
                    load(business.imgURL)
                            .apply(RequestOptions.circleCropTransform())
                            .into(it)
                }
            }
            setOnClickListener {
                goToAddBusinessActivity(business)
            }
            tvBusinessEmail?.text = business.email
            tvBusinessContact?.text = business.contact
            tvBusinessName?.text = business.businessTitle
            tvBusinessAddress?.text = "${business.address} ${business.city} ${business.state} ${business.country}"



            tvBusinessEmail?.setOnClickListener {
                Intent(Intent.ACTION_SENDTO).apply {
                    // The address is read from the view when clicked, so it matches the email text
                    // bound last.
                    data = Uri.parse("mailto:${itemView.tvBusinessEmail?.text}")
                    putExtra(Intent.EXTRA_EMAIL, itemView.tvBusinessEmail?.text.toString())
                    this@AllBusinessListAdapter.context.startActivity(Intent.createChooser(this, "Send Email"))
                }
            }
            tvBusinessContact?.setOnClickListener {
                Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:${itemView.tvBusinessContact?.text}")
                    // Dialing starts only if some activity can handle the intent; otherwise the
                    // click does nothing.
                    if (resolveActivity(this@AllBusinessListAdapter.context.packageManager) != null) {
                        this@AllBusinessListAdapter.context.startActivity(this)
                    }
                }
            }

            // At API level 20 and below, only layer 2 of the bar's LayerDrawable is
            // colour-filtered; from 21 the whole drawable is tinted with the same colour.
            if (Build.VERSION.SDK_INT <= 20) {
                val stars = ratingBusiness?.progressDrawable as? LayerDrawable
                stars?.getDrawable(2)?.setColorFilter(this@AllBusinessListAdapter.context.resources
                        .getColor(R.color.forgotpass_submit), PorterDuff.Mode.SRC_ATOP)
            } else if (Build.VERSION.SDK_INT >= 21) {
                val stars = ratingBusiness?.progressDrawable
                stars?.setTint(this@AllBusinessListAdapter.context.resources.getColor(R.color.forgotpass_submit))
            }
            ratingBusiness?.let {
                // The rating is stored as text, for example "4.5" gives 4.5f, while text that
                // cannot be parsed shows as 0.
                it.rating = business.rating.toFloatOrNull() ?: 0.0f
            }
            // Touching the bar opens a rating dialog instead of changing the rating in place
            ratingBusiness?.setOnTouchListener { _, event ->
                when (event.action) {
                    // Returning true on ACTION_DOWN consumes the gesture, so the bar never
                    // receives the moves that would change its stars; other actions return false.
                    MotionEvent.ACTION_DOWN -> {
                        // The dialog opens at the stored rating and is dismissed before onRated
                        // runs; cancelling does nothing.
                        StarRatingDialog(this@AllBusinessListAdapter.context, business.rating.toFloatOrNull()
                                ?: 0.0f, onSubmit = { ratingDialog, v ->
                            ratingDialog.dismiss()
                            onRated(business, v)
                        }, onCancel = {
                        }).show()
                        return@setOnTouchListener true
                    }
                }
                return@setOnTouchListener false
            }
        }
    }
}
