/*
 * Pairs a brand name with a selection flag that can be changed in place.
 */
package ir.norlavia.model.entities

data class Brand(
    val brandName: String,
    var selected: Boolean
)
