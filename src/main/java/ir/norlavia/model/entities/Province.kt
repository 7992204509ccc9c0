/*
 * Gson maps the JSON keys Province, Image and City onto name, image and cities.
 */
package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

data class Province(
    @SerializedName(value = "Province")
    val name: String,
    @SerializedName(value = "Image")
    val image: String?,
    @SerializedName(value = "City")
    val cities: List<City>?
)
