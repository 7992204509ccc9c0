package ir.norlavia.modules

import android.widget.Button
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.ShoppingCart
import ir.norlavia.model.repositories.ProductRepository
import ir.norlavia.model.repositories.UserPreferences
import ir.norlavia.modules.cart.CartActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/**
 * The cart's gift rule: one "gift" line at most, and only while the rest of the cart reaches
 * 1,500,000 rial; lowering the cart under it drops the gifts. Lines are products of the server's
 * seed data, so the cart's server check keeps them.
 */
@RunWith(RobolectricTestRunner::class)
class GiftRuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val repo get() = ProductRepository.getInstance(app)

    private val rice get() = ShoppingCart("5005", "1005", 1, 2, "برنج", "4800000", "4500000", "", "", "", 0, 1)
    private val yogurt get() = ShoppingCart("5003", "1003", 3, 3, "ماست", "250000", "225000", "", "", "", 0, 1)
    private val gift get() = ShoppingCart("5007", "1007", 0, 1, "لیوان هدیه", "500000", "1000", "", "gift", "", 0, 1)

    @Before fun setUp() {
        freshApp()
        Consts.saveSelectedSaleType(app, Consts.STATIC_GROCERY_TITLE)
        UserPreferences.getInstance(app).saveShippingPrice(5000000)
    }

    private fun cartWith(vararg lines: ShoppingCart): CartActivity {
        runBlocking(Dispatchers.IO) { repo.clearCart(); lines.forEach { repo.updateItemCount(it, it.count) } }
        // The server's check of the cart rewrites its lines when it answers; the next button waits for it too.
        return Robolectric.buildActivity(CartActivity::class.java).setup().get().also { cart ->
            waitFor("the cart check") { cart.findViewById<Button>(R.id.btn_next).isEnabled }
            settle()
        }
    }

    // Room and the server run off the main thread, and the rule waits 100 ms before re-reading.
    private fun settle() = repeat(30) { ShadowLooper.runUiThreadTasksIncludingDelayedTasks(); Thread.sleep(50) }

    private fun CartActivity.change(item: ShoppingCart, old: Int, new: Int, then: () -> Unit = ::settle) {
        CartActivity::class.java.getDeclaredMethod(
            "tryIncreaseItemCount", ShoppingCart::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
        ).apply { isAccessible = true }.invoke(this, item, old, new)
        then()
    }

    private fun count(id: String) = runBlocking(Dispatchers.IO) { repo.getCartItems(1).firstOrNull { it.product_id == id }?.count }

    @Test fun aGiftNeedsTheMinimumTotal() {
        cartWith(yogurt).change(gift, 0, 1)
        assertNull(count("1007"))
        cartWith(rice).change(gift, 0, 1)
        assertEquals(1, count("1007"))
    }

    @Test fun onlyOneGiftPerCart() {
        cartWith(rice, gift.apply { count = 1 }).change(gift, 1, 2)
        assertEquals(1, count("1007"))
    }

    @Test fun fallingUnderTheMinimumDropsTheGift() {
        cartWith(rice, yogurt, gift.apply { count = 1 }).change(rice, 1, 0) {
            // on a phone the write lands well within the rule's 100 ms; here the clock stands still until it has
            val end = System.currentTimeMillis() + 15000
            while (count("1005") != null && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        }
        waitFor("the gift dropped") { count("1007") == null }
        assertEquals(3, count("1003"))
    }
}
