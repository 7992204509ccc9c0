/*
 * Drives checkout to the invoice screen through CheckoutKit, picks the second payment option and
 * submits. That must start AyandehGatewayActivity, which is then built from the captured intent.
 * The page shows a QR code and reports each payment check in a dialog read by message(). The test
 * marks the order as paid in ShopServer.paidOrders between two checks, so the second check
 * succeeds, empties the cart and closes the page.
 */
package ir.norlavia.modules.invoice

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import ir.norlavia.R
import ir.norlavia.modules.CheckoutKit.app
import ir.norlavia.modules.CheckoutKit.await
import ir.norlavia.modules.CheckoutKit.cartSize
import ir.norlavia.modules.CheckoutKit.fillCart
import ir.norlavia.modules.CheckoutKit.line
import ir.norlavia.modules.CheckoutKit.start
import ir.norlavia.modules.CheckoutKit.toInvoice
import ir.norlavia.modules.CheckoutKit.waitFor
import ir.norlavia.modules.letTimePass
import ir.norlavia.modules.orderList.OrderListRepository
import ir.norlavia.server.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AyandehGatewayActivityTest {

    /**
     * Reads the message text of the most recent dialog; null while no dialog or text view exists.
     */
    private fun message() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.txtMessage)?.text?.toString()

    // J24: the Ayandeh gateway shows the QR code; the check fails while unpaid and succeeds once
    // the test has paid the order at the billing stand-in.
    @Test fun qrCodeThenCheckUnpaidAndPaid() {
        start()
        fillCart(line("5001", "1001", 1, 180000, 160000))
        val (activity, invoice) = toInvoice()
        val v = invoice.requireView()
        val gateways = v.findViewById<LinearLayout>(R.id.llPaymentOptions)
        // Two options must be shown; the one at index 1 is the gateway the next assertion expects.
        waitFor("gateways") { gateways.childCount == 2 }
        gateways.getChildAt(1).performClick()
        v.findViewById<View>(R.id.btn_submit).performClick()
        var next: Intent? = null
        // nextStartedActivity hands out each intent only once, so also keeps it in next.
        waitFor("Ayandeh page") { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        assertEquals(AyandehGatewayActivity::class.java.name, next!!.component!!.className)

        val gate = Robolectric.buildActivity(AyandehGatewayActivity::class.java, next).setup().get()
        waitFor("QR code") { gate.findViewById<ImageView>(R.id.imgQr).drawable != null }
        // The button for opening the Ayandeh app stays hidden.
        assertEquals(View.GONE, gate.findViewById<View>(R.id.btnOpenAyandehApp).visibility)
        gate.findViewById<View>(R.id.btnCheckPayment).performClick()
        waitFor("unpaid") { message() == "پرداخت هنوز انجام نشده است" }
        assertFalse(gate.isFinishing)
        // An unpaid check leaves the cart untouched.
        assertEquals(1, cartSize())

        // Takes the first order in the user's order list, converts its id to Int and adds it to
        // the server's paid set, so the next check finds it paid.
        ShopServer.paidOrders.add(await(OrderListRepository.getInstance(app).getOrderList())!!.first().order_id!!.toInt())
        gate.findViewById<View>(R.id.btnCheckPayment).performClick()
        waitFor("paid") { message()?.startsWith("خرید شما با موفقیت انجام شد. کد پیگیری: ") == true }
        // A successful check both empties the cart and finishes the page.
        waitFor("empty cart and closed") { cartSize() == 0 && gate.isFinishing }
    }

    // Opened without the gateway's result, the page closes and builds no QR code.
    @Test fun withoutAResultThePageCloses() {
        start()
        // Built without the checkout intent, so the page has no result to work from.
        val gate = Robolectric.buildActivity(AyandehGatewayActivity::class.java).setup().get()
        // Gives the activity time to notice the missing result before the assertion.
        letTimePass(700)
        assertTrue(gate.isFinishing)
    }
}
