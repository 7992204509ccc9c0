package ir.norlavia.model.entities

import android.os.Parcel
import android.os.Parcelable

/**
 * selected is the only mutable field, yet as a constructor property it still counts in equals and
 * hashCode.
 */
data class Address(
    val Title: String?,
    val Address: String?,
    val Address_status: String?,
    val City_id: String?,
    val City_zone_id: String?,
    val Id: String?,
    val Latitude: String?,
    val Longitude: String?,
    val Receiver: String?,
    val Mobile_number: String?,
    val Polygon: String?,
    val Postal_code: String?,
    val User_id: String?,
    var selected: Boolean = false,
    val Alley: String?,
    val Number: String?,
    val Floor: String?
) : Parcelable {
    /**
     * Reads values in exactly the order writeToParcel writes them; any mismatch silently shifts
     * every later field. Each string may come back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Title)
        parcel.writeString(Address)
        parcel.writeString(Address_status)
        parcel.writeString(City_id)
        parcel.writeString(City_zone_id)
        parcel.writeString(Id)
        parcel.writeString(Latitude)
        parcel.writeString(Longitude)
        parcel.writeString(Receiver)
        parcel.writeString(Mobile_number)
        parcel.writeString(Polygon)
        parcel.writeString(Postal_code)
        parcel.writeString(User_id)
        // Parcel has no boolean write here, so 1 means true and 0 false; the reader treats any
        // nonzero as true.
        parcel.writeInt(if (selected) 1 else 0)
        parcel.writeString(Alley)
        parcel.writeString(Number)
        parcel.writeString(Floor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Address> {
        override fun createFromParcel(parcel: Parcel): Address {
            return Address(parcel)
        }

        override fun newArray(size: Int): Array<Address?> {
            return arrayOfNulls(size)
        }
    }
}
