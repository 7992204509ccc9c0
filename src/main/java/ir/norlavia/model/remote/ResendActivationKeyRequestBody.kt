/*
 * Gson serializes this into a resend-activation-key JSON body; requestId may be null.
 */
package ir.norlavia.model.remote

import com.google.gson.annotations.SerializedName

data class ResendActivationKeyRequestBody(
    @SerializedName("registrationId")
    val registrationId: String,
    @SerializedName("requestId")
    val requestId: String?
)
