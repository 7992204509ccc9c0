/*
 * Gson-mapped free-shipping reply: a status string and a price_free integer, each null when
 * missing.
 */
package ir.norlavia.model.entities.shipping

import com.google.gson.annotations.SerializedName

data class FreeShippingDto(
        @SerializedName("status")
        var status:String?=null,
        @SerializedName("price_free")
        var priceFree:Int?=null
)
