/*
 * Payment result holding a receipt id, a description and balances, all nullable strings matched to
 * their JSON keys.
 */
package ir.norlavia.model.entities.bahar

import com.google.gson.annotations.SerializedName

data class BaharPay(
    @field:SerializedName("ReceiptID")
    var ReceiptID: String? = null,

    @field:SerializedName("Description")
    var Description: String? = null,

    @field:SerializedName("Balances")
    var Balances: String? = null
)
