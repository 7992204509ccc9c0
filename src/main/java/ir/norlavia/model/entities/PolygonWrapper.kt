/*
 * Gson model of an OData response holding a count and a StorePolygon list.
 */
package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

data class PolygonWrapper(
    @SerializedName("odata.count")
    val count: Int,
    @SerializedName("value")
    val list: List<StorePolygon>
)
