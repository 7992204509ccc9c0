package ir.norlavia.model.entities

/**
 * The map service's reverse-geocoding answer; only the compact postal address is read.
 */
data class MapAddress(val address_compact: String?)
