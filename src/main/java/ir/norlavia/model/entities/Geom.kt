/*
 * Holds a geometry type and its coordinates, each kept as a string.
 */
package ir.norlavia.model.entities

data class Geom(
    val coordinates: List<String>,
    val type: String
)
