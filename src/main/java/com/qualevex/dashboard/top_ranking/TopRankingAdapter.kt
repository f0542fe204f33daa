/*
 * Shows a numbered leaderboard from topRankings in a RecyclerView. Each row shows its 1-based
 * place, the user name and the rank text, and a tap hands that row's TopRanking to onItemClick.
 * Assigning topRankings does not notify the adapter, so the list refreshes only when the caller
 * notifies it.
 */
package com.qualevex.dashboard.top_ranking

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.qualevex.R
import com.qualevex.data.models.TopRanking

class TopRankingAdapter(
        val context: Context?,
        val fragment: Fragment?,
        val onItemClick: (topRankingModel: TopRanking) -> Unit
) : RecyclerView.Adapter<TopRankingAdapter.ViewHolder>() {
    /**
     * Created on the first onCreateViewHolder call and reused for every row after that.
     */
    val inflater by lazy { LayoutInflater.from(context) }
    var topRankings: List<TopRanking> = listOf()

    /**
     *  onCreateViewHolder - Inflater for item_top_ranking
     *  @param viewGroup
     *  @param type
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.item_top_ranking, viewGroup, false))
    }

    /**
     *  getItemCount - Number of topRankings
     */
    override fun getItemCount(): Int = topRankings.size

    /**
     *  onBindViewHolder - Set data to holder of item_top_ranking
     *  @param holder
     *  @param position
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val topRankingModel = topRankings[position]

        // The place is position plus one, so the first row reads "1".
        holder.tvNumber.text = "${position + 1}"
        holder.tvName.text = topRankingModel.userName
        // Forced visible on every bind so a recycled holder always shows the rank.
        holder.tvRank.visibility = View.VISIBLE
        holder.tvRank.text = topRankings[position].rank

        // With 5 items only position 4 hides the divider; other rows restore it because holders
        // are recycled.
        if (position == topRankings.size - 1) {
            holder.viewDivider.visibility = View.GONE
        } else {
            holder.viewDivider.visibility = View.VISIBLE
        }
        // The bound position is captured, and the item is read from topRankings again when the
        // click happens.
        holder.itemTopRanking.setOnClickListener { onItemClick(topRankings[position]) }
    }

    /**
     *  ViewHolder - All Views Binding lies here
     * @param itemView
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder, so binding does no findViewById calls.
         */
        val itemTopRanking: LinearLayout = itemView.findViewById(R.id.item_top_ranking)
        val tvNumber: AppCompatTextView = itemView.findViewById(R.id.tv_number)
        val tvName: AppCompatTextView = itemView.findViewById(R.id.tv_name)
        val tvRank: AppCompatTextView = itemView.findViewById(R.id.tv_rank)
        val viewDivider: View = itemView.findViewById(R.id.view_divider)
    }
}
