/*
 * Wraps one image URL from JSON so it can pass through an Android Parcel, where the URL is written
 * and read back as a single string.
 */
package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

import android.os.Parcel
import android.os.Parcelable

data class DetailImageArray(
    @SerializedName("Image_url") val image_url: String
) : Parcelable {
    // A missing string in the parcel is read back as an empty URL
    constructor(parcel: Parcel) : this(parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image_url)
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Android looks up
     * when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<DetailImageArray> {
        override fun createFromParcel(parcel: Parcel): DetailImageArray {
            return DetailImageArray(parcel)
        }

        override fun newArray(size: Int): Array<DetailImageArray?> {
            return arrayOfNulls(size)
        }
    }
}
