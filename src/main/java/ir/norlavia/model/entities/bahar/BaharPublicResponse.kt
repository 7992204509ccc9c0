package ir.norlavia.model.entities.bahar

import com.google.gson.annotations.SerializedName

/**
 * When "Data" is absent, Gson uses the no-argument constructor, so Data stays an empty list.
 */
data class BaharPublicResponse<T> (
    @SerializedName("StatusCode")
    var StatusCode: Int? = null,
    @SerializedName("IsSuccess")
    var IsSuccess: Boolean? = null,
    @SerializedName("Message")
    var Message: String? = null,
    @SerializedName("MessageEn")
    var MessageEn: String? = null,
    @SerializedName("Data")
    var Data:  ArrayList<T> = ArrayList(),
    @SerializedName("ValidationErrors")
    var ValidationErrors: String? = null,
    @SerializedName("ErrorCode")
    var ErrorCode: Int? = null
) {
    val data @JvmName("dataList") get() = Data
}
