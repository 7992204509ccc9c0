/*
 * Gson serializes both credentials into one JSON object: mobile_number, password.
 */
package ir.norlavia.model.remote

import com.google.gson.annotations.SerializedName

data class LoginRequestBody(
    @SerializedName("mobile_number")
    val mobileNumber: String,

    @SerializedName("password")
    val password: String)
