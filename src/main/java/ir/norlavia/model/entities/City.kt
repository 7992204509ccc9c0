/*
 * Maps a city JSON object with capitalized Gson field names, including its shops, a shipping price
 * and two latitude/longitude pairs.
 */
package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

/**
 * Coordinates arrive as nullable strings and hasMap as a nullable Int, so they need parsing and
 * null checks before use.
 */
data class City(
    @SerializedName("Id")
    val id: Int,
    @SerializedName("Has_map")
    val hasMap: Int?,
    @SerializedName("Province")
    val province: String,
    @SerializedName("City")
    val city: String,
    @SerializedName("Shipping_price")
    val shippingPrice: Long?,
    @SerializedName("Image")
    val image: String?,
    @SerializedName("Shop")
    val shops: List<Warehouse>?,
    @SerializedName("Lat1")
    val lat1: String?,
    @SerializedName("Lng1")
    val lng1: String?,
    @SerializedName("Lat2")
    val lat2: String?,
    @SerializedName("Lng2")
    val lng2: String?
)
