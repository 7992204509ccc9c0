/*
 * Holds a payment outcome of four strings (state, message, order id and tracking code) and moves
 * it through a Parcel in a fixed field order.
 */
package ir.norlavia.model.entities

import android.os.Parcel
import android.os.Parcelable

/**
 * This is a plain class rather than a data class, so two instances with equal fields are still
 * compared by reference.
 */
class AyandehPaymentResult(
    val state: String,
    val message: String,
    val orderid: String,
    val trackingcode: String
) : Parcelable {
    /**
     * The field order must match writeToParcel, and !! makes a null string slot fail with a
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(state)
        parcel.writeString(message)
        parcel.writeString(orderid)
        parcel.writeString(trackingcode)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AyandehPaymentResult> {
        override fun createFromParcel(parcel: Parcel): AyandehPaymentResult {
            return AyandehPaymentResult(parcel)
        }

        override fun newArray(size: Int): Array<AyandehPaymentResult?> {
            return arrayOfNulls(size)
        }
    }
}
