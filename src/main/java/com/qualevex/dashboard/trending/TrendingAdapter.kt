/*
 * Shows two cards, with position 0 for top rankings and position 1 for recent activities, each
 * sized from the host height and holding a nested list backed by a new RankingAdapter. The caller
 * sets the public fields totalWindowHeight, the two lists and checkForEmpty, and binding reads
 * whatever they hold at that moment. Taps on a card send its position to onItemClick. Taps on a
 * nested row send the nested adapter's type, which equals the card position, so both paths report
 * the same index.
 */
package com.qualevex.dashboard.trending

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.qualevex.R
import com.qualevex.data.models.RecentActivity
import com.qualevex.data.models.TopRanking

class TrendingAdapter(
    val context: Context?,
    val fragment: Fragment,
    val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<TrendingAdapter.ViewHolder>() {

    val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    /**
     * Height in pixels that each card is sized from; each card is 65sdp shorter than this.
     */
    var totalWindowHeight = 0
    var recentActivities: List<RecentActivity> = emptyList()
    var topRankings: List<TopRanking> = emptyList()
    /**
     * While false, empty lists show no "not found" message, so no empty state appears before the
     * data is ready.
     */
    var checkForEmpty = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_trending, parent, false))
    }

    override fun getItemCount(): Int {
        // There are always two cards: rankings and recent activities.
        return 2
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //render layout according to recyclerview height
        val itemHeight = totalWindowHeight - context?.resources?.getDimensionPixelOffset(R.dimen._65sdp)!!
        holder.rlItemMain.layoutParams.height = itemHeight
        holder.llItem.layoutParams.height =
            itemHeight - context?.resources?.getDimensionPixelOffset(R.dimen._10sdp)!!

        // Any position other than 0 is treated as the recent-activity card.
        if (position != 0) {
            holder.tvHeader.text = context?.getString(R.string.recent_activity)
            renderRanks(position, holder)
            if (checkForEmpty && recentActivities.isEmpty()) {
                holder.tvBlank.visibility = View.VISIBLE
                holder.tvBlank.text = context.getString(R.string.no_recent_activity_found)
            } else {
                holder.tvBlank.visibility = View.GONE
            }
        } else {
            holder.tvHeader.text = context?.getString(R.string.top_ranking)
            renderRanks(position, holder)
            if (checkForEmpty && topRankings.isEmpty()) {
                holder.tvBlank.visibility = View.VISIBLE
                holder.tvBlank.text = context.getString(R.string.no_top_ranking_found)
            } else {
                holder.tvBlank.visibility = View.GONE
            }
        }

        holder.rlItemMain.setOnClickListener {
            // The position is captured when the card is bound, and each bind sets a new listener.
            onItemClick.invoke(position)
        }
    }

    // fills the inner list with top rankings or recent activities depending on the position
    private fun renderRanks(position: Int, holder: ViewHolder) {
        // A new layout manager and adapter are built on every bind, using the list references that
        // exist at that moment. Passing position as type makes card 0 list rankings and card 1
        // list activities.
        holder.rvTopRanking.layoutManager = LinearLayoutManager(context)
        holder.rvTopRanking.adapter =
            RankingAdapter(context, topRankings, recentActivities, position) {
                onItemClick.invoke(it)
            }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rlItemMain: RelativeLayout = itemView.findViewById(R.id.rl_item_main)
        val tvHeader: AppCompatTextView = itemView.findViewById(R.id.tv_header)
        val tvBlank: TextView = itemView.findViewById(R.id.tv_blank)
        val rvTopRanking: RecyclerView = itemView.findViewById(R.id.rv_top_ranking)
        val llItem: LinearLayout = itemView.findViewById(R.id.ll_item)
    }
}
