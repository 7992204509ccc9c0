/*
 * Describes one account balance read from JSON: mobile number, account kind, tenant, currency type
 * and creation date, with balance and available balance as integers.
 */
package ir.norlavia.model.entities.bahar

import com.google.gson.annotations.SerializedName

data class BaharBalanceDto(

    @field:SerializedName("MobileNumber")
    var MobileNumber: String? = null,

    @field:SerializedName("AccountKind")
    var AccountKind: Int? = null,

    @field:SerializedName("AccountKindTitle")
    var AccountKindTitle: String? = null,

    @field:SerializedName("TenantID")
    var TenantID: Int? = null,

    @field:SerializedName("TenantName")
    var TenantName: String? = null,

    @field:SerializedName("Balance")
    var balance: Int? = null,

    @field:SerializedName("AvailableBalance")
    var availableBalance: Int? = null,

    @field:SerializedName("CurrencyType")
    var CurrencyType: Int? = null,

    @field:SerializedName("MultiTenantAccess")
    var MultiTenantAccess: Boolean? = null,

    @field:SerializedName("CreateDate")
    var CreateDate: String? = null,

    @field:SerializedName("Number")
    var number: String? = null

)
