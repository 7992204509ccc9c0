/*
 * Holds a store's polygon record read from JSON and passes it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same field order: id, then
 * meta flag and meta, then boundary flag and boundary, then createdAt. CREATOR rebuilds each
 * instance through that constructor.
 */
package ir.norlavia.model.entities

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class StorePolygon(
    @SerializedName("id")
    var id: Int,

    @SerializedName("meta")
    val meta: PolygonMeta?,

    @SerializedName("boundary")
    val boundary: Boundary?,

    @SerializedName("created_at")
    val createdAt: String
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. A 0 flag leaves meta or
     * boundary null, and a null createdAt string throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        if (parcel.readInt() == 0) null else PolygonMeta.CREATOR.createFromParcel(parcel),
        if (parcel.readInt() != 0) Boundary.CREATOR.createFromParcel(parcel) else null,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        // nullable members are prefixed with a 0/1 presence flag
        if (meta == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            meta.writeToParcel(parcel, flags)
        }
        if (boundary == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            boundary.writeToParcel(parcel, flags)
        }
        parcel.writeString(createdAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses this creator to unparcel instances; newArray returns an array whose slots all
     * start as null.
     */
    companion object CREATOR : Parcelable.Creator<StorePolygon> {
        override fun createFromParcel(parcel: Parcel): StorePolygon {
            return StorePolygon(
                parcel
            )
        }

        override fun newArray(size: Int): Array<StorePolygon?> {
            return arrayOfNulls(size)
        }
    }
}
