/*
 * Holds one order-item record as Gson reads it from JSON, mixing order-level fields such as
 * payable totals, address, payment type and tracking code with item-level fields such as product,
 * count and item payable price. Every value is a nullable String, so callers must parse prices,
 * counts, ids and flags themselves.
 */
package ir.norlavia.modules.orderList.orderdetail.pjo

import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin emits a no-argument constructor that Gson
 * can use, and keys absent from the JSON leave their properties null. Annotated properties bind to
 * capitalised keys such as "Order_id". Unannotated ones bind by their own names under Gson's
 * default naming, so B2b_price reads the key "B2b_price".
 */
data class OrderDetail(
    @SerializedName("Address") val address: String? = null,
    val B2b_price: String? = null,
    @SerializedName("City") val city: String? = null,
    val Color_id: String? = null,
    @SerializedName("Count") val count: String? = null,
    @SerializedName("Created_at") val created_at: String? = null,
    @SerializedName("Date") val date: String? = null,
    val Delivery_status: String? = null,
    @SerializedName("Description") val description: String? = null,
    val Discounted_price: String? = null,
    @SerializedName("First_name") val first_name: String? = null,
    @SerializedName("Is_fmcg") val is_fmcg: String? = null,
    @SerializedName("Last_name") val last_name: String? = null,
    @SerializedName("Main_image_url") val main_image_url: String? = null,
    @SerializedName("Mobile") val mobile: String? = null,
    @SerializedName("Order_id") val order_id: String? = null,
    val Order_item_id: String? = null,
    @SerializedName("Order_payable_price") val order_payable_price: String? = null,
    val Order_payable_price_b2b: String? = null,
    @SerializedName("Oredr_item_payable_price") val oredr_item_payable_price: String? = null,
    val Oredr_item_payable_price_b2b: String? = null,
    @SerializedName("Payment_type") val payment_type: String? = null,
    val Postal_code: String? = null,
    @SerializedName("Price") val price: String? = null,
    @SerializedName("Product_id") val product_id: String? = null,
    @SerializedName("Product_kind_price_id") val product_kind_price_id: String? = null,
    @SerializedName("Product_name") val product_name: String? = null,
    val Province: String? = null,
    val Shipping_price: String? = null,
    val Size_id: String? = null,
    @SerializedName("Status") val status: String? = null,
    @SerializedName("Tracking_code") val tracking_code: String? = null,
    val Updated_at: String? = null,
    val User_address_id: String? = null,
    val Warranty_id: String? = null,
    val Weight_id: String? = null
)
