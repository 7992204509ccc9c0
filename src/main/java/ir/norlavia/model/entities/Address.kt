/*
 * Holds one address record that Gson fills from JSON and that Android can pass between components
 * as a Parcelable. The secondary constructor and writeToParcel must handle all seventeen fields in
 * exactly the same order, because a parcel stores values by position without names. CREATOR is
 * what the platform calls to rebuild an instance through that constructor.
 */
package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable

data class Address(
    @SerializedName("Title") val title: String?,
    @SerializedName("Address") val address: String?,
    val Address_status: String?,
    @SerializedName("City_id") val city_id: String?,
    val City_zone_id: String?,
    @SerializedName("Id") val id: String?,
    @SerializedName("Latitude") val latitude: String?,
    @SerializedName("Longitude") val longitude: String?,
    @SerializedName("Receiver") val receiver: String?,
    @SerializedName("Mobile_number") val mobile_number: String?,
    @SerializedName("Polygon") val polygon: String?,
    val Postal_code: String?,
    val User_id: String?,
    var selected: Boolean = false,
    @SerializedName("Alley") val alley: String?,
    @SerializedName("Number") val number: String?,
    @SerializedName("Floor") val floor: String?
) : Parcelable {
    /**
     * Reads values in the order writeToParcel writes them. A string read out of place would
     * silently land in the wrong property, since every string slot looks alike. A null string
     * written by writeToParcel comes back as null.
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
        parcel.writeString(title)
        parcel.writeString(address)
        parcel.writeString(Address_status)
        parcel.writeString(city_id)
        parcel.writeString(City_zone_id)
        parcel.writeString(id)
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        parcel.writeString(receiver)
        parcel.writeString(mobile_number)
        parcel.writeString(polygon)
        parcel.writeString(Postal_code)
        parcel.writeString(User_id)
        // The Boolean is written as an int, with true as 1 and false as 0, and the reading
        // constructor maps any nonzero int back to true.
        parcel.writeInt(if (selected) 1 else 0)
        parcel.writeString(alley)
        parcel.writeString(number)
        parcel.writeString(floor)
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
