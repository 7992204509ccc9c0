/*
 * Gson fills status from the JSON key status; it may be null.
 */
package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

class RegisterPhoneNumberResponse (
    @SerializedName(value = "status")
    val status: String?
)
