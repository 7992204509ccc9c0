/*
 * Pairs an order's detail rows with its payment rows, each list nullable; payment uses the
 * entities Payment type, not this package's Payment.
 */
package ir.norlavia.modules.orderList.orderdetail.pjo

data class OrderDetailWrapper(
    val order_detail: List<OrderDetail>?,
    val payment: List<ir.norlavia.model.entities.Payment>?
)
