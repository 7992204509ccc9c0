/*
 * Carries the six string fields of a gateway result so they can travel in a Parcel, written and
 * read back in one fixed order.
 */
package ir.norlavia.model.entities

import android.os.Parcel
import android.os.Parcelable

data class AyandehGatewayResult(
    val deepLink: String,
    val description: String,
    val doTime: String,
    val qrCodeValue: String,
    val result: String,
    val token: String
) : Parcelable {
    /**
     * Each readString is asserted non-null with !!, so a null string slot throws a
     * NullPointerException here instead of building a partial object, and the order must match
     * writeToParcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deepLink)
        parcel.writeString(description)
        parcel.writeString(doTime)
        parcel.writeString(qrCodeValue)
        parcel.writeString(result)
        parcel.writeString(token)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AyandehGatewayResult> {
        override fun createFromParcel(parcel: Parcel): AyandehGatewayResult {
            return AyandehGatewayResult(parcel)
        }

        override fun newArray(size: Int): Array<AyandehGatewayResult?> {
            return arrayOfNulls(size)
        }
    }
}
