/*
 * Reply to a phone verification request, carrying the user id, an auth token and profile fields.
 * priceFree defaults to null when the object is built in Kotlin code without it.
 */
package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

class VerifyPhoneNumberResponse(
    @SerializedName("user_id")
    val userId: Int?,
    @SerializedName("token")
    val token: String?,
    @SerializedName("First_name")
    val firstName: String?,
    @SerializedName("Last_name")
    val lastName: String?,
    @SerializedName("National_code")
    val nationalCode: String?,
    @SerializedName("price_free")
    var priceFree: Int? = null,
    @SerializedName("Email")
    val email: String?
) : BaseDataEntity()
