/*
 * Gson body for a password change, writing mobile_number and new_password keys.
 */
package ir.norlavia.model.remote

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequestBody(
    @SerializedName("mobile_number")
    val mobileNumber: String,

    @SerializedName("new_password")
    val password: String)
