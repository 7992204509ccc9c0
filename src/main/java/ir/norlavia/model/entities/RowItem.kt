/*
 * Describes one row parsed from JSON by Gson, mapping the "data" key to a product list and
 * "start_date"/"end_date" to date strings; every field is nullable, so absent keys leave null.
 */
package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

data class RowItem(
    @SerializedName("data")
    val itemsList: List<ProductDetail>? = null,
    val title: String? = null,
    val description: String? = null,
    val clicktype: String? = null,
    val clickid: String? = null,
    val fmcg: Int? = null,
    val type: String? = null,
    @SerializedName("selected_luck")
    val selectedLuckId: Int? = null,
    @SerializedName("start_date")
    val luckStartDate: String? = null,
    @SerializedName("end_date")
    val luckEndDate: String? = null,
)
