/*
 * Holds one product variant as 26 nullable strings, including prices, counts, size, colour,
 * warranty and weight, filled by Gson from JSON. Four title fields take their JSON keys from
 * @SerializedName. The other properties use their own names as keys under Gson's default naming.
 * The class also implements Parcelable so it can be passed between Android components:
 * writeToParcel flattens the fields and CREATOR rebuilds them through the secondary constructor,
 * in one shared field order.
 */
package ir.norlavia.model.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Prices, counts and ids are kept as strings, so callers must parse them before doing arithmetic.
 */
data class ProductKind(val Allowed_count_in_warehouse: String?, val Brand_id: String?,
                       val Category_id: String?, val Color_code: String?, val Color_id: String?,
                       @SerializedName("Color_title") val color_title: String?, val Firstname: String?, val Id: String?,
                       val Lastname: String?, val Max_order: String?, val Product_id: String?,
                       val Promotion_price: String?, val Provider_id: String?,
                       val Provider_product_code: String?, val Reference_price: String?,
                       val Saleable_count: String?, val Sales_price: String?,
                       val Seller_inventory: String?, val Shipping_time: String?,
                       val Size_id: String?, @SerializedName("Size_title") val size_title: String?, val Warranty_id: String?,
                       @SerializedName("Warranty_title") val warranty_title: String?, val Weight_id: String?, @SerializedName("Weight_title") val weight_title: String?,
                       val product_kind_id: String?) : Parcelable {
    /**
     * Reads the fields positionally in the same order writeToParcel writes them; any field added,
     * removed or moved must change both, or values shift into the wrong properties. A null written
     * by writeString comes back as null from readString.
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
            parcel.readString()) {
    }

    /**
     * Writes every property in primary-constructor order; flags is not used.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Allowed_count_in_warehouse)
        parcel.writeString(Brand_id)
        parcel.writeString(Category_id)
        parcel.writeString(Color_code)
        parcel.writeString(Color_id)
        parcel.writeString(color_title)
        parcel.writeString(Firstname)
        parcel.writeString(Id)
        parcel.writeString(Lastname)
        parcel.writeString(Max_order)
        parcel.writeString(Product_id)
        parcel.writeString(Promotion_price)
        parcel.writeString(Provider_id)
        parcel.writeString(Provider_product_code)
        parcel.writeString(Reference_price)
        parcel.writeString(Saleable_count)
        parcel.writeString(Sales_price)
        parcel.writeString(Seller_inventory)
        parcel.writeString(Shipping_time)
        parcel.writeString(Size_id)
        parcel.writeString(size_title)
        parcel.writeString(Warranty_id)
        parcel.writeString(warranty_title)
        parcel.writeString(Weight_id)
        parcel.writeString(weight_title)
        parcel.writeString(product_kind_id)
    }

    /**
     * Returns 0 because only strings are written and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up to
     * unparcel this class.
     */
    companion object CREATOR : Parcelable.Creator<ProductKind> {
        override fun createFromParcel(parcel: Parcel): ProductKind {
            return ProductKind(parcel)
        }

        /**
         * The array starts all null; the caller fills the slots.
         */
        override fun newArray(size: Int): Array<ProductKind?> {
            return arrayOfNulls(size)
        }
    }
}
