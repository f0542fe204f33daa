/*
 * Pages through detail cards for businesses, each with a logo and a comma-joined address.
 * addBusinesses appends and refreshes, instantiateItem inflates and adds a card, and destroyItem
 * removes it. The card view itself is the page key that isViewFromObject compares.
 */
package com.qualevex.dashboard.sideview

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bumptech.glide.Glide
import com.qualevex.R
import com.qualevex.data.models.Business

import kotlinx.android.synthetic.main.item_sideview_details_layout.view.*

class SideViewDetailPagerAdapter(val onItemClick:(Int)->Unit) : PagerAdapter() {

    val sideViews :MutableList<Business> = mutableListOf()

    @Synchronized fun addBusinesses(vararg businesses: Business){
        businesses.forEach {
            sideViews.add(it)
        }
        // getItemPosition is not overridden, so pages already built keep their views and only the
        // count changes.
        notifyDataSetChanged()
    }


    override fun getCount(): Int = sideViews.size
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val layoutInflater = LayoutInflater.from(container.context)

        val layout = layoutInflater.inflate(R.layout.item_sideview_details_layout, container, false)

        val business = sideViews[position]

        Glide.with(layout).load(business.imgURL).into(layout.ivBusinessLogo)
        // capitalize raises only the first letter, e.g. "las vegas" becomes "Las vegas".
        layout.tvBusinessAddress.text =
                "${business.address}, ${business.city.capitalize()}, ${business.state.capitalize()}, ${business.country.capitalize()} - ${business.pin}"

        // The callback gets the page index, not the business, so it must index a list in the same
        // order as sideViews.
        layout.setOnClickListener { onItemClick(position) }

        container.addView(layout)
        return layout
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView( (obj as View))
    }
}
