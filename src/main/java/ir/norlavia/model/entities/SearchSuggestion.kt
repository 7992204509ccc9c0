/*
 * Holds one search suggestion parsed by Gson from capitalized JSON keys; only the category id is
 * declared nullable.
 */
package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

data class SearchSuggestion(
    @SerializedName("Category_id") val category_id: String?,
    @SerializedName("Category_title") val category_title: String,
    @SerializedName("Count") val count: String,
    @SerializedName("Product_title") val product_title: String
)
