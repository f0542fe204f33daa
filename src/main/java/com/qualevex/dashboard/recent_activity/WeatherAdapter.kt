/*
 * Shows one weather forecast row per distinct day in a RecyclerView. Callers append forecasts with
 * addForecast, which keeps two parallel lists so that index i holds both a forecast and its day
 * label, and inserts only the new row. The view holder reads both lists by adapter position to
 * fill in the day, temperatures and description.
 */
package com.qualevex.dashboard.recent_activity

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.qualevex.R
import com.qualevex.api.weather.ForeCast

import kotlinx.android.synthetic.main.item_weather.view.*

class WeatherAdapter(val context: Context?,
                     val onItemClick: (Int) -> Unit = {}
) : RecyclerView.Adapter<WeatherAdapter.WeatherViewHolder>() {

    // Parallel to dayList: an entry is only ever appended together with its day, so the two sizes
    // stay equal.
    private val list = mutableListOf<ForeCast>()
    private val dayList = mutableListOf<String>()

    val inflater: LayoutInflater by lazy {  LayoutInflater.from(context)  }

    // A day already present is ignored, so a second forecast for the same day is dropped rather
    // than replacing the first. Appending at the end means the new row's position is the old size,
    // list.size - 1 after the add.
    @Synchronized fun addForecast(day: String, foreCast: ForeCast) {
        if (!dayList.contains(day)) {
            list.add(foreCast)
            dayList.add(day)
            notifyItemInserted(list.size - 1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeatherViewHolder {
        return WeatherViewHolder(inflater.inflate(R.layout.item_weather, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: WeatherViewHolder, position: Int) {
        holder.bindView(position, onItemClick)
    }

    inner class WeatherViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){

        fun bindView(position: Int, onItemClick: (Int) -> Unit = {}) {

            itemView?.tvDay?.apply {
                text = dayList[position]
            }

            itemView?.tvTemp?.apply {
                // toInt truncates toward zero, so a temp of 21.7 shows as 21 and -3.6 shows as -3.
                val min = list[position].main.temp.toInt()
                val max = list[position].main.maxTemp.toInt()
                text = "$min° / $max°"
            }

            itemView?.tvWeather?.apply {
                // Needs at least one weather entry; only the first one's description is shown,
                // upper-cased.
                val weather = list[position].weather[0].description.toUpperCase()
                text = weather
            }

        }

    }
}
