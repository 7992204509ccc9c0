/*
 * Splits category JSON into two lists: grocery from categories_fmcg and nonGrocery from
 * categories.
 */
package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

data class CategoryTypes(
    @SerializedName("categories")
    var nonGrocery: List<Category>?,
    @SerializedName("categories_fmcg")
    var grocery: List<Category>?
)
