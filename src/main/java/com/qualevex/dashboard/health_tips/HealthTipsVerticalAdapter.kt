/*
 * Supplies health-tip pages to a ViewPager by inflating one view per position, filling it with the
 * tip's image, title and HTML body, and removing it when the pager discards it. Assigning itemList
 * replaces the data and asks the pager to refresh, after which the pager calls instantiateItem and
 * destroyItem by position. The two constructor callbacks receive taps on a page's read-more link
 * and its disclaimer.
 */
package com.qualevex.dashboard.health_tips

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.qualevex.R
import com.qualevex.api.HealthTip
import com.jakewharton.rxbinding2.view.clicks

class HealthTipsVerticalAdapter(val context: Context?,
                                val onClickReadMore: (HealthTip?) -> Unit = {},
                                val disclaimerClick: (Unit) -> Unit = {}
) : PagerAdapter() {

    // Lazy, so the inflater is created on the first instantiateItem call and then reused for every
    // later page.
    val inflater by lazy {
        LayoutInflater.from(context)
    }

    var itemList: List<HealthTip> = emptyList()
        set(value) {
            field = value
            // Without this notification the pager would keep using the old getCount and keep its
            // stale pages.
            notifyDataSetChanged()
        }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as its key, so comparing the key with the
        // view matches the pager's page to its view.
        return `object` == view
    }

    override fun getCount(): Int = itemList.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with no parent, then attached by hand on the next lines.
        val view = inflater.inflate(R.layout.item_health_tips, null)
        bindView(view, itemList[position])
        container.addView(view)
        return view
    }

    fun bindView(convertView: View, healthTip: HealthTip) {

        // A null or blank URL shows the placeholder image, and so does a failed load, through the
        // error option.
        if (!healthTip.imageUrl.isNullOrBlank()) {
            // With a null context and a non-blank URL, no image is set at all.
            if (context != null) {
                val options: RequestOptions = RequestOptions()
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                Glide.with(context)
                        .load(healthTip.imageUrl)
                        .thumbnail(0.001f)
                        .apply(options)
                        .into(convertView.findViewById<ImageView>(R.id.ivTrendsBanner))
            }
        } else {
            convertView.findViewById<ImageView>(R.id.ivTrendsBanner).setImageResource(R.drawable.no_image)
        }

        convertView.findViewById<TextView>(R.id.tvLatestTrendsHeader)?.setText(healthTip.title)
        convertView.findViewById<TextView>(R.id.tvLatestTrendsDesc)?.setText(Html.fromHtml(healthTip.data))

        /* Check the line count of healthTip.data and showing the read more based on it */
        convertView.findViewById<TextView>(R.id.tvLatestTrendsDesc)?.post {
            // The line count is read in a posted callback because it is only known after the text
            // has been laid out. For example, 15 lines shows read-more and clips the text to 12
            // lines, while 11 lines hides read-more.
            val lineCount = convertView.findViewById<TextView>(R.id.tvLatestTrendsDesc)?.lineCount
            lineCount?.let { lineCountNotNull ->
                if (lineCountNotNull >= 12) {
                    convertView.findViewById<TextView>(R.id.tvTrendsReadMore)?.visibility = View.VISIBLE
                    convertView.findViewById<TextView>(R.id.tvLatestTrendsDesc)?.maxLines = 12
                } else {
                    convertView.findViewById<TextView>(R.id.tvTrendsReadMore).visibility = View.GONE
                }
            } ?: run {
                convertView.findViewById<TextView>(R.id.tvTrendsReadMore).visibility = View.GONE
            }
        }

        // The listener reads the tip back from the tag when it is tapped.
        convertView.tag = healthTip
        convertView.findViewById<TextView>(R.id.tvTrendsReadMore)?.setOnClickListener {
            onClickReadMore.invoke(convertView.tag as HealthTip?)
        }
        (convertView.findViewById<TextView>(R.id.tvDisclaimer))?.clicks()?.subscribe(disclaimerClick)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Removes the same view that instantiateItem returned as the key.
        container.removeView(`object` as View)
    }


}
