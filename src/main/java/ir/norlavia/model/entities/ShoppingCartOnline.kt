/*
 * Maps a cart item's JSON fields and works out how many units can be ordered.
 */
package ir.norlavia.model.entities

import com.google.gson.annotations.SerializedName

class ShoppingCartOnline(
    @SerializedName("Id")
    val id: String,
    @SerializedName("Max_order")
    val maxOrder: Int?,
    @SerializedName("Inventory")
    val inventory: Int?,
    @SerializedName("Promotion_price")
    val promotionPrice: String?,
    @SerializedName("Sales_price")
    val salesPrice: String?
) {
    /**
     * The lesser of the two limits: maxOrder 5 and inventory 3 give 3. Both values must be
     * non-null.
     */
    val stock get() = if (maxOrder!! > inventory!!) inventory else maxOrder
}
