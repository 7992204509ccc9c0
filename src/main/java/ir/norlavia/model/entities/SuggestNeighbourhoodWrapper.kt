/*
 * Suggestion search result: the total from odata.count plus the matched entries.
 */
package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

data class SuggestNeighbourhoodWrapper(
    @SerializedName("odata.count")
    val count: Int,
    @SerializedName("value")
    val list: List<SuggestNeighbourhood>
)
