/*
 * Holds one delivery time slot that Gson parses from JSON: its date, day, time, capacity, order
 * count and polygon.
 */
package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

/**
 * Unannotated fields such as City_zone_id use their own names as JSON keys; selected is the only
 * mutable field and starts false.
 */
data class DeliveryTime(
    @SerializedName("Id") val id: String,
    @SerializedName("Capacity") val capacity: Int,
    val City_zone_id: String,
    @SerializedName("Date") val date: String,
    @SerializedName("Day") val day: String,
    val Day_id: String,
    @SerializedName("Orders") val orders: Int,
    @SerializedName("Polygon") val polygon: String,
    @SerializedName("Time") val time: String,
    val Time_id: String,
    val Warehouse_code: String,
    var selected:Boolean=false
)
