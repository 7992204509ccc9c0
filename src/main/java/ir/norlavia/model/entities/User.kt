/*
 * User profile and session token mapped from JSON. The class is also Parcelable, with the parcel
 * code generated by the kotlinx Parcelize plugin. Only id and balance are non-nullable; every
 * other field may be null.
 */
package ir.norlavia.model.entities

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class User(
    @SerializedName("Id")
    val id: Int,
    @SerializedName("First_name")
    val firstName: String?,
    @SerializedName("Last_name")
    val lastName: String?,
    @SerializedName("Mobile")
    val mobile: String?,
    @SerializedName("National_code")
    val nationalCode: String?,
    @SerializedName("Balance")
    val balance: Int,
    @SerializedName("Email")
    val email: String?,
    @SerializedName("Role")
    val role: String?,
    @SerializedName("token")
    val token: String?
) : BaseDataEntity(), Parcelable
