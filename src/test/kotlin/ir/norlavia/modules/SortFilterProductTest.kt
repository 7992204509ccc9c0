/*
 * Plain JUnit tests, with no Robolectric runner, of SortProduct and FilterProduct over three
 * products that differ in price, promotion, stock, category and brand. Results are compared as
 * joined product ids, so each assertion fixes the exact order.
 */
package ir.norlavia.modules

import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.modules.menu.CHEAPEST
import ir.norlavia.modules.menu.FilterProduct
import ir.norlavia.modules.menu.MOST_DISCOUNT
import ir.norlavia.modules.menu.MOST_EXPENSIVE
import ir.norlavia.modules.menu.SortProduct
import org.junit.Assert.assertEquals
import org.junit.Test

/** Sorting and filtering of the category and tag product lists. */
class SortFilterProductTest {
    /**
     * Builds a ProductDetail where only the id, the sale and promotion prices, inventory, category
     * and brand vary; the id is passed in two places.
     */
    private fun product(id: String, sale: String, promo: String, inventory: String?, category: String, brand: String?) =
        ProductDetail(id, null, id, null, sale, promo, null, "5", null, inventory, 1, 0, category, "c$category",
            brand, null, null, null, null, null, null, null)

    private val a = product("a", "1000", "900", "3", "dairy", "x")     // discount 100
    private val b = product("b", "5000", "4000", "0", "dairy", "y")    // discount 1000, sold out
    private val c = product("c", "2000", "2000", null, "bread", "x")   // no discount, no stock
    private val list = listOf(a, b, c)

    /**
     * "bca" means b, then c, then a.
     */
    private fun ids(l: List<ProductDetail>) = l.joinToString("") { it.product_id }

    @Test fun sortOrders() {
        // By price, b at 5000 comes first, then c at 2000, then a at 1000; the cheapest order is
        // the reverse.
        assertEquals("bca", ids(SortProduct.sortProduct(list, MOST_EXPENSIVE)))
        assertEquals("acb", ids(SortProduct.sortProduct(list, CHEAPEST)))
        // Discount is sale minus promotion: b 1000, a 100, c 0.
        assertEquals("bac", ids(SortProduct.sortProduct(list, MOST_DISCOUNT)))
        // An unknown sort key keeps the input order.
        assertEquals("abc", ids(SortProduct.sortProduct(list, "unknown")))
    }

    @Test fun mostDiscountCountsAMissingPromotionAsNone() {
        // d has sale 3000 and a null promotion, which counts as no discount, so it ties with c at
        // 0 and comes after it.
        val d = product("d", "3000", "0", "1", "bread", null).copy(promotion_price = null)
        assertEquals("bacd", ids(SortProduct.sortProduct(list + d, MOST_DISCOUNT)))
    }

    @Test fun filters() {
        assertEquals("ab", ids(FilterProduct.filterByCategory(list, "dairy")))
        // An empty category filters nothing out.
        assertEquals("abc", ids(FilterProduct.filterByCategory(list, "")))
        // The in-stock filter keeps only a: b has "0" and c a null inventory.
        assertEquals("a", ids(FilterProduct.filterByInventory(list, true)))
        assertEquals("abc", ids(FilterProduct.filterByInventory(list, false)))
        // The discount filter keeps a and b, whose promotion is below their sale price.
        assertEquals("ab", ids(FilterProduct.filterByDiscount(list, true)))
        // Brand y comes before x, following the order of the given list; an empty brand list keeps
        // everything.
        assertEquals("bac", ids(FilterProduct.filterByBrands(list, arrayListOf("y", "x"))))
        assertEquals("abc", ids(FilterProduct.filterByBrands(list, arrayListOf())))
    }
}
