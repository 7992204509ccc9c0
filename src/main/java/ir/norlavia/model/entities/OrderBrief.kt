/*
 * One order's summary row; every field is nullable text.
 */
package ir.norlavia.model.entities

data class OrderBrief(
    val order_id: String?,
    val status: String?,
    val payment_type: String?,
    val payable_price: String?,
    val created_at: String?
)
