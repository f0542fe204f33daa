/*
 * Shows each category as a row with an icon, a name and a checkbox, and tracks which categories
 * are checked. Ticking the checkbox, or tapping the row, sets the category's isSelected flag and
 * adds it to or removes it from selectedCategories. In single-select mode, ticking a box also
 * calls onItemSelected right away. In multi-select mode the owner reads selectedCategories when it
 * needs the result.
 */
package com.qualevex.ui.dialogs

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.qualevex.R
import com.qualevex.data.models.Category
import com.qualevex.utils.getDrawableId
import org.jetbrains.anko.setImageResource
import org.jetbrains.anko.setTextColorResource

class CategoryListAdapter(val context: Context, val list: List<Category>, val multiSelectable: Boolean) :
    RecyclerView.Adapter<CategoryListAdapter.ViewHolder>() {

    /**
     * Built once, from the flags that are already set when the adapter is created. After that,
     * only the checkbox listener in bindView changes it.
     */
    val selectedCategories = list.filter { it.isSelected }.toMutableList()

    /**
     * No-op by default. It is only called when multiSelectable is false and a box becomes checked.
     */
    var onItemSelected: (category: Category) -> Unit = {}

    var selectedItemPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return ViewHolder(inflater.inflate(R.layout.layout_category_selection_list_item, parent, false))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = list[position]
        holder.bindView(category, position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(category: Category, position: Int) {

            // The resource name is built from the icon name: an iconName of "food" looks up
            // "ic_food_icon".
            val drawableRes = context.resources.getDrawableId(
                "ic_" + category.iconName + "_icon"
            )

            // 0 (no drawable of that name) or -1 (lookup failed) shows the shop icon instead.
            itemView.findViewById<ImageView>(R.id.ivCategoryImage).setImageResource(
                if (drawableRes <= 0)
                    R.drawable.ic_shop_icon
                else
                    drawableRes
            )
            itemView.findViewById<TextView>(R.id.tvCategoryName).text = category.categoryName
            itemView.findViewById<TextView>(R.id.tvCategoryName).setTextColorResource(if (category.isSelected) R.color.white else R.color.gray)
            // The recycled row's listener still belongs to its previous category: drop it first
            itemView.findViewById<CheckBox>(R.id.cbCategorySelected).setOnCheckedChangeListener(null)
            // No listener is attached at this point, so restoring the checked state does not add
            // the category to selectedCategories or remove it again.
            itemView.findViewById<CheckBox>(R.id.cbCategorySelected).isChecked = category.isSelected



            itemView.findViewById<CheckBox>(R.id.cbCategorySelected).setOnCheckedChangeListener { buttonView, isChecked ->
                category.isSelected = isChecked
                if (isChecked)
                    // Removal drops the first element that is equal to the category. The add is
                    // only reached on a real user toggle, so rebinding a row does not create
                    // duplicates.
                    selectedCategories.add(category)
                else
                    selectedCategories.remove(category)

                // Unchecking never reports. In single-select mode only a new check is passed to
                // onItemSelected.
                if (!multiSelectable && isChecked)
                    onItemSelected(category)
            }

            // Flipping isChecked here fires the checkbox listener above, so row taps and checkbox
            // taps take the same path.
            itemView.setOnClickListener {
                itemView.findViewById<CheckBox>(R.id.cbCategorySelected).isChecked =
                        !itemView.findViewById<CheckBox>(R.id.cbCategorySelected).isChecked
            }
        }
    }
}
