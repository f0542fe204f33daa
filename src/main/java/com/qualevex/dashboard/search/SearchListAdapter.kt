/*
 * Shows search results as one list with two sections, venues first and then users, each under a
 * subheader. A section with no results still takes exactly one row that shows a blank message, so
 * positions can always be computed from the two list sizes alone. getItemCount, getItemViewType
 * and getListPosition must use the same section arithmetic, and setUsersnBusinesses replaces both
 * lists before one full refresh. Business rows open venue details and offer email, dial and rating
 * through a dialog whose result goes to onRated. User rows report clicks through onUserClick.
 */
package com.qualevex.dashboard.search

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatRatingBar
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qualevex.R
import com.qualevex.addbusiness.AddBusinessActivity
import com.qualevex.data.User
import com.qualevex.data.models.Business
import com.qualevex.data.store.AppData
import com.qualevex.ui.dialogs.StarRatingDialog
import com.qualevex.utils.notEquals
import org.jetbrains.anko.intentFor

const val ITEM_TYPE_SUBHEADER       = 0

const val ITEM_TYPE_BUSINESS        = 1
const val ITEM_TYPE_USER            = 2


const val ITEM_TYPE_BUSINESS_BLANK  = 3
const val ITEM_TYPE_USER_BLANK      = 4

/**
 * When a fragment is given, Glide loads are tied to it instead of to the context.
 */
class SearchListAdapter(val context: Context, val fragment: Fragment? = null, val onUserClick: ((User) -> Unit)) : RecyclerView.Adapter<SearchListAdapter.ViewHolder>() {

    val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    /**
     * Called with the business and the rating picked in StarRatingDialog. It does nothing until a
     * caller assigns it.
     */
    var onRated: (Business, Float) -> Unit = { _, _ ->

    }
    private var businessList: List<Business> = listOf()
    private var userList: List<User> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        Log.d("SearchListAdapter", "On create ${businessList.size}")
        // Both blank types share one layout, and every other view type, including the subheader,
        // falls back to the subheader layout.
        val view = this.inflater.inflate(when (viewType) {
            SEARCH_LIST_BUSINESS_ITEM -> R.layout.item_search_list
            SEARCH_LIST_USER_ITEM -> R.layout.item_search_list_user
            SEARCH_LIST_BLANK_BUSINESS -> R.layout.item_search_list_blank
            SEARCH_LIST_BLANK_USER -> R.layout.item_search_list_blank
            else -> R.layout.item_search_list_subheader
        }, parent, false)
        return ViewHolder(view)
    }

    @Synchronized
    private fun setBusinessList(businessList: List<Business>) {
        this.businessList = businessList
    }

    @Synchronized
    private fun setUserList(userList: List<User>) {
        this.userList = userList
    }

    /**
     * Both lists are swapped first so the full notify sees a consistent pair of sizes.
     */
    fun setUsersnBusinesses(userList: List<User>, businessList: List<Business>) {
        setUserList(userList)
        setBusinessList(businessList)
        notifyDataSetChanged()
        Log.d("SearchListAdapter", "Data Set Changed")
    }

    // Two subheaders plus each section's items, or one blank row for an empty section
    override fun getItemCount(): Int {
        // For example 3 venues and 2 users give 2 + 3 + 2 = 7 rows, and no venues with 2 users
        // give 2 + 1 + 2 = 5.
        return 2 + (if(businessList.size > 0) businessList.size else 1) + ( if(userList.size > 0) userList.size else 1 )
    }

    override fun getItemViewType(position: Int): Int {
        // Let B be the venue count, or 1 when there are none. Position 0 is the Venues subheader
        // and 1 + B is the Users subheader. With 3 venues, positions 1 to 3 are venues, 4 is the
        // subheader, and 5 onward are users.
        return if (position == 0 || position == (1 + (if(businessList.size > 0) businessList.size else 1))) SEARCH_LIST_SUBHEADER
        else if(position <= (if(businessList.size > 0) businessList.size else 1)) {
            if(businessList.size > 0) {
                SEARCH_LIST_BUSINESS_ITEM
            }
            else {
                SEARCH_LIST_BLANK_BUSINESS
            }
        }
        else {
            if(userList.size > 0) {
                SEARCH_LIST_USER_ITEM
            }
            else {
                SEARCH_LIST_BLANK_USER
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val type = getItemViewType(position)
        when (type) {
            // Row positions are turned into list indices through getListPosition, which uses the
            // same section sizes as getItemViewType.
            SEARCH_LIST_BUSINESS_ITEM -> holder.bindBusinessView(businessList[getListPosition(position, type)])
            SEARCH_LIST_USER_ITEM -> holder.bindUserView(userList[getListPosition(position, type)])
            SEARCH_LIST_BLANK_BUSINESS -> {
                holder.showBlankText("No venues present on your search", position, type)
            }
            SEARCH_LIST_BLANK_USER -> {
                holder.showBlankText("No users present on your search", position, type)
            }
            else -> holder.showSubHeader(position)


        }
    }

    /**
     * Users start after two subheaders and B venue rows. With 3 venues, position 5 maps to 5 - (2
     * + 3) = 0. With no venues, position 3 maps to 3 - (2 + 1) = 0. Other types get -1 and must
     * not be used as an index.
     */
    fun getListPosition(position: Int, type: Int): Int {
        return when (type) {
            SEARCH_LIST_BUSINESS_ITEM -> position - 1
            SEARCH_LIST_USER_ITEM -> position - (2 + (if(businessList.size > 0) businessList.size else 1))
            else -> -1
        }
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        //region Functions
        fun bindBusinessView(data: Business) {
            itemView.findViewById<ImageView>(R.id.imgBusiness)?.let { imgBusiness ->
                (fragment?.let { Glide.with(it) } ?: Glide.with(context))
                        .load(data.imgURL)
                        .apply(RequestOptions.circleCropTransform())
                        .into(imgBusiness)
            }

            itemView.setOnClickListener {
                goToAddBusinessActivity(data)
            }

            itemView.findViewById<TextView>(R.id.tvBusinessEmail)?.let { it.text = data.email }
            itemView.findViewById<TextView>(R.id.tvBusinessContact)?.let { it.text = data.contact }
            itemView.findViewById<TextView>(R.id.tvBusinessName)?.let { it.text = data.businessTitle }
            // The address parts are joined with single spaces, in the order address, city, state,
            // country.
            itemView.findViewById<TextView>(R.id.tvBusinessAddress)?.let { it.text = "${data.address} ${data.city} ${data.state} ${data.country}" }

            itemView.findViewById<TextView>(R.id.tvBusinessEmail)?.setOnClickListener {
                // The mail address is read back from the TextView at click time, so it is whatever
                // text was bound to this holder last.
                context.startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO).also { emailIntent ->
                    emailIntent.data = Uri.parse("mailto:${itemView.findViewById<TextView>(R.id.tvBusinessEmail)?.text}")

                    emailIntent.putExtra(Intent.EXTRA_EMAIL, "${itemView.findViewById<TextView>(R.id.tvBusinessEmail)?.text}")
                }, "Send Email"))
            }

            itemView.findViewById<TextView>(R.id.tvBusinessContact)?.setOnClickListener {
                Intent(Intent.ACTION_DIAL).also { callIntent ->
                    callIntent.data = Uri.parse("tel:${itemView.findViewById<TextView>(R.id.tvBusinessContact)?.text.toString()}")

                    // Dialling starts only when some installed activity can handle the tel:
                    // intent; otherwise the click does nothing.
                    if (callIntent.resolveActivity(context.packageManager) != null)
                        context.startActivity(callIntent)
                }
            }

            // On API 20 and below only layer 2 of the rating bar's layered drawable gets a colour
            // filter. From API 21 the whole progress drawable is tinted.
            if (android.os.Build.VERSION.SDK_INT <= 20) {
                (itemView.findViewById<AppCompatRatingBar>(R.id.ratingBusiness)?.progressDrawable as? LayerDrawable?)?.getDrawable(2)?.setColorFilter(context.resources.getColor(R.color.forgotpass_submit), PorterDuff.Mode.SRC_ATOP)
            } else if (android.os.Build.VERSION.SDK_INT >= 21) {
                itemView.findViewById<AppCompatRatingBar>(R.id.ratingBusiness)?.progressDrawable?.setTint(context.resources.getColor(R.color.forgotpass_submit))
            }

            itemView.findViewById<AppCompatRatingBar>(R.id.ratingBusiness)?.run {
                // A rating that does not parse as a number shows as 0 stars.
                rating = data.rating.toFloatOrNull() ?: 0f
            }

            // Touches never rate through the bar itself: a press opens StarRatingDialog at the
            // current rating. The dialog's result is passed to onRated, and the bar shows the new
            // value only once the data is rebound.
            itemView.findViewById<AppCompatRatingBar>(R.id.ratingBusiness)?.setOnTouchListener { view, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    StarRatingDialog(context, data.rating.toFloatOrNull() ?: 0f, { dialog, rating -> dialog.dismiss(); onRated(data, rating) }, {}).show()
                    true
                } else false
            }
        }
        fun bindUserView(data: User) {
            itemView.findViewById<ImageView>(R.id.ivUser)?.let { image ->
                val imgUrl = if(data.imgURL.isNullOrBlank()) "file:///android_asset/images/ic_placeholder_icon.png" else data.imgURL
                (fragment?.let { Glide.with(it) } ?: Glide.with(context)).load(imgUrl)
                        .apply(RequestOptions.circleCropTransform()
                                .placeholder(R.drawable.ic_placeholder_icon))
                        .into(image)
            }

            itemView.findViewById<TextView>(R.id.tvUserName).text = data.userName
            itemView.findViewById<TextView>(R.id.tvPoints).text = data.points
            itemView.findViewById<TextView>(R.id.tvRanks).text = data.rank
            itemView.findViewById<View?>(R.id.divider)?.visibility = View.GONE

            itemView.setOnClickListener {
                // Clicking another user's row calls onUserClick; the signed-in user's own row does
                // nothing. The ids are compared through notEquals with true as its second
                // argument.
                if (AppData(context).session?.user?.userID!!.notEquals(data.userID, true))
                    onUserClick(data)
            }

        }
        /**
         * Position 0 is always the Venues subheader, and any other subheader position is Users.
         */
        fun showSubHeader(position: Int) {

            if (position == 0) {

                itemView.findViewById<TextView>(R.id.tvSubheader).text = "Venues"
            }
            else {
                itemView.findViewById<TextView>(R.id.tvSubheader).text = "Users"
            }
        }

        /**
         * The blank layout is looked up through tvSubheader, so it must contain a view with that
         * id.
         */
        fun showBlankText(text: String, position: Int, type: Int) {
            Log.d("printing_text", "$text $position $type ${businessList.size}")
            itemView.findViewById<TextView>(R.id.tvSubheader).text = text
        }

    }



    internal fun goToAddBusinessActivity(business: Business) {

        // Opens AddBusinessActivity in details mode, titled "Venue Details", with the business
        // passed as an extra.
        context.startActivity(context.intentFor<AddBusinessActivity>().putExtra("title", "Venue Details").putExtra("business", business).putExtra("is_details", true))

    }

    //endregion

    //region Constants
    companion object {
        /**
         * These values are the view types returned by getItemViewType and matched in
         * onCreateViewHolder and onBindViewHolder.
         */
        val SEARCH_LIST_BUSINESS_ITEM = 1
        val SEARCH_LIST_USER_ITEM = 2
        val SEARCH_LIST_SUBHEADER = 0
        val SEARCH_LIST_BLANK_BUSINESS = 3
        val SEARCH_LIST_BLANK_USER = 4
    }
    //endregion

}
