/*
 * Shows businesses as RecyclerView cards, each with a round image, name, joined address and a row
 * of category icons. Setting businessList redraws every row. Each bind also sets a tap on the card
 * that opens AddBusinessActivity in details mode. Glide requests follow the fragment's lifecycle
 * when one is given, else the context's.
 */
package com.qualevex.dashboard.sideview

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.flexbox.FlexboxLayout
import com.qualevex.R
import com.qualevex.addbusiness.AddBusinessActivity
import com.qualevex.data.models.Business
import com.qualevex.data.models.Category
import com.qualevex.utils.getDrawableId

import kotlinx.android.synthetic.main.item_sideview_new.view.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.padding
import org.jetbrains.anko.setBackgroundColorResource

class BusinessSideviewAdapter constructor(val context: Context, val fragment: Fragment? = null)
    : RecyclerView.Adapter<BusinessSideviewAdapter.ViewHolder>(){

    val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }

    /**
     * The list reference is kept as given, so later edits to that same list reach the adapter
     * without any notifyDataSetChanged call.
     */
    @set:Synchronized var businessList:List<Business> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount():Int = businessList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) { holder.bindView(businessList[position]) }

    override fun onCreateViewHolder(parent:ViewGroup, viewType:Int):BusinessSideviewAdapter.ViewHolder =
            ViewHolder(inflater.inflate(R.layout.item_sideview_new, parent, false))

    inner class ViewHolder(view: View):RecyclerView.ViewHolder(view){
        fun bindView(business:Business){
            itemView?.imgBusiness?.let {imgBusiness ->
                (if (fragment == null) Glide.with(context) else Glide.with(fragment))
                    .load(business.imgURL).apply(RequestOptions.circleCropTransform()).into(imgBusiness)
            }
            itemView?.setOnClickListener { goToBusinessDetailsActivity(business) }
            itemView?.tvBusinessName?.text = business.businessTitle
            itemView?.tvBusinessAddress?.text = "${business.address} ${business.city} ${business.state} ${business.country}"

            // A recycled holder still has the icons of the business it showed before, so they are
            // cleared first; without this, icons would pile up on each rebind.
            itemView.imageContainer.removeAllViews()
            for (category:Category in business.categories){
                val button = ImageView(itemView.context).apply {
                    padding = this@BusinessSideviewAdapter.context.resources.getDimensionPixelSize(R.dimen._5sdp)
                    // The drawable is found by a built name, e.g. iconName "bar" gives
                    // "ic_bar_icon"; what an unknown name yields depends on getDrawableId.
                    setImageResource( itemView.context.resources.getDrawableId("ic_${category.iconName}_icon") )
                    setBackgroundColorResource(
                        when {
                            category.categoryName.contains("Bar",true)
                                    || category.categoryName.contains("Night",true)
                                    || category.categoryName.contains("Event",true) -> R.color.map_cyan_5
                            category.categoryName.contains("hotel",true)
                                    || category.categoryName.contains("casino",true) -> R.color.map_brown_5
                            else -> R.color.map_orange_5
                        }
                    )
                }
                itemView.imageContainer.addView(button,
                    FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT))
            }
        }
    }

    internal fun goToBusinessDetailsActivity(business:Business) {
        // The putExtra overload taking business only compiles if Business is Parcelable or
        // Serializable.
        context.startActivity(context.intentFor<AddBusinessActivity>()
            .putExtra("title", "Venue Details")
            .putExtra("business", business).putExtra("is_details", true)
        )
    }
}
