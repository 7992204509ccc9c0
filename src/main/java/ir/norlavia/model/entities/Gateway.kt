/*
 * Carries a gateway record that Gson parses from capitalized JSON keys, and lets it travel in an
 * Android Parcel. writeToParcel writes the fields in declaration order, and
 * Creator.createFromParcel reads them back in that same order. The companion exposes a Creator
 * instance as CREATOR, which Android looks up when it rebuilds the object.
 */
package ir.norlavia.model.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Gateway(
    @SerializedName(value = "Gateway_id")
    val id: Int,
    @SerializedName(value = "Warehouse_Code")
    val warehouseId: String,
    @SerializedName(value = "NotFmcg")
    val notFmcg: String?,
    @SerializedName(value = "Fmcg")
    val fmcg: String?,
    @SerializedName(value = "Title")
    val title: String?,
    @SerializedName(value = "Description")
    val description: String?,
    @SerializedName(value = "Tag")
    val tag: String?,
    @SerializedName(value = "Image")
    val image: String?,
    @SerializedName(value = "Status")
    val status: String?
): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The nine writes must stay in the order the constructor takes its arguments, or
        // createFromParcel will assign values to the wrong fields.
        parcel.writeInt(id)
        parcel.writeString(warehouseId)
        parcel.writeString(notFmcg)
        parcel.writeString(fmcg)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(tag)
        parcel.writeString(image)
        parcel.writeString(status)
    }

    class Creator : Parcelable.Creator<Gateway> {
        override fun createFromParcel(`in`: Parcel): Gateway {
            // Only warehouseId is non-null, so it is the one read that is forced with !!; the
            // other strings may come back null.
            return Gateway(
                `in`.readInt(),
                `in`.readString()!!,
                `in`.readString(),
                `in`.readString(),
                `in`.readString(),
                `in`.readString(),
                `in`.readString(),
                `in`.readString(),
                `in`.readString()
            )
        }

        override fun newArray(size: Int): Array<Gateway?> {
            return arrayOfNulls(size)
        }
    }

    companion object {

        @JvmField
        val CREATOR = Gateway.Creator()

    }

}
