/*
 * Maps a JSON category to a tree using Gson field names, where each node may hold nested child
 * categories.
 */
package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

/**
 * Gson sets fields by reflection, so title may still be null if missing in the JSON.
 */
data class Category(
    @SerializedName("id")
    val id: Int,
    @SerializedName("logo")
    val iconUrl: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("child")
    val children: List<Category>?,
    @SerializedName("title")
    val title: String
)
