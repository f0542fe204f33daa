/*
 * Shows the businesses handed in by the caller as a snapping horizontal list, and returns the list
 * and the venue in view on exit. onCreate reads "business_list" into businessList, gives it to the
 * adapter, attaches a PagerSnapHelper and scrolls near "position". onBackPressed, reached by the
 * back key or ivBack, sets the result before finishing.
 */
package com.qualevex.dashboard.sideview

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper

import com.crashlytics.android.Crashlytics
import com.qualevex.R
import com.qualevex.addbusiness.AddBusinessActivity
import com.qualevex.data.models.Business
import com.jakewharton.rxbinding2.view.clicks

import io.fabric.sdk.android.Fabric

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_side_view.*

import org.jetbrains.anko.intentFor

class SideViewActivity : AppCompatActivity() {

    val businessList:MutableList<Business> = mutableListOf()
    val detailsAdapter:SideViewDetailPagerAdapter by lazy {
        SideViewDetailPagerAdapter { goToBusinessDetails(businessList[it]) }
    }
    val adapter:BusinessSideviewAdapter by lazy { BusinessSideviewAdapter(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_side_view)

        // pull intent extras
        if( intent.hasExtra("business_list") and ( intent.getSerializableExtra( "business_list" ) is List<*>) )
            // The is List<*> test checks only the container, so this cast to List<Business> does
            // not check the elements.
            businessList.addAll( intent.getSerializableExtra( "business_list" ) as List<Business> )

        ivBack
            .clicks()
            .subscribe {
                onBackPressed()
            }

        // populate the recycler views
        adapter.businessList = this.businessList
        rvSideViews.adapter = adapter

        PagerSnapHelper()
            .attachToRecyclerView(rvSideViews)

        val position = intent?.getIntExtra("position",0) ?: 0
        // Scrolls one past the given index unless it is the last, e.g. 2 of 5 goes to 3 and 4 of 5
        // stays at 4; an empty list compares against -1 and scrolls to 0.
        rvSideViews.smoothScrollToPosition( if(position < businessList.size - 1) position + 1 else position )
    }

    // The map screens that started this wait for the list and the venue in view, to open its marker
    override fun onBackPressed() {
        // The result must be set before super finishes the activity. The index is -1 when no item
        // is fully visible, and 0 only when the layout manager is not a LinearLayoutManager.
        setResult(RESULT_OK, Intent().putExtra("business_list", businessList as Serializable)
                .putExtra("position", (rvSideViews.layoutManager as? LinearLayoutManager)?.findFirstCompletelyVisibleItemPosition() ?: 0))
        super.onBackPressed()
    }

    internal fun goToBusinessDetails(business:Business){
        startActivity(intentFor<AddBusinessActivity>()
                .putExtra("title", "Venue Details")
                .putExtra("business", business).putExtra("is_details", true)
        )
    }
}
