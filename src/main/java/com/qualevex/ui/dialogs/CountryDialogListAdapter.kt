/*
 * Shows a list of countries in a RecyclerView and keeps track of one tapped row, which it
 * highlights by swapping the text and background colours. A tap records that row's position,
 * rebinds every row and then passes the country to onItemSelected. Other code reads
 * selectedItemPosition to find the current choice. Assigning a different countriesList clears the
 * selection and redraws the list.
 */
package com.qualevex.ui.dialogs

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.qualevex.R
import com.qualevex.data.models.Country
import kotlin.properties.Delegates

class CountryDialogListAdapter(val context: Context,
                               val list: List<Country>,
                               val showCountryCode: Boolean = true) : RecyclerView.Adapter<CountryDialogListAdapter.ViewHolder>() {

    var onItemSelected : (Country) -> Unit = {}

    /**
     * -1 means nothing is selected; it is set by a row click and reset to -1 when countriesList
     * changes.
     */
    var selectedItemPosition = -1

    /**
     * The check uses list equality, so assigning a list with equal contents keeps the selection
     * and skips the refresh.
     */
    var countriesList : List<Country> by Delegates.observable(list) { _, oldValue, newValue ->
        if (oldValue != newValue){
            selectedItemPosition = -1
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return ViewHolder(inflater.inflate(R.layout.item_country, parent, false))
    }

    /**
     * Counts countriesList, not the constructor's list, so replacing countriesList changes the
     * rows shown.
     */
    override fun getItemCount() = countriesList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindView(countriesList[position], position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(country: Country, position: Int) {

            // With codes shown, tvCode holds dialCode and the name row reads "name (countryCode)".
            // Otherwise tvCode holds countryCode and the name row holds the plain name.
            if (showCountryCode){
                itemView.findViewById<TextView>(R.id.tvCode).text = country.dialCode.toString()
                itemView.findViewById<TextView>(R.id.tvCountryNameCode).text = "${country.countryName} (${country.countryCode})"
            }
            else{
                itemView.findViewById<TextView>(R.id.tvCode).text = country.countryCode
                itemView.findViewById<TextView>(R.id.tvCountryNameCode).text = country.countryName
            }

            // Every bind sets both colour states explicitly, so a recycled row never keeps an old
            // highlight. Unselected rows get white text on forgotpass_back, and the selected row
            // gets the reverse.
            if (selectedItemPosition != position){
                itemView.findViewById<TextView>(R.id.tvCode).setTextColor(context.resources.getColor(R.color.white))
                itemView.findViewById<TextView>(R.id.tvCountryNameCode).setTextColor(context.resources.getColor(R.color.white))
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.forgotpass_back))
            }
            else{
                itemView.findViewById<TextView>(R.id.tvCode).setTextColor(ContextCompat.getColor(context, R.color.forgotpass_back))
                itemView.findViewById<TextView>(R.id.tvCountryNameCode).setTextColor(ContextCompat.getColor(context, R.color.forgotpass_back))
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            }

            // The position is the one captured at bind time. notifyDataSetChanged rebinds every
            // row, which moves the highlight off the previously selected row before the callback
            // runs.
            itemView.setOnClickListener {
                selectedItemPosition = position
                notifyDataSetChanged()
                onItemSelected(countriesList[selectedItemPosition])
            }
        }
    }
}
