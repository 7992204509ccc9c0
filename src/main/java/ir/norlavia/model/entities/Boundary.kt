/*
 * Stores a shape as three levels of nested coordinate lists plus a type string, and flattens it
 * into a Parcel by writing each list's length before its items. The reading constructor rebuilds
 * the nesting from those counts in the same order, so the two methods must stay in step.
 */
package ir.norlavia.model.entities

import android.os.Parcel
import android.os.Parcelable

data class Boundary(
    val coordinates: List<List<List<Double>>>,
    val type: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
        ArrayList<List<List<Double>>>().apply {
            // For one ring of two points with two doubles each, the parcel holds 1, then 2, then 2
            // followed by two doubles for each point, and the type string last.
            val ringCount = parcel.readInt()
            repeat(ringCount) {
                val pointCount = parcel.readInt()
                add(ArrayList<List<Double>>().apply {
                    repeat(pointCount) {
                        val coordinateCount = parcel.readInt()
                        add(ArrayList<Double>().apply {
                            repeat(coordinateCount) {
                                add(parcel.readDouble())
                            }
                        })
                    }
                })
            }
        },
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(coordinates.size)
        coordinates.forEach {
            parcel.writeInt(it.size)
            it.forEach {
                parcel.writeInt(it.size)
                it.forEach {
                    parcel.writeDouble(it)
                }
            }
        }

        // The type is written after all the coordinates, so it is read last, and !! makes a null
        // type fail.
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Boundary> {
        override fun createFromParcel(parcel: Parcel): Boundary {
            return Boundary(parcel)
        }

        override fun newArray(size: Int): Array<Boundary?> {
            return arrayOfNulls(size)
        }
    }
}
