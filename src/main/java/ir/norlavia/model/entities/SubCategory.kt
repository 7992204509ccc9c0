/*
 * Pairs a category name with a selected flag that can be changed in place.
 */
package ir.norlavia.model.entities

data class SubCategory(val categoryName: String, var selected: Boolean)
