package ir.norlavia.model.entities

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class SuggestNeighbourhoodRequest(cityName: String, query: String) {
    @SerializedName("text")
    var query: String = query

    @SerializedName("filter")
    var filter: String = "city eq $cityName"

    /**
     * The rename hits every "filter" in the JSON text, including any inside values, not only the
     * key.
     */
    override fun toString(): String {
        var request = Gson().toJson(this)
        // replace "filter" with "$filter" in the request
        request = request.replace("filter", "'$'filter".replace("'", ""))
        return request
    }
}
