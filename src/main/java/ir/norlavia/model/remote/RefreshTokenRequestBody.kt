/*
 * Wraps one refresh token, which Gson writes under the refreshToken key.
 */
package ir.norlavia.model.remote

import com.google.gson.annotations.SerializedName

data class RefreshTokenRequestBody(
    @SerializedName("refreshToken")
    val refreshToken: String)
