/*
 * Exercises the Consts cart sums on ShoppingCart rows from one helper that varies only sale price,
 * promotion price, count, type and the fmcg flag, then checks toman formatting, reading an amount
 * back out of display text, and the cart's fmcg flag.
 */
package ir.norlavia.helpers

import ir.norlavia.model.entities.ShoppingCart
import org.junit.Assert.assertEquals
import org.junit.Test

/** The cart sums the cart, invoice and home screens show (rial in, toman = rial / 10 on screen). */
class ConstsCartTest {
    private fun line(sales: String, promo: String, count: Int, type: String? = "", fmcg: Int = 1) =
        ShoppingCart("k", "p", count, 10, "t", sales, promo, "", type, "", 0, fmcg)

    private val discounted = line("5000", "4000", 3)
    private val plain = line("2000", "0", 2)
    private val samePrice = line("3000", "3000", 1)
    private val gift = line("5000", "not a price", 1, type = "gift")

    @Test fun totalsDiscountAndPayableOfEachKindOfLine() {
        val cart = listOf(discounted, plain, samePrice)
        // Total is sale price times count: 5000*3 + 2000*2 + 3000*1.
        assertEquals(15000 + 4000 + 3000, Consts.getCartTotal(cart))
        // Only the discounted line saves anything: (5000 - 4000) * 3 = 3000. A promotion of 0 or
        // one equal to the sale price saves nothing.
        assertEquals(3000, Consts.getCartTotalDiscount(cart))
        // The plain line's promotion of "0" counts as none, so it pays its sale price, 2000*2.
        assertEquals(12000 + 4000 + 3000, Consts.getCartTotalPayable(cart))
    }

    @Test fun aGiftCostsTheFixedGiftPrice() {
        assertEquals(Consts.GIFT_STATIC_PRICE, Consts.getCartTotalPayable(listOf(gift)))
        assertEquals(5000 - Consts.GIFT_STATIC_PRICE, Consts.getCartTotalDiscount(listOf(gift)))
    }

    @Test fun aLineWithABadPriceAddsNothing() {
        val bad = line("abc", "100", 2)
        // The 'abc' line drops out of both sums, leaving only the discounted line: payable 4000*3,
        // total 5000*3.
        assertEquals(12000, Consts.getCartTotalPayable(listOf(discounted, bad)))
        assertEquals(15000, Consts.getCartTotal(listOf(discounted, bad)))
    }

    @Test fun tomanTextAndSaleTypeFlagOfTheCart() {
        // 12500000 rial / 10 = 1250000 toman, grouped with commas.
        assertEquals("1,250,000", Consts.formatter.format(12500000 / 10))
        assertEquals(1250000, Consts.getIntAmount("1,250,000 تومان"))
        // hasCartFmcg gives 1 when any line has fmcg 1, else 0.
        assertEquals(1, Consts.hasCartFmcg(listOf(plain, line("1", "1", 1, fmcg = 0))))
        assertEquals(0, Consts.hasCartFmcg(listOf(line("1", "1", 1, fmcg = 0))))
    }
}
