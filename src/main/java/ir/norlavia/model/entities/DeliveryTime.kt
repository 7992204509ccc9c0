package ir.norlavia.model.entities

/**
 * Only selected is mutable and defaults to false, so it can be toggled per slot without copying.
 */
data class DeliveryTime(
    val Id: String,
    val Capacity: Int,
    val City_zone_id: String,
    val Date: String,
    val Day: String,
    val Day_id: String,
    val Orders: Int,
    val Polygon: String,
    val Time: String,
    val Time_id: String,
    val Warehouse_code: String,
    var selected:Boolean=false
)
