/*
 * Robolectric tests of the cart screen. Each test picks the grocery store, puts lines into the
 * cart and opens CartActivity after saving a free-shipping price of 5,000,000. It then waits for
 * the server check to enable the next button. The first test checks the price, count and
 * unavailable alerts, that recycled rows drop them, the reconciled cart, the totals, and that next
 * sends a guest to login. The second checks the one-gift and threshold rule through the plus and
 * minus buttons. The third checks a recommendation picked and put back on an empty cart, and that
 * rebinding a row adds no lifecycle observers.
 */
package ir.norlavia.modules.cart

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import ir.norlavia.R
import ir.norlavia.model.repositories.UserPreferences
import ir.norlavia.modules.cartLine
import ir.norlavia.modules.letTimePass
import ir.norlavia.modules.chooseGroceryStore
import ir.norlavia.modules.putInCart
import ir.norlavia.modules.repository
import ir.norlavia.modules.registration.LoginRegisterActivity
import ir.norlavia.modules.rows
import ir.norlavia.modules.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CartActivityTest {
    // the start (Splash) saves the free-shipping price before any cart opens
    private fun open(): CartActivity {
        // Must precede buildActivity, because setup creates and shows the screen in the same call.
        UserPreferences.getInstance(RuntimeEnvironment.getApplication()).saveShippingPrice(5_000_000)
        return Robolectric.buildActivity(CartActivity::class.java).setup().get()
    }

    private fun CartActivity.rowsOf(id: Int) = findViewById<RecyclerView>(R.id.rclProductsList).rows(id)

    @Test fun guestCartIsCheckedAgainstTheServerAndNextGoesToLogin() {
        chooseGroceryStore()
        putInCart("5001", "1001", 1, "شیر کم چرب میهن یک لیتری", "180000", "150000") // server now asks 160000
        putInCart("5002", "1002", 5, "شیر پرچرب کاله یک لیتری", "190000", "190000") // server stock is 3
        putInCart("5999", "1999", 1, "کالای حذف شده", "100000", "0") // no longer sold
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.rclProductsList)
        // Three rows and an enabled next button mean the server check has answered, with the
        // removed product still listed.
        waitFor("the checked cart") { list.adapter?.itemCount == 3 && activity.findViewById<View>(R.id.btn_next).isEnabled }

        // Rows are found by title index, so the lookups do not depend on the order the server
        // returns.
        val titles = activity.rowsOf(R.id.product_view_txt_title).map { (it as TextView).text.toString() }
        fun row(title: String, id: Int) = activity.rowsOf(id)[titles.indexOf(title)]
        assertEquals(View.VISIBLE, row("شیر کم چرب میهن یک لیتری", R.id.price_alert_section).visibility)
        assertEquals(View.VISIBLE, row("شیر پرچرب کاله یک لیتری", R.id.count_alert_section).visibility)
        assertEquals(View.VISIBLE, row("کالای حذف شده", R.id.unavailable_alert_section).visibility)
        // a recycled row shows no alert of its former item
        val adapter = list.adapter as CartItemsListAdapter
        // A spare holder is bound twice in a row to mimic recycling: first to an alerted line,
        // then to the price-changed line.
        val holder = adapter.onCreateViewHolder(list, 0)
        fun rebind(from: Int, to: Int) { adapter.onBindViewHolder(holder, from); adapter.onBindViewHolder(holder, to) }
        // The line with statusPrice 2 is the price-changed one, used as the second binding each
        // time.
        val priced = adapter.itemsList.indexOfFirst { it.statusPrice == 2 }
        // After a line with status 0, the priced line must hide the unavailable alert and show its
        // quantity control again.
        rebind(adapter.itemsList.indexOfFirst { it.status == 0 }, priced)
        assertEquals(View.GONE, holder.unavailable.visibility)
        assertEquals(View.VISIBLE, holder.quantityView.visibility)
        // The same check with the line whose statusCount is 2 bound first.
        rebind(adapter.itemsList.indexOfFirst { it.statusCount == 2 }, priced)
        assertEquals(View.GONE, holder.countAlert.visibility)
        waitFor("the reconciled Room cart") {
            // The stored cart follows the server: 1001 takes the new promotion, 1002 is cut to the
            // stock of 3, and 1999 is deleted.
            cartLine("1001")?.promotion_price == "160000" && cartLine("1002")?.count == 3 && cartLine("1999") == null
        }
        // 16,000 + 3 x 19,000 toman, short of the 5,000,000 free-shipping price
        waitFor("the total") { activity.findViewById<TextView>(R.id.txt_total).text.toString() == "73,000 تومان" }
        // The progress section shows because the total is below the free-shipping price.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progressSection).visibility)
        // 5,000,000 minus the 73,000 total leaves 4,927,000.
        assertEquals("4,927,000 تومان مانده تا ارسال رایگان", activity.findViewById<TextView>(R.id.freeTransportTitle).text.toString())

        activity.findViewById<View>(R.id.btn_next).performClick()
        // A guest's next goes to login for a result, with request code 170.
        val login = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginRegisterActivity::class.java.name, login.intent.component?.className)
        assertEquals(170, login.requestCode)
    }

    @Test fun oneGiftOnlyAndOnlyWhileTheRestReachesTheThreshold() {
        chooseGroceryStore()
        // Rice at its 4,500,000 promotion price keeps the rest of the cart above 1,500,000.
        putInCart("5005", "1005", 1, "برنج هاشمی طبیعت ۵ کیلویی", "4800000", "4500000")
        putInCart("5001", "1001", 1, "شیر کم چرب میهن یک لیتری", "180000", "160000")
        // Marked as a gift line through type.
        putInCart("5006", "1006", 1, "روغن مایع طبیعت ۱.۵ لیتری", "1100000", "1100000", type = "gift")
        val activity = open()
        val list = activity.findViewById<RecyclerView>(R.id.rclProductsList)
        waitFor("the cart") { list.adapter?.itemCount == 3 && activity.findViewById<View>(R.id.btn_next).isEnabled }
        // Finds the row by its title and taps that row's plus or minus button, so the right line
        // is hit whatever the row order.
        fun plusOrMinus(title: String, button: Int) {
            val titles = activity.rowsOf(R.id.product_view_txt_title).map { (it as TextView).text.toString() }
            activity.rowsOf(R.id.product_view_quantity)[titles.indexOf(title)].findViewById<View>(button).performClick()
        }

        // a gift's count is not raised: the toast shows and the line keeps 1
        plusOrMinus("روغن مایع طبیعت ۱.۵ لیتری", R.id.btnPlus)
        // Matches only part of the toast text.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast()?.contains("فقط یک کالا") == true }
        assertEquals(1, cartLine("1006")?.count)

        // above 1,500,000 the gift stays
        plusOrMinus("شیر کم چرب میهن یک لیتری", R.id.btnPlus)
        // Milk at 2: the rest is 4,500,000 + 2 × 160,000 = 4,820,000, still above the threshold.
        waitFor("the milk count") { cartLine("1001")?.count == 2 }
        // Gives the delayed rule time to run, so a wrong removal would show in the next check.
        letTimePass(500)
        assertEquals(1, cartLine("1006")?.count)

        // the rest falling below 1,500,000 takes the gift out
        plusOrMinus("برنج هاشمی طبیعت ۵ کیلویی", R.id.btnMinus)
        // Rice goes from 1 to 0 and is removed; milk alone, at 2 × 160,000 = 320,000, is below
        // 1,500,000, so the gift goes too.
        waitFor("the gift removed") { cartLine("1005") == null && cartLine("1006") == null }
    }

    @Test fun recommendationsPickedOnAnEmptyCartAndRowsObserveOnlyTheirProduct() {
        chooseGroceryStore()
        val activity = open()
        val recs = activity.findViewById<RecyclerView>(R.id.rclRecommendationList)
        // At least two recommendations are needed, because rows 0 and 1 are both bound below.
        waitFor("the recommendations") { (recs.adapter?.itemCount ?: 0) >= 2 }
        val adapter = recs.adapter as HorizontalRecommendationAdapter
        val holder = adapter.onCreateViewHolder(recs, 0)
        // Counts the lines of both fmcg values, 0 and 1.
        fun cartSize() = runBlocking { repository().getCartItems(0).size + repository().getCartItems(1).size }

        // picked and put back while the cart is empty: the delayed empty check finds the empty list
        adapter.onBindViewHolder(holder, 0)
        // The first tap on the image adds the product, and the add icon hides once the row sees it
        // in the cart.
        holder.imgImage.performClick()
        waitFor("the pick") { cartSize() == 1 && holder.imgAdd.visibility == View.GONE }
        // The second tap puts it back while nothing else is in the cart; after 500 ms the cart
        // must be empty.
        holder.imgImage.performClick()
        letTimePass(500)
        assertEquals(0, cartSize())

        // a row bound again, as scrolling does, observes the cart for its new product only
        val lifecycle = activity.lifecycle as LifecycleRegistry
        // Observer count before rebinding; a row that kept its old observer would raise it.
        val observers = lifecycle.observerCount
        adapter.onBindViewHolder(holder, 1)
        adapter.onBindViewHolder(holder, 0)
        // Binding row 1 and then row 0 on the same holder must leave the count unchanged.
        assertEquals(observers, lifecycle.observerCount)
    }
}
