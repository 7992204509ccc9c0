/*
 * Maps the response envelope without a "Data" field, so Gson reads only the status code, success
 * flag, messages, validation errors and error code.
 */
package ir.norlavia.model.entities.bahar

import com.google.gson.annotations.SerializedName

data class DataBahar (
    @SerializedName("StatusCode")
    var StatusCode: Int? = null,
    @SerializedName("IsSuccess")
    var isSuccess: Boolean? = null,
    @SerializedName("Message")
    var message: String? = null,
    @SerializedName("MessageEn")
    var MessageEn: String? = null,
    @SerializedName("ValidationErrors")
    var ValidationErrors: String? = null,
    @SerializedName("ErrorCode")
    var ErrorCode: Int? = null
)
