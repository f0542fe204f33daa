/*
 * Shows one trend in full: a banner image, a title and an HTML body, taken from a serialized
 * Trends argument. onCreateView inflates and stores rootView, and onViewCreated then fills it, so
 * every lookup in initViews depends on rootView being set first. Tapping the read-less text leaves
 * through the hosting HomeActivity's back handling.
 */
package com.qualevex.dashboard.latest_trends

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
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
import com.qualevex.dashboard.HomeActivity
import com.jakewharton.rxbinding2.view.clicks
import org.jetbrains.anko.imageResource

class LatestTrendDetailFrag : Fragment() {

    private var rootView: View? = null

    /**
     * Read once on first access from the "latestTrends" argument; it is null when the argument is
     * missing.
     */
    private val latestTrend by lazy {
        arguments?.getSerializable("latestTrends") as Trends?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.frag_latest_trends_details, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    @SuppressLint("CheckResult")
    private fun initViews() {

        // A null, empty or blank URL skips Glide and sets the no_image drawable directly; a failed
        // load falls back to the same drawable.
        if (latestTrend?.imageUrl.isNullOrBlank().not()) {
            context?.let { ctx ->
                Glide.with(ctx).load(latestTrend?.imageUrl)
                        .apply(RequestOptions().error(R.drawable.no_image)).into(rootView?.findViewById<ImageView>(R.id.ivTrendsDetailsBanner)!!)
            }
        } else
            rootView?.findViewById<ImageView>(R.id.ivTrendsDetailsBanner)?.imageResource = R.drawable.no_image

        rootView?.findViewById<TextView>(R.id.tvLatestTrendsDetailsHeader)?.let {
            it.text = latestTrend?.title
        }

        rootView?.findViewById<TextView>(R.id.tvLatestTrendsDetailsDesc)?.let {
            it.text = Html.fromHtml(latestTrend?.data)
        }

        // The cast assumes the host is HomeActivity; any other host throws ClassCastException when
        // the text is tapped.
        rootView?.findViewById<TextView>(R.id.tvReadLess)?.let {
            it.clicks().subscribe {
                (activity as HomeActivity).onBackPressed()
            }
        }

        // Hiding the chat icon is best effort: any exception, such as from a null or different
        // host, is swallowed.
        try {
            (activity as HomeActivity?)!!.hideChatIcon()
        } catch (e: Exception) {
        }
    }
}
