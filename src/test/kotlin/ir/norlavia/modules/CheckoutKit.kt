/*
 * Shared steps for the checkout and address tests. They put the app into a signed-in state with a
 * chosen store and sale type by calling the app's own repositories, then run the Robolectric main
 * looper until LiveData answers or views appear. start is meant to run first: it resets the app's
 * singletons through freshApp, then signs in and stores the store choice. await, item and
 * toInvoice all wait through waitFor, which loops on idleUntil for up to 40 seconds and fails with
 * the given label when time runs out.
 */
package ir.norlavia.modules

import android.app.Application
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.ShoppingCart
import ir.norlavia.model.entities.StorePolygon
import ir.norlavia.model.repositories.AddressRepository
import ir.norlavia.model.repositories.MarketsInfoRepository
import ir.norlavia.model.repositories.ProductRepository
import ir.norlavia.model.repositories.UserInfoRepository
import ir.norlavia.modules.invoice.InvoiceActivity
import ir.norlavia.modules.invoice.InvoiceDetailFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Test helpers: the app's state set through its own repositories, against the stand-in server. */
object CheckoutKit {
    /**
     * Sale-type title that start compares against: this title asks for warehouse list type 1, and
     * any other title asks for type 0.
     */
    const val GROCERY = "سوپرمارکتی"
    /**
     * Read on each access, so it always follows the Application Robolectric built for the current
     * test.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper until [done], while the server answers. */
    fun waitFor(what: String, done: () -> Boolean) = idleUntil(what, 40000, done)

    /**
     * Returns the first value the LiveData delivers, which may itself be null. The separate got
     * flag is what tells a null answer apart from no answer yet.
     */
    fun <T> await(live: LiveData<T>): T? {
        var got = false
        var value: T? = null
        live.observeForever { value = it; got = true }
        // If the LiveData already holds a value, observeForever delivers it at once and the first
        // check passes.
        waitFor("an answer") { got }
        return value
    }

    /** Signs in through the login request, chooses store [code] and the sale type, empties the cart. */
    fun start(mobile: String = "09120000001", password: String = "pass1234", code: Int = 55701, saleType: String = GROCERY) {
        // Runs before the login so the repositories and the Room database are rebuilt against this
        // test's Application.
        freshApp()
        // checkNotNull fails the test when the login request answers null.
        checkNotNull(await(UserInfoRepository.getInstance(app).requestLogin(mobile, password)))
        // The !! and first fail if the list never arrives or no warehouse has [code]; for example,
        // code 201 must be in the returned list.
        val warehouses = await(MarketsInfoRepository.getInstance(app).getWarehouseList(if (saleType == GROCERY) 1 else 0))!!
        Consts.saveSelectedCity(app, warehouses.first { it.code == code })
        Consts.saveSelectedSaleType(app, saleType)
        // Drops any service area stored earlier; tests that need one set it after start.
        Consts.saveSelectedPolygon(app, null)
        // Empties the Room cart so each test begins with no lines.
        runBlocking { ProductRepository.getInstance(app).clearCart() }
    }

    /** The service area the map service finds at a point. */
    fun polygonAt(lat: Double, lng: Double): StorePolygon =
        await(AddressRepository.getInstance(app).getPolygon(app.getString(R.string.mapir_key),
            hashMapOf("lat" to lat.toString(), "lon" to lng.toString())))!!.list[0]

    /** A cart line as the product screen stores it (prices in rial). */
    fun line(pkp: String, id: String, count: Int, sale: Int, promo: Int, fmcg: Int = 1) =
        ShoppingCart(pkp, id, count, 10, "کالای $id", sale.toString(), promo.toString(), "", "", "", 0, fmcg)

    /**
     * Writes each line with its own count as the new count, on the IO dispatcher, blocking until
     * every write finishes.
     */
    fun fillCart(vararg lines: ShoppingCart) = runBlocking(Dispatchers.IO) {
        lines.forEach { ProductRepository.getInstance(app).updateItemCount(it, it.count) }
    }

    /**
     * Line count for the given fmcg flag, 1 by default.
     */
    fun cartSize(fmcg: Int = 1) = runBlocking { ProductRepository.getInstance(app).getCartItems(fmcg).size }

    /**
     * Fails with a null-pointer error if no TextView with [id] is under this view.
     */
    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /**
     * Rows are laid out on later frames, so this polls the layout manager until position i has a
     * view and times out if it never does.
     */
    fun RecyclerView.item(i: Int): View {
        waitFor("row $i") { (layoutManager?.findViewByPosition(i)) != null }
        return layoutManager!!.findViewByPosition(i)!!
    }

    /**
     * Depth-first, in child order: nested groups are walked recursively, and views that are
     * neither add nothing.
     */
    fun ViewGroup.allText(): List<TextView> = (0 until childCount).flatMap {
        when (val v = getChildAt(it)) { is TextView -> listOf(v); is ViewGroup -> v.allText(); else -> emptyList() }
    }

    /** Opens checkout, takes the first address and the first free slot, and goes on to the invoice. */
    fun toInvoice(): Pair<InvoiceActivity, InvoiceDetailFragment> {
        // setup drives the screen through create, start and resume, so its first step starts
        // loading addresses and delivery days.
        val activity = Robolectric.buildActivity(InvoiceActivity::class.java).setup().get()
        val root = activity.window.decorView
        val addresses = root.findViewById<RecyclerView>(R.id.rclAddressList)
        // Addresses, then days, are awaited in turn; the signed-in user needs at least one address
        // and one day with a free slot.
        waitFor("addresses") { (addresses.adapter?.itemCount ?: 0) > 0 }
        val days = root.findViewById<RecyclerView>(R.id.rclDateOptionList)
        waitFor("delivery days") { (days.adapter?.itemCount ?: 0) > 0 }
        // In the first day's row, takes the first txt_title whose text lacks the word in the
        // filter; first throws if every title carries it.
        val slot = (days.item(0) as ViewGroup).allText().filter { it.id == R.id.txt_title }
            .first { !it.text.contains("ظرفیت") }
        slot.performClick()
        // With a slot chosen, the next button moves the nav host on to the invoice step.
        root.findViewById<View>(R.id.btn_next).performClick()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_invoice) as NavHostFragment
        // Navigation does not finish within the click, so the primary fragment is polled until it
        // is InvoiceDetailFragment, and then polled again until its view exists.
        waitFor("invoice") { host.childFragmentManager.primaryNavigationFragment is InvoiceDetailFragment }
        val invoice = host.childFragmentManager.primaryNavigationFragment as InvoiceDetailFragment
        waitFor("invoice view") { invoice.view != null }
        return activity to invoice
    }
}
