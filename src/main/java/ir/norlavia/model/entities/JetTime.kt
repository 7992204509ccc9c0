/*
 * Groups delivery slots for today and tomorrow; only today may be null.
 */
package ir.norlavia.model.entities

data class JetTime(
    val today: List<DeliveryTime>?,
    val tomorrow: List<DeliveryTime>
):BaseDataEntity()
