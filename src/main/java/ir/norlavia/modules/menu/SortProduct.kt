/*
 * Shows a bottom sheet with three sort choices and sorts a product list by promotion price or by
 * discount. Tapping a row runs sortProduct on the list given to showSortingDialog. It then passes
 * the result, a localized title and the matching sort key to the listener, and cancels the dialog.
 * sortProduct can also be called on its own to re-sort with a stored key.
 */
package ir.norlavia.modules.menu

import android.content.Context
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import ir.norlavia.R
import ir.norlavia.model.entities.ProductDetail

object SortProduct {

    /**
     * Receives the sorted list together with the display title and the key, so a caller can show
     * the title and later apply the same key again through sortProduct.
     */
    interface SortProductListener{
        fun setSortedList(list: List<ProductDetail>, sortStringTitle : String, sortType : String)
    }
    fun showSortingDialog(list: List<ProductDetail>,context: Context,listener: SortProductListener) {
        val dialog = BottomSheetDialog(context, R.style.ThemeOverlay_App_BottomSheetDialog)
        dialog.setContentView(R.layout.dialog_sort_product)

        // If a row is missing from the layout, this returns null and no click handler is attached
        // for that row.
        dialog.findViewById<FrameLayout>(R.id.mostExpensive)

            ?.setOnClickListener{
                val sortedList = sortProduct(list, MOST_EXPENSIVE)
                listener.setSortedList(sortedList,context.getString(R.string.most_expensive),MOST_EXPENSIVE)
                dialog.cancel()
            }


        dialog.findViewById<FrameLayout>(R.id.mostDiscount)
            ?.setOnClickListener {
                val sortedList = sortProduct(list, MOST_DISCOUNT)
                listener.setSortedList(sortedList,context.getString(R.string.most_discount),MOST_DISCOUNT)
                dialog.cancel()
            }
        dialog.findViewById<FrameLayout>(R.id.cheapest)
            ?.setOnClickListener {
                val sortedList = sortProduct(list, CHEAPEST)
                listener.setSortedList(sortedList,context.getString(R.string.cheapest),CHEAPEST)
                dialog.cancel()
            }


        dialog.show()
    }

    // Returns a sorted copy for known sort types; any other type returns the list unchanged
    fun sortProduct(productList: List<ProductDetail>, sortType: String): List<ProductDetail> {
        return when (sortType) {
            // Keys come from toInt on promotion_price, and null keys sort last in descending
            // order, so prices 50, 80, null become 80, 50, null.
            MOST_EXPENSIVE -> productList.sortedByDescending {
                it.promotion_price?.toInt()
            }
            // Ascending order puts null keys first, so 50, 80, null becomes null, 50, 80.
            CHEAPEST -> productList.sortedBy { it.promotion_price?.toInt() }
            // Discount is sale_price minus promotion_price, e.g. 120 - 90 = 30. A null sale_price
            // gives a null key, sorted last; a null promotion_price counts as no discount.
            MOST_DISCOUNT -> productList.sortedByDescending {
                it.sale_price?.toInt()?.let { salePrice ->
                    salePrice - (it.promotion_price?.toInt() ?: salePrice)
                }
            }
            else -> productList
        }
    }


}
