/*
 * One suggested place with its region, neighborhood, address and geometry. Any of these fields may
 * be null.
 */
package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

data class SuggestNeighbourhood(
    @SerializedName("region")
    val region: String?,
    @SerializedName("neighborhood")
    val neighborhood: String?,
    @SerializedName("address")
    val address: String?,
    @SerializedName("geom")
    val geom: Geom?
)
