package ir.norlavia.model.entities

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class SuggestNeighbourhoodRequest(cityName: String, query: String) {
    @SerializedName("text")
    var query: String = query

    @SerializedName("filter")
    var filter: String = "city eq $cityName"

    /**
     * Only the "filter" key is renamed; a quote inside a value is escaped, so no value matches.
     */
    override fun toString(): String {
        var request = Gson().toJson(this)
        // replace the "filter" key with "$filter" in the request
        request = request.replace("\"filter\":", "\"\$filter\":")
        return request
    }
}
