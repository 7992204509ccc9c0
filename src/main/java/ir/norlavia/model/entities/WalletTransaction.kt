/*
 * Holds one wallet transaction read by Gson; properties without @SerializedName match JSON keys
 * spelled exactly like the property names.
 */
package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

data class WalletTransaction(
    @SerializedName("Amount") val amount: String?,
    val Comment: String?,
    @SerializedName("Created_at") val created_at: String,
    @SerializedName("Id") val id: String,
    @SerializedName("Order_id") val order_id: String?,
    val Shop_payment_id: String?,
    val User_id: String
)
