/*
 * Pairs a stored cart row with an optional online row, plus overall, price and count codes that
 * default to not changed.
 */
package ir.norlavia.model.entities

const val STATUS_UNAVAILABLE = 0
const val STATUS_NOT_CHANGED = 1

const val STATUS_CHANGED = 2

data class ShoppingCartItem(
        val shoppingCart: ShoppingCart,
        val shoppingCartOnline: ShoppingCartOnline?,
        val status : Int = STATUS_NOT_CHANGED, val statusPrice: Int = STATUS_NOT_CHANGED,val statusCount: Int = STATUS_NOT_CHANGED)
