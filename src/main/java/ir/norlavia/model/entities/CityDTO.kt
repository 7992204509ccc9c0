/*
 * Carries a city between Android components through a hand-written Parcelable. writeToParcel and
 * CREATOR.createFromParcel must use the same field order: id, provinceId, flagged latitude,
 * flagged longitude, name, image.
 */
package ir.norlavia.model.entities

import android.os.Parcel
import android.os.Parcelable

data class CityDTO(
    val id: Int,
    val provinceId: Int,
    val latitude: Double?,
    val longitude: Double?,
    val name: String,
    val image: String?
) : Parcelable {

    /**
     * Returns only the name, so anything that displays this object through toString shows the city
     * name.
     */
    override fun toString(): String {
        return name
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(provinceId)
        // Writes 0 for null, or 1 followed by the double; createFromParcel reads this flag to
        // decide whether a double follows.
        if (latitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        }
        if (longitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)

            parcel.writeDouble(longitude)
        }
        // name is non-null, so the reader asserts it with !!, while image may be written as null.
        parcel.writeString(name)
        parcel.writeString(image)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CityDTO> {
            override fun createFromParcel(parcel: Parcel): CityDTO {
                // Nullable doubles are preceded by a presence flag
                return CityDTO(
                    parcel.readInt(),
                    parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    if (parcel.readInt() == 0) null else parcel.readDouble(),
                    parcel.readString()!!,
                    parcel.readString()
                )
            }

            // Returns an array of nulls of the requested size for the platform to fill.
            override fun newArray(size: Int): Array<CityDTO?> {
                return arrayOfNulls(size)
            }
        }
    }

}
