/*
 * Shows one health tip, passed in as the Serializable argument "healthTip": a banner image, a
 * title and an HTML body, plus a read-less control that goes back. The tip is read lazily from the
 * arguments the first time initViews touches it, and initViews runs from onViewCreated once the
 * layout is inflated. Back navigation and hiding the chat icon both depend on the host being
 * HomeActivity.
 */
package com.qualevex.dashboard.health_tips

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
import com.qualevex.api.HealthTip
import com.qualevex.dashboard.HomeActivity
import com.jakewharton.rxbinding2.internal.VoidToUnit
import com.jakewharton.rxbinding2.view.RxView

import org.jetbrains.anko.imageResource

class HealthTipsDetailFrag : Fragment() {

    private var rootView: View? = null;

    /**
     * Read once; a missing argument yields null, and the banner then falls back to no_image.
     */
    private val healthTip: HealthTip? by lazy { this.arguments?.getSerializable("healthTip") as HealthTip? };

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.frag_latest_trends_details, container, false);

        return rootView;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        initViews();
    }

    private fun initViews() {

        //banner
        if (healthTip?.imageUrl.isNullOrBlank()) rootView?.findViewById<ImageView>(R.id.ivTrendsDetailsBanner)?.imageResource = R.drawable.no_image;
        else
            this.context?.let {

                // Shows no_image when loading from a non-blank URL fails; a null or blank URL
                // never reaches Glide.
                val options = RequestOptions().error(R.drawable.no_image)

                Glide.with(it)
                        .load(healthTip?.imageUrl)
                        .apply(options)
                        .into(rootView?.findViewById<ImageView>(R.id.ivTrendsDetailsBanner)!!);
            }

        rootView?.findViewById<TextView>(R.id.tvLatestTrendsDetailsHeader)?.text = healthTip?.title;

        rootView?.findViewById<TextView>(R.id.tvLatestTrendsDetailsDesc)?.text = Html.fromHtml(healthTip?.data);

        rootView?.findViewById<TextView>(R.id.tvReadLess)?.let {

            // Each click calls the host's onBackPressed, leaving this detail screen; the cast
            // throws ClassCastException if the host is not HomeActivity.
            RxView.clicks(it)
                    .map(VoidToUnit)
                    .subscribe {

                        (activity as HomeActivity).onBackPressed();
                    }
        }

        // A host that is not HomeActivity, or a null activity, makes the cast throw, and the empty
        // catch just skips hiding the chat icon.
        try {

            //hide the chat
            (this.activity as HomeActivity)
                    .hideChatIcon()
        }
        catch (e: Exception) {

        }
    }
}
