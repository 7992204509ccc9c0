/*
 * Holds one order's payment record as nullable strings, prices and ids included, with every field
 * defaulting to null so an instance can be built from any subset of fields.
 */
package ir.norlavia.modules.orderList.orderdetail.pjo

data class Payment(
    val Created_at: String? = null,
    val Discounted_price: String? = null,
    val Order_id: String? =null,
    val Order_payable_price: String? =null,
    val Shipping_price: String? =null,
    val Status: String? =null,
    val Tracking_code: String? = null,
    val Updated_at: String? = null,
    val User_address_id: String? = null,
    val payment_created_at: String?=null,
    val payment_id: String?=null,
    val payment_status: String?=null,
    val payment_tracking_code: String?=null
)
