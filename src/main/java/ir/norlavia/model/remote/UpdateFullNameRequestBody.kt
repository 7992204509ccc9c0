/*
 * Gson turns this into the JSON body for updating a user's name, national code and password, under
 * the snake_case keys shown.
 */
package ir.norlavia.model.remote

import com.google.gson.annotations.SerializedName

data class UpdateFullNameRequestBody(
    @SerializedName("mobile_number")
    val mobileNumber: String,
    @SerializedName("firstname")
    val firstName: String,
    @SerializedName("lastname")
    val lastName: String,
    @SerializedName("national_code")
    val nationalCode: String,
    @SerializedName("password")
    val password: String,
    @SerializedName("re_password")
    val rePassword: String
)
