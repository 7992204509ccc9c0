/*
 * Builds an in-memory Room AppDataBase for each test instance and closes it after each test.
 * Main-thread queries are allowed so that DAO calls inside runBlocking run on the test thread. The
 * tests cover insert-ignore on a repeated product, stepwise and absolute count changes, stock and
 * price updates, listing by sale-type flag sorted by title, dropping gifts, deletes by product id,
 * and the ShoppingCartOnline stock rule.
 */
package ir.norlavia.model

import androidx.room.Room
import ir.norlavia.model.entities.FavoriteItem
import ir.norlavia.model.entities.ShoppingCart
import ir.norlavia.model.entities.ShoppingCartOnline
import ir.norlavia.model.localadata.AppDataBase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The cart and favourite tables through the app's DAOs and their given SQL. */
@RunWith(RobolectricTestRunner::class)
class CartDatabaseTest {
    /**
     * JUnit builds a new instance per test method, so each test starts with its own empty
     * database.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDataBase::class.java)
        .allowMainThreadQueries().build()
    private val cart = db.shoppingDao()

    /**
     * The pkp id is "k" + id, with stock 5, sale price 5000 and promotion 4000; only count, title,
     * type and fmcg vary.
     */
    private fun item(id: String, title: String, count: Int = 1, type: String? = "", fmcg: Int = 1) =
        ShoppingCart("k$id", id, count, 5, title, "5000", "4000", "", type, "", 0, fmcg)

    @After fun close() = db.close()

    @Test fun insertIgnoresAKnownProductAndCountsMoveByOne() = runBlocking {
        cart.insert(item("1", "a", count = 2))
        // The second insert for product 1 is ignored, so the count stays 2.
        cart.insert(item("1", "a", count = 9))
        assertEquals(2, cart.getItem("1").count)
        cart.increaseItemQuantity("1")
        cart.increaseItemQuantity("1")
        cart.decreaseItemQuantity("1")
        // 2 + 1 + 1 - 1 = 3.
        assertEquals(3, cart.getItem("1").count)
        cart.updateItemQuantity("1", 7)
        cart.updateItemMaxQuantity("1", 4)
        // updateItemPrice takes the promotion price first and the sale price second, as the
        // assertion below reads them.
        cart.updateItemPrice("1", "3500", "6000")
        val row = cart.getItem("1")
        assertEquals(listOf(7, 4, "3500", "6000"), listOf(row.count, row.stock, row.promotion_price, row.sales_price))
    }

    @Test fun listsAreSplitBySaleTypeSortedByTitleAndGiftsCanBeDropped() = runBlocking {
        cart.insert(item("1", "b"))
        cart.insert(item("2", "a", type = "gift"))
        cart.insert(item("3", "c", fmcg = 0))
        // Flag 1 lists products 1 and 2 ordered by title ('a' before 'b'), so gift product 2 comes
        // first. Product 3, with fmcg 0, appears only under flag 0.
        assertEquals(listOf("2", "1"), cart.getAllCartItems(1).map { it.product_id })
        assertEquals(listOf("3"), cart.getAllCartItems(0).map { it.product_id })
        // Removes the row whose type is "gift", leaving product 1.
        cart.deleteGifts()
        assertEquals(listOf("1"), cart.getAllCartItems(1).map { it.product_id })
        cart.deleteItem("1")
        cart.deleteAll()
        // After deleteItem and deleteAll, both sale-type lists are empty.
        assertEquals(0, cart.getAllCartItems(0).size + cart.getAllCartItems(1).size)
    }

    @Test fun favouritesAreKeyedByProductAndSplitBySaleType() = runBlocking {
        val fav = db.favoriteDao()
        fav.insert(FavoriteItem("k1", "1", "b", "", 1))
        // Same key k1 with a different name: the listing below still shows 'b', so this insert did
        // not replace the first row.
        fav.insert(FavoriteItem("k1", "1", "other", "", 1))
        fav.insert(FavoriteItem("k2", "2", "a", "", 1))
        fav.insert(FavoriteItem("k3", "3", "c", "", 0))
        assertEquals(listOf("a", "b"), fav.getAllFavoriteItems(1).map { it.productName })
        // deleteItem takes the product id, not the key.
        fav.deleteItem("2")
        assertEquals(listOf("1"), fav.getAllFavoriteItems(1).map { it.product_id })
        assertEquals(listOf("3"), fav.getAllFavoriteItems(0).map { it.product_id })
    }

    @Test fun stockIsTheSmallerOfMaxOrderAndInventory() {
        // The stock is the smaller of the two counts: min(5, 3) = 3 here, min(2, 7) = 2 below.
        assertEquals(3, ShoppingCartOnline("1", 5, 3, "0", "0").stock)
        assertEquals(2, ShoppingCartOnline("1", 2, 7, "0", "0").stock)
    }
}
