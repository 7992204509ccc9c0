/*
 * Gson-mapped payload of an amount and an order_id, each null when absent.
 */
package ir.norlavia.model.entities.bahar

import com.google.gson.annotations.SerializedName

data class RefahData (
    @SerializedName("amount")
    var amount: Int? = null,
    @SerializedName("order_id")
    var orderId: String?=null
)
