/*
 * Parcelable styling data for a map polygon, so it can pass between Android components.
 */
package ir.norlavia.model.entities

import android.os.Parcel
import android.os.Parcelable

data class PolygonMeta(
    val fill: String,
    val fill_opacity: Double,
    val name: Int,
    val stroke: String,
    val stroke_opacity: Int,
    val stroke_width: Int
): Parcelable {
    /**
     * Reads fields in the exact order writeToParcel writes them; any reordering in either place
     * would mix up the values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt()) {
    }

    /**
     * Strings go first and third, so the non-null assertions in the reading constructor always
     * find a string.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(fill)
        parcel.writeDouble(fill_opacity)
        parcel.writeInt(name)
        parcel.writeString(stroke)
        parcel.writeInt(stroke_opacity)
        parcel.writeInt(stroke_width)
    }

    /**
     * Zero, because no file descriptors are included.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion's name CREATOR makes it the static field that the Android framework looks up
     * to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<PolygonMeta> {
        override fun createFromParcel(parcel: Parcel): PolygonMeta {
            return PolygonMeta(parcel)
        }

        override fun newArray(size: Int): Array<PolygonMeta?> {
            return arrayOfNulls(size)
        }
    }


}
