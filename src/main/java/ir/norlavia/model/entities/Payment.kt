package ir.norlavia.model.entities

/**
 * All fields, including prices and ids, are held as text; nothing here parses them to numbers.
 */
data class Payment(
    val Created_at: String,
    val Discounted_price: String,
    val Order_id: String,
    val Order_payable_price: String,
    val Shipping_price: String,
    val Status: String,
    val Tracking_code: String,
    val Updated_at: String,
    val User_address_id: String,
    val payment_created_at: String,
    val payment_id: String,
    val payment_status: String,
    val payment_tracking_code: String
)
