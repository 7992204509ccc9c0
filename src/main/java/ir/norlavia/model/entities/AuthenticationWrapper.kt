package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

/**
 * A wrapper for each authentication session to be stored.
 */
class AuthenticationWrapper(

    /**
     * The code of each [userId]
     */
    @SerializedName("code")
    val code: String?,

    /**
     * The id of the logged-in user.
     */
    @SerializedName("user_id")
    val userId: Int?,

    /**
     * The token key.
     */
    @SerializedName("token")
    val token: String?

): BaseDataEntity()
