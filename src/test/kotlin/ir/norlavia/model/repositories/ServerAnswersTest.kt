/*
 * Calls each repository against the local ShopServer after saving a signed-in user to
 * UserPreferences. Every LiveData result is read through an await helper that runs the main
 * looper. The cases cover category lists, search and suggestions, submitting a cart that takes a
 * delivery slot and returns a payment URL, and order status before and after the order is marked
 * paid. They also cover adding an address and finding it by polygon, SMS-code sign-in, and polygon
 * lookup by point and key.
 */
package ir.norlavia.model.repositories

import android.os.Looper
import androidx.lifecycle.LiveData
import ir.norlavia.model.entities.User
import ir.norlavia.modules.orderList.OrderListRepository
import ir.norlavia.server.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A repository call of each kind against the stand-in server: its answers follow the request. */
@RunWith(RobolectricTestRunner::class)
class ServerAnswersTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Observes without a lifecycle and loops until an emission arrives or 10 s pass: run the main
     * looper, where the value is set, then sleep 20 ms. A timeout fails with "no answer". A null
     * emission still ends the wait, so a null answer can be told apart from no answer.
     */
    private fun <T> LiveData<T>.await(): T? {
        var done = false
        var value: T? = null
        observeForever { value = it; done = true }
        val end = System.currentTimeMillis() + 10_000
        while (!done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!done) Thread.sleep(20)
        }
        assertTrue("no answer", done)
        return value
    }

    /**
     * Runs before every test, so each repository call finds a signed-in user with a token.
     */
    @Before fun signIn() {
        ShopServer.ensureStarted()
        UserPreferences.getInstance(app).saveUserInfo(
            User(1, "علی", "رضایی", "09120000001", "0012345678", 0, "ali@example.com", "customer", "seed-token-1"))
    }

    @Test fun categoryListHoldsTheSubCategoriesOfTheStore() {
        val products = ProductRepository.getInstance(app)
        // In store 55701 with last argument 1, category 10 yields three products and category 11
        // only the first two.
        fun ids(category: String) = products.getCategoryProducts("55701", category, true, 1).await()!!.data.map { it.product_id }
        assertEquals(listOf("1001", "1002", "1003"), ids("10"))
        assertEquals(listOf("1001", "1002"), ids("11"))
        // Category 50 with last argument 0 yields a different set of products.
        assertEquals(listOf("2001", "2002"), products.getCategoryProducts("55701", "50", true, 0).await()!!.data.map { it.product_id })
    }

    @Test fun searchFiltersByTextAndCategory() {
        val products = ProductRepository.getInstance(app)
        // Category "0" searches across categories; "12" narrows the same text to one product.
        assertEquals(listOf("1002", "1003"), products.getSearchList("0", "کاله", 1).await()!!.map { it.product_id })
        assertEquals(listOf("1003"), products.getSearchList("12", "کاله", 1).await()!!.map { it.product_id })
        assertEquals(listOf("11"), products.getSearchSuggestionList("شیر", 1).await()!!.map { it.category_id })
    }

    @Test fun anOrderTakesItsSlotAndStaysUnpaidUntilATestPaysIt() {
        val times = TransactionRepository.getInstance(app)
        // Flattens the grouped delivery slots. The first slot with orders below capacity is chosen
        // so the submit can take it.
        fun slots() = times.getNormalDeliveryTimes("55701", "1", 0).await()!!.flatten()
        val slot = slots().first { it.orders < it.capacity }
        val cart = """[{"pkp_id":"5003","product_id":"1003","count":2,"stock":3,"productName":"ماست","sales_price":"250000",
            "promotion_price":"225000","takhfif":"0","type":"","image":"","isFresh":1,"isFmcg":1}]"""
        val url = ProductRepository.getInstance(app).submitCart("normal", "saman", "1", "تجریش", 55701, "علی", "tehran",
            cart, "", "", slot.id, false, false, 1).await()
        // The answer is a payment URL on the local server's port, ending in the new order id.
        assertTrue(url!!.startsWith("http://127.0.0.1:${ShopServer.port}/pay/order/"))
        // Submitting raised that slot's order count by exactly one.
        assertEquals(slot.orders + 1, slots().first { it.id == slot.id }.orders)

        val orders = OrderListRepository.getInstance(app)
        val order = orders.getOrderList().await()!!.first()
        assertEquals(url.substringAfterLast("/"), order.order_id)
        assertEquals("reserved", order.status)
        // 2 * 225000 for the line's promotion price and count, plus 200000: 650000, compared as a
        // string.
        assertEquals((2 * 225000 + 200000).toString(), order.payable_price)
        // Adding the id to paidOrders is what turns the next listing to "successful".
        ShopServer.paidOrders.add(order.order_id!!.toInt())
        assertEquals("successful", orders.getOrderList().await()!!.first().status)
    }

    @Test fun anInsertedAddressIsListedInThePolygonOfItsPoint() {
        val addresses = AddressRepository.getInstance(app)
        // Coordinates 35.757, 51.41 place the address in polygon 1, so it is listed there and not
        // under polygon 2.
        assertEquals(true, addresses.postNewAddress(303, "دفتر", "ونک", "", "09121234567", "علی", 35.757, 51.41, null,
            "یکم", "3", "2").await())
        assertTrue(addresses.getAddressesByPolygon(1).await()!!.any { it.title == "دفتر" })
        assertFalse(addresses.getAddressesByPolygon(2).await()!!.any { it.title == "دفتر" })
        // An insert with a four-digit phone and no coordinates is refused, and the LiveData
        // carries false.
        assertEquals(false, addresses.postNewAddress(303, "دفتر", "ونک", "", "0912", "علی", null, null, null, "", "", "").await())
    }

    @Test fun theSmsCodeSignsInAKnownUserAndSendsANewOneToTheForm() {
        val users = UserInfoRepository.getInstance(app)
        assertEquals("ok", users.registerPhoneNumber("09120000001").await()!!.status)
        // A wrong code yields a null value, not an error object.
        assertNull(users.verifyPhoneNumber("09120000001", "0000").await())
        // smsCode reads back the code the server issued for that number.
        val known = users.verifyPhoneNumber("09120000001", ShopServer.smsCode("09120000001")!!).await()!!.data!!
        assertNotNull(known.token)
        // A known number gets a token and no message. A new number, below, gets a message instead.
        assertNull(known.message)

        users.registerPhoneNumber("09123334455").await()
        assertNotNull(users.verifyPhoneNumber("09123334455", ShopServer.smsCode("09123334455")!!).await()!!.data!!.message)
    }

    @Test fun thePolygonIsTheOneHoldingThePointWithTheAppKey() {
        val addresses = AddressRepository.getInstance(app)
        // The point at lat 35.70, lon 51.39 lies in exactly one polygon, whose meta name is 2.
        val found = addresses.getPolygon("local-map-key", hashMapOf("lat" to "35.70", "lon" to "51.39")).await()!!
        assertEquals(1, found.count)
        assertEquals(2, found.list[0].meta!!.name)
        assertEquals(0, addresses.getPolygon("local-map-key", hashMapOf("lat" to "35.10", "lon" to "51.39")).await()!!.count)
        // A wrong key yields null rather than an empty result.
        assertNull(addresses.getPolygon("wrong-key", hashMapOf("lat" to "35.70", "lon" to "51.39")).await())
    }
}
