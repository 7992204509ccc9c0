/*
 * Gson model of one order's payment record, with every value, including prices and ids, kept as a
 * String; fields without @SerializedName bind only when the JSON key matches their exact name.
 */
package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

data class Payment(
    @SerializedName("Created_at") val created_at: String,
    val Discounted_price: String,
    @SerializedName("Order_id") val order_id: String,
    @SerializedName("Order_payable_price") val order_payable_price: String,
    val Shipping_price: String,
    @SerializedName("Status") val status: String,
    @SerializedName("Tracking_code") val tracking_code: String,
    val Updated_at: String,
    val User_address_id: String,
    val payment_created_at: String,
    val payment_id: String,
    val payment_status: String,
    val payment_tracking_code: String
)
