/*
 * Gson maps the service's response envelope onto this class, with status fields and a list payload
 * of type T.
 */
package ir.norlavia.model.entities.bahar

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a reply without "Data" leaves an empty list, not null.
 */
data class BaharPublicResponse<T> (
    @SerializedName("StatusCode")
    var StatusCode: Int? = null,
    @SerializedName("IsSuccess")
    var isSuccess: Boolean? = null,
    @SerializedName("Message")
    var message: String? = null,
    @SerializedName("MessageEn")
    var MessageEn: String? = null,
    @SerializedName("Data")
    var data:  ArrayList<T> = ArrayList(),
    @SerializedName("ValidationErrors")
    var ValidationErrors: String? = null,
    @SerializedName("ErrorCode")
    var ErrorCode: Int? = null
)
