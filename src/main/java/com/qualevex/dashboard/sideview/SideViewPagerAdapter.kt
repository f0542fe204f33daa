/*
 * Builds one ViewPager page per Business held in sideViews. addBusinesses appends to the list and
 * notifies the pager. instantiateItem then inflates a page showing the business title and one
 * tinted icon per category, and destroyItem detaches the page again. Clicks on the page, its
 * title, its icon row or any single icon all report the page position through onItemClick. The
 * returned View doubles as the page key, so isViewFromObject compares it directly.
 */
package com.qualevex.dashboard.sideview

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qualevex.R
import com.qualevex.data.models.Business
import com.qualevex.utils.getDrawableId
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.imageResource

class SideViewPagerAdapter(
        val onItemClick: (selectedPosition: Int) -> Unit
) : PagerAdapter() {

    /**
     * Only grows, through addBusinesses, and getCount reads its size.
     */
    val sideViews: MutableList<Business> = mutableListOf()

    /**
     * Appends in argument order, then notifies once for the whole batch; with no arguments the
     * pager is still notified.
     */
    @Synchronized
    fun addBusinesses(vararg businesses: Business) {
        businesses.forEach { business ->
            sideViews.add(business)
        }
        notifyDataSetChanged()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_sideview_layout, container, false)
        val tvBusinessName = view.findViewById<TextView>(R.id.tvBusinessName)
        tvBusinessName.text = sideViews[position].businessTitle

        // Each category becomes one padded, clickable icon in imageContainer, in list order.
        sideViews[position].categories.forEachIndexed { _, icon ->
            val imageView = ImageView(view.context)
            imageView.setPadding(20, 20, 20, 20)
            // The drawable name is built from iconName, so iconName "bar" is looked up as
            // "ic_bar_icon" by getDrawableId.
            imageView.imageResource = view.context.resources.getDrawableId("ic_${icon.iconName}_icon")
            // Checks run top-down and ignore case, so "Nightclub Hotel" gets cyan because "Night"
            // matches before "hotel"; unmatched names get orange.
            imageView.backgroundColorResource = when {
                icon.categoryName.contains("Bar", true) -> R.color.map_cyan_5
                icon.categoryName.contains("Night", true) -> R.color.map_cyan_5
                icon.categoryName.contains("Event", true) -> R.color.map_cyan_5

                icon.categoryName.contains("hotel", true) -> R.color.map_brown_5
                icon.categoryName.contains("casino", true) -> R.color.map_brown_5

                else -> R.color.map_orange_5
            }

            imageView.setOnClickListener { onItemClick(position) }

            view.findViewById<LinearLayout>(R.id.imageContainer).addView(imageView)
        }
        view.setOnClickListener { onItemClick(position) }
        view.findViewById<TextView>(R.id.tvBusinessName).setOnClickListener { onItemClick(position) }
        view.findViewById<LinearLayout>(R.id.imageContainer).setOnClickListener { onItemClick(position) }

        // The page is attached here and its View returned, and that same object comes back to
        // destroyItem for removal.
        container.addView(view)


        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return sideViews.size

    }

}
