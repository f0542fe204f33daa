/*
 * Pages through a list of trends, inflating one item_latest_trends view per page and filling it
 * with a banner, a title and HTML text. Assigning itemList refreshes the pager. instantiateItem
 * returns the page view itself as its key, and isViewFromObject and destroyItem rely on that.
 * Descriptions of twelve or more lines are capped at twelve, with a read-more link that hands the
 * page's Trends to onClickReadMore.
 */
package com.qualevex.dashboard.latest_trends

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
import com.qualevex.api.Trends
import org.jetbrains.anko.imageResource

class LatestTrendVerticalAdapter(
        val context: Context?, val onClickReadMore: (Trends) -> Unit = {}
) : PagerAdapter() {


    // The setter notifies the pager on every assignment, even when the same list is set again.
    var itemList: List<Trends> = listOf()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Pages are keyed by their own view, so a match means the object is the view returned by
        // instantiateItem.
        return obj == view
    }

    override fun getCount(): Int {
        return itemList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Inflated with no parent, so the view is added to the container explicitly.
        val view = inflater.inflate(R.layout.item_latest_trends, null)
        bindView(view, itemList[position])
        container.addView(view)
        return view
    }

    fun bindView(convertView: View, latestTrend: Trends) {
        if (latestTrend.imageUrl.isNullOrBlank().not()) {
            if (context != null) {
                // Glide shows a tiny thumbnail before the full image, with no_image while loading
                // and on error; nothing loads when context is null.
                Glide.with(context)
                        .load(latestTrend.imageUrl)
                        .thumbnail(0.001f)
                        .apply(RequestOptions()
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image))
                        .into(convertView.findViewById<ImageView>(R.id.ivTrendsBanner))
            }
        } else {
            convertView.findViewById<ImageView>(R.id.ivTrendsBanner).imageResource = R.drawable.no_image
        }

        convertView.findViewById<TextView>(R.id.tvLatestTrendsHeader)?.let {
            it.text = latestTrend.title
        }
        convertView.findViewById<TextView>(R.id.tvLatestTrendsDesc)?.let {
            it.text = Html.fromHtml(latestTrend.data)
        }
        convertView.findViewById<TextView>(R.id.tvLatestTrendsDesc)?.let {
            // lineCount is only known after layout, hence the posted check. For example, a
            // description of 15 lines is cut to 12 and shows read more, while one of 11 lines
            // hides it.
            it.post {
                val numberOfLines = convertView.findViewById<TextView>(R.id.tvLatestTrendsDesc)?.lineCount
                if (numberOfLines != null) {
                    if (numberOfLines >= 12) {
                        convertView.findViewById<TextView>(R.id.tvTrendsReadMore)?.let { txtView ->
                            txtView.visibility = View.VISIBLE
                        }

                        convertView.findViewById<TextView>(R.id.tvLatestTrendsDesc)?.let { txtView ->
                            txtView.maxLines = 12
                        }
                    } else {
                        convertView.findViewById<TextView>(R.id.tvTrendsReadMore).visibility = View.GONE
                    }

                } else {
                    convertView.findViewById<TextView>(R.id.tvTrendsReadMore).visibility = View.GONE
                }
            }
        }
        // The tag holds this page's trend, so the click always sends the item bound to this view.
        convertView.tag = latestTrend
        convertView.findViewById<TextView>(R.id.tvTrendsReadMore)?.setOnClickListener {
            onClickReadMore(convertView.tag as Trends)
        }
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
