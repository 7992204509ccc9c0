/*
 * JSON body for verification; registrationId is sent under the mobile_number key.
 */
package ir.norlavia.model.remote

import com.google.gson.annotations.SerializedName

data class VerifyRequestBody(
    @SerializedName("code")
    val activationCode: String,
    @SerializedName("mobile_number")
    val registrationId: String
)
