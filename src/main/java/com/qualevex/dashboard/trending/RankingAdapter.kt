/*
 * Shows a numbered list of either top rankings or recent activities in one shared row layout, with
 * the constructor's type choosing the list: 0 picks rankings and any other value picks activities.
 * The item count and the binding both test type the same way, so every position indexes the list
 * that was counted. Clicking a row reports the adapter's type to the callback rather than the row
 * position.
 */
package com.qualevex.dashboard.trending

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.qualevex.R
import com.qualevex.data.models.RecentActivity
import com.qualevex.data.models.TopRanking

/**
 * Only the list that type selects is ever read, so the other may be empty.
 */
class RankingAdapter(
    val context: Context?,
    var topRankings: List<TopRanking>,
    var recentActivities: List<RecentActivity>,
    val type: Int,
    val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<RankingAdapter.ViewHolder>() {

    /**
     * Created on first use, which is the first onCreateViewHolder call.
     */
    val inflater: LayoutInflater by lazy {
        LayoutInflater.from(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_top_ranking, parent, false))
    }

    override fun getItemCount(): Int {
        // This must use the same type test as onBindViewHolder to keep indexes in range; for
        // example, type 1 with 3 activities gives 3 rows whatever the size of topRankings.
        return if (type != 0)
            recentActivities.size
        else
            topRankings.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Row numbers start at 1, so position 0 shows "1".
        holder.tvNumber.text = (position + 1).toString()

        if (type != 0) {
            // The description is parsed as HTML, so its markup shows as styled text, and the rank
            // column is hidden for activities.
            holder.tvName.text = Html.fromHtml(recentActivities[position].description, null, null)
            holder.tvRank.visibility = View.GONE
            // Only the last row hides its divider; with 4 items, position 3 hides it. Both
            // branches set visibility because recycled holders keep their old state.
            if (position == recentActivities.size - 1) {
                holder.viewDivider.visibility = View.GONE
            } else {
                holder.viewDivider.visibility = View.VISIBLE
            }
        } else {
            holder.tvName.text = topRankings[position].userName
            holder.tvRank.visibility = View.VISIBLE
            holder.tvRank.text = topRankings[position].rank
            if (position == topRankings.size - 1) {
                holder.viewDivider.visibility = View.GONE
            } else {
                holder.viewDivider.visibility = View.VISIBLE
            }
        }

        // Passing type instead of position lets the parent know which list was tapped.
        holder.itemTopRanking.setOnClickListener {
            onItemClick.invoke(type)
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvNumber: AppCompatTextView = itemView.findViewById(R.id.tv_number)
        val tvName: AppCompatTextView = itemView.findViewById(R.id.tv_name)
        val tvRank: AppCompatTextView = itemView.findViewById(R.id.tv_rank)
        val viewDivider: View = itemView.findViewById(R.id.view_divider)
        val itemTopRanking: LinearLayout = itemView.findViewById(R.id.item_top_ranking)
    }
}
