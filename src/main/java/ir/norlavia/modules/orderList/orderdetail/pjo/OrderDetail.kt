package ir.norlavia.modules.orderList.orderdetail.pjo

/**
 * Every field is a nullable String defaulting to null, so an instance can be built from any subset
 * of values and the rest stay null. Prices, counts and ids are kept as text, so callers must parse
 * them and handle null or non-numeric values.
 */
data class OrderDetail(
    val Address: String? = null,
    val B2b_price: String? = null,
    val City: String? = null,
    val Color_id: String? = null,
    val Count: String? = null,
    val Created_at: String? = null,
    val Date: String? = null,
    val Delivery_status: String? = null,
    val Description: String? = null,
    val Discounted_price: String? = null,
    val First_name: String? = null,
    val Is_fmcg: String? = null,
    val Last_name: String? = null,
    val Main_image_url: String? = null,
    val Mobile: String? = null,
    val Order_id: String? = null,
    val Order_item_id: String? = null,
    val Order_payable_price: String? = null,
    val Order_payable_price_b2b: String? = null,
    val Oredr_item_payable_price: String? = null,
    val Oredr_item_payable_price_b2b: String? = null,
    val Payment_type: String? = null,
    val Postal_code: String? = null,
    val Price: String? = null,
    val Product_id: String? = null,
    val Product_kind_price_id: String? = null,
    val Product_name: String? = null,
    val Province: String? = null,
    val Shipping_price: String? = null,
    val Size_id: String? = null,
    val Status: String? = null,
    val Tracking_code: String? = null,
    val Updated_at: String? = null,
    val User_address_id: String? = null,
    val Warranty_id: String? = null,
    val Weight_id: String? = null
)
