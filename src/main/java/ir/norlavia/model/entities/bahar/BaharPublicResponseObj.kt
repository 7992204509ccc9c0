/*
 * Holds the same response envelope as the list form, but "Data" is a single object of type T.
 */
package ir.norlavia.model.entities.bahar

import com.google.gson.annotations.SerializedName

/**
 * JSON keys are case-sensitive, so "Message" fills message and "message" fills messages as
 * separate fields.
 */
data class BaharPublicResponseObj<T> (
    @SerializedName("StatusCode")
    var StatusCode: Int? = null,
    @SerializedName("IsSuccess")
    var isSuccess: Boolean? = null,
    @SerializedName("Message")
    var message: String? = null,
    @SerializedName("message")
    var messages: String? = null,
    @SerializedName("MessageEn")
    var MessageEn: String? = null,
    @SerializedName("Data")
    var data: T,
    @SerializedName("ValidationErrors")
    var ValidationErrors: String? = null,
    @SerializedName("ErrorCode")
    var ErrorCode: Int? = null
)
