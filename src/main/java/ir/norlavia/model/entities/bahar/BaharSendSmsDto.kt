/*
 * Payload of an SMS send reply: whether an OTP is needed, whether sending is allowed, a limitation
 * message and the OTP.
 */
package ir.norlavia.model.entities.bahar

import com.google.gson.annotations.SerializedName

data class BaharSendSmsDto (

    @SerializedName("NeedOtp")
    var NeedOtp: Boolean? = null,
    @SerializedName("IsAllowed")
    var IsAllowed: Boolean? = null,
    @SerializedName("LimitationMessage")
    var LimitationMessage: String? = null,
    @SerializedName("Otp")
    var Otp: String? = null

)
