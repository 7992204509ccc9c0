package ir.norlavia.modules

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

/**
 * The cart's gift rule: one "gift" line at most, and only while the rest of the cart reaches
 * 1,500,000 rial; lowering the cart under it drops the gifts.
 */
@RunWith(RobolectricTestRunner::class)
class GiftRuleTest {
    private val app = RuntimeEnvironment.getApplication()
    private val repo get() = ProductRepository.getInstance(app)

    private fun line(id: String, price: String, count: Int, type: String = "") =
        ShoppingCart("k$id", id, count, 10, id, price, price, "", type, "", 0, 0)

    @Before fun noServer() {
        System.setProperty("norlavia.api.url", "http://127.0.0.1:9/")
        UserPreferences.getInstance(app).saveShippingPrice(300000)
    }

    private fun cartWith(vararg lines: ShoppingCart): CartActivity {
        runBlocking(Dispatchers.IO) { repo.clearCart(); lines.forEach { repo.updateItemCount(it, it.count) } }
        return Robolectric.buildActivity(CartActivity::class.java).setup().get()
    }

    private fun CartActivity.change(item: ShoppingCart, old: Int, new: Int) {
        CartActivity::class.java.getDeclaredMethod(
            "tryIncreaseItemCount", ShoppingCart::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
        ).apply { isAccessible = true }.invoke(this, item, old, new)
        // Room runs off the main thread and the rule waits 100 ms before re-reading the cart.
        repeat(30) { ShadowLooper.runUiThreadTasksIncludingDelayedTasks(); Thread.sleep(50) }
    }

    private fun count(id: String) = runBlocking(Dispatchers.IO) { repo.getCartItems(0).firstOrNull { it.product_id == id }?.count }

    @Test fun aGiftNeedsTheMinimumTotal() {
        cartWith(line("a", "1000000", 1)).change(line("g", "1000", 0, "gift"), 0, 1)
        assertNull(count("g"))
        cartWith(line("a", "800000", 2)).change(line("g", "1000", 0, "gift"), 0, 1)
        assertEquals(1, count("g"))
    }

    @Test fun onlyOneGiftPerCart() {
        cartWith(line("a", "800000", 2), line("g", "1000", 1, "gift")).change(line("h", "1000", 0, "gift"), 0, 1)
        assertNull(count("h"))
        assertEquals(1, count("g"))
    }

    @Test fun fallingUnderTheMinimumDropsTheGift() {
        val a = line("a", "800000", 2)
        cartWith(a, line("g", "1000", 1, "gift")).change(a, 2, 1)
        assertEquals(1, count("a"))
        assertNull(count("g"))
    }
}
