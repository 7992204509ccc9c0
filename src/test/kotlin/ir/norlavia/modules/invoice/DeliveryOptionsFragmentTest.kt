/*
 * Checks the delivery step of checkout: InvoiceActivity opens on DeliveryOptionsFragment inside
 * nav_host_invoice, which lists addresses and day slots and, on next, navigates to
 * invoiceDetailFragment with InvoiceDetailFragmentArgs. Tests build the activity directly after
 * start() and fillCart, then wait for the lists to load. Next needs a slot unless the store shows
 * no time section. A slot picked earlier must not be handed on after an answer with no times. The
 * last test injects those answers by calling the fragment's private setup methods through
 * reflection.
 */
package ir.norlavia.modules.invoice

import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.DeliveryTime
import ir.norlavia.model.entities.JetTime
import ir.norlavia.modules.CheckoutKit.app
import ir.norlavia.modules.CheckoutKit.allText
import ir.norlavia.modules.CheckoutKit.fillCart
import ir.norlavia.modules.CheckoutKit.item
import ir.norlavia.modules.CheckoutKit.line
import ir.norlavia.modules.CheckoutKit.polygonAt
import ir.norlavia.modules.CheckoutKit.start
import ir.norlavia.modules.CheckoutKit.text
import ir.norlavia.modules.CheckoutKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DeliveryOptionsFragmentTest {

    // J21: a scheduled store offers the addresses inside its areas and the slots of that area.
    @Test fun nextNeedsAnAddressAndASlotAndHandsBothToTheInvoice() {
        start()
        fillCart(line("5001", "1001", 2, 180000, 160000))
        val activity = Robolectric.buildActivity(InvoiceActivity::class.java).setup().get()
        val root = activity.window.decorView
        val addresses = root.findViewById<RecyclerView>(R.id.rclAddressList)
        // Only one saved address falls inside the store's areas, so exactly one row is expected.
        waitFor("addresses") { (addresses.adapter?.itemCount ?: 0) > 0 }
        assertEquals(1, addresses.adapter!!.itemCount)
        assertEquals("خانه", addresses.item(0).text(R.id.txt_title))

        val days = root.findViewById<RecyclerView>(R.id.rclDateOptionList)
        // With three day rows loaded but no slot picked, the next tap only raises a toast.
        waitFor("delivery days") { (days.adapter?.itemCount ?: 0) == 3 }
        root.findViewById<View>(R.id.btn_next).performClick()
        assertEquals("لطفا زمان تحویل را مشخص نمایید.", ShadowToast.getTextOfLatestToast())

        (days.item(0) as ViewGroup).allText().first { it.id == R.id.txt_title && !it.text.contains("ظرفیت") }.performClick()
        root.findViewById<View>(R.id.btn_next).performClick()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_invoice) as NavHostFragment
        waitFor("invoice") { host.navController.currentDestination?.id == R.id.invoiceDetailFragment }
        // The arguments are read from the navigated fragment's bundle, so what was handed over is
        // checked, not what the screen shows.
        val args = InvoiceDetailFragmentArgs.fromBundle(host.childFragmentManager.primaryNavigationFragment!!.requireArguments())
        assertEquals("1", args.address.id)
        // Only the prefix of the slot id is compared.
        assertTrue(args.timeId!!.startsWith("S55701-"))
    }

    // Home appliances need no slot: the invoice gets a null time.
    @Test fun homeAppliancesGoOnWithoutATime() {
        start(code = 202, saleType = "لوازم خانگی")
        fillCart(line("6002", "2002", 1, 98000000, 98000000, fmcg = 0))
        val activity = Robolectric.buildActivity(InvoiceActivity::class.java).setup().get()
        val root = activity.window.decorView
        val addresses = root.findViewById<RecyclerView>(R.id.rclAddressList)
        waitFor("addresses") { (addresses.adapter?.itemCount ?: 0) > 0 }
        // The time section is hidden, so next goes on with an address alone.
        assertEquals(View.GONE, root.findViewById<View>(R.id.llDeliveryTimeSection).visibility)
        root.findViewById<View>(R.id.btn_next).performClick()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_invoice) as NavHostFragment
        waitFor("invoice") { host.navController.currentDestination?.id == R.id.invoiceDetailFragment }
        assertNull(InvoiceDetailFragmentArgs.fromBundle(host.childFragmentManager.primaryNavigationFragment!!.requireArguments()).timeId)
    }

    // A time picked before is not handed on once the chosen address or day has no times: the
    // lists below stand for the server's answer for that address or day.
    @Test fun aTimeIsNotKeptForAnAddressOrADayWithoutTimes() {
        // Starts the store, builds InvoiceActivity, waits on the given condition, and returns the
        // decor view with the DeliveryOptionsFragment shown in the nav host; for code 101 it first
        // saves the polygon found at the given point.
        fun open(code: Int, loaded: (View) -> Boolean): Pair<View, DeliveryOptionsFragment> {
            start(code = code)
            if (code == 101) Consts.saveSelectedPolygon(app, polygonAt(35.804, 51.426))
            fillCart(line("5001", "1001", 1, 180000, 160000))
            val activity = Robolectric.buildActivity(InvoiceActivity::class.java).setup().get()
            val root = activity.window.decorView
            waitFor("addresses and times") { loaded(root) }
            val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_invoice) as NavHostFragment
            return root to host.childFragmentManager.primaryNavigationFragment as DeliveryOptionsFragment
        }
        // Calls a private fragment method by name and parameter type through reflection, feeding
        // it a list as the server's answer.
        fun DeliveryOptionsFragment.answer(name: String, type: Class<*>, list: Any) =
            DeliveryOptionsFragment::class.java.getDeclaredMethod(name, type).apply { isAccessible = true }.invoke(this, list)

        val (scheduled, normal) = open(55701) { (it.findViewById<RecyclerView>(R.id.rclDateOptionList).adapter?.itemCount ?: 0) == 3 }
        (scheduled.findViewById<RecyclerView>(R.id.rclDateOptionList).item(0) as ViewGroup).allText()
            .first { it.id == R.id.txt_title && !it.text.contains("ظرفیت") }.performClick()
        // After a slot was picked, an empty list of normal times is fed in, as for an address
        // without times; next must then refuse again.
        normal.answer("setupNormalDeliveryTimesList", List::class.java, emptyList<List<DeliveryTime>>())
        scheduled.findViewById<View>(R.id.btn_next).performClick()
        assertEquals("لطفا زمان تحویل را مشخص نمایید.", ShadowToast.getTextOfLatestToast())

        // Store 101 is ready once the jet day radio group shows.
        val (jetRoot, jet) = open(101) { it.findViewById<View>(R.id.rgJetDaySelection).visibility == View.VISIBLE }
        val today = DeliveryTime("J-today", 2, "", "20261218", "جمعه", "5", 0, "", "10-12", "0", "101")
        // The first list gets one time and the second none.
        jet.answer("setupJetDeliveryTimesList", JetTime::class.java, JetTime(listOf(today), emptyList()))
        jetRoot.findViewById<RecyclerView>(R.id.rclDateOptionList).item(0)
        // Clears earlier toasts so the assert below can only see one raised after the day switch.
        ShadowToast.reset()
        // Moving the jet day to tomorrow leaves no time to hand on, so next must refuse.
        jetRoot.findViewById<View>(R.id.rbJetTomorrow).performClick()
        jetRoot.findViewById<View>(R.id.btn_next).performClick()
        assertEquals("لطفا زمان تحویل را مشخص نمایید.", ShadowToast.getTextOfLatestToast())
    }
}
