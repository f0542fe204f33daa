/*
 * Describes a category that Gson decodes from JSON, with defaults for the icon and name and a
 * mutable selection flag; identity rests only on categoryId.
 */
package com.qualevex.data.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Category(
    @SerializedName("category_id")
    val categoryId:String,
    @SerializedName("icon_name")
    val iconName: String = "mall",
    @SerializedName("category")
    val categoryName: String = "Category",
    @SerializedName("isSelected")
    var isSelected:Boolean = false
) : Serializable {
    /**
     * Hashing only categoryId keeps hashCode consistent with equals, so toggling isSelected never
     * moves an entry within a HashSet or HashMap.
     */
    override fun hashCode(): Int {
        return categoryId.hashCode()
    }

    // Equality is decided by the category id only
    override fun equals(other: Any?): Boolean {
        return other is Category && categoryId == other.categoryId
    }
}
