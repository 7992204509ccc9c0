/*
 * Drives the invoice screen's Bahar wallet payment end to end under Robolectric, against the
 * ShopServer fake and the Room cart. Each test resets with start(), fills the cart through
 * fillCart and line, and moves to the invoice fragment with toInvoice before touching its views.
 * Turning the Bahar switch on hides the gateway section and shows the SMS row. Sending the SMS
 * creates the order, and only after that can submit pay it. Results are read from toasts, dialogs,
 * the activity's next started intent and cartSize, with waitFor polling until asynchronous loads
 * land.
 */
package ir.norlavia.modules.invoice

import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import ir.norlavia.R
import ir.norlavia.modules.CheckoutKit.app
import ir.norlavia.modules.CheckoutKit.await
import ir.norlavia.modules.CheckoutKit.cartSize
import ir.norlavia.modules.CheckoutKit.fillCart
import ir.norlavia.modules.CheckoutKit.line
import ir.norlavia.modules.CheckoutKit.start
import ir.norlavia.modules.CheckoutKit.text
import ir.norlavia.modules.CheckoutKit.toInvoice
import ir.norlavia.modules.CheckoutKit.waitFor
import ir.norlavia.modules.letTimePass
import ir.norlavia.modules.orderList.OrderListActivity
import ir.norlavia.modules.orderList.OrderListRepository
import ir.norlavia.server.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BaharPaymentTest {

    // J23: the Bahar wallet asks for the SMS code of an order it has created; a refused payment
    // keeps the cart and opens nothing.
    @Test fun smsCodeIsNeededAndARefusedPaymentKeepsTheCart() {
        start()
        fillCart(line("5001", "1001", 1, 180000, 160000))
        val (activity, invoice) = toInvoice()
        val v = invoice.requireView()
        // Payable 36,000 fits the line's 160,000 shown at a tenth, 16,000, plus 20,000 shipping;
        // the switch is also waited on because it is enabled only once the Bahar balance has
        // loaded.
        waitFor("shipping and Bahar balance") {
            v.text(R.id.txt_payable) == "36,000 تومان" && v.findViewById<View>(R.id.switch_bahar).isEnabled
        }
        v.findViewById<SwitchCompat>(R.id.switch_bahar).isChecked = true
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.sendSmsLl).visibility)
        assertEquals(View.GONE, v.findViewById<View>(R.id.llPaymentWaySection).visibility)
        // The balance shown is what remains after the payable is drawn: 164,000 here and 81,000 in
        // the third test both fit one balance of 200,000 (200,000 − 36,000 and 200,000 − 119,000).
        assertEquals("164,000 تومان", v.text(R.id.txt_bahar_balance))

        // Submitting with the SMS field empty stops at a toast.
        v.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("لطفا کد اس ام اس شده برای شما را وارد نمایید", ShadowToast.getTextOfLatestToast())
        v.findViewById<EditText>(R.id.edtSmsCodeInput).setText("12345")
        // A code is typed but no SMS was sent, so no order exists yet; submit stops at a second
        // toast and starts no activity.
        v.findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("شماره سفارش خالی میباشد لطفا دوباره تلاش نمایید", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        v.findViewById<View>(R.id.btn_send_bahar_sms).performClick()
        waitFor("order and SMS") { ShadowToast.getTextOfLatestToast() == "کد تایید پرداخت پیامک شد" }
        assertFalse(v.findViewById<View>(R.id.btn_send_bahar_sms).isEnabled)
        v.findViewById<View>(R.id.btn_submit).performClick()
        // Unlike in the paid test, this order is never added to ShopServer.paidOrders, and the
        // dialog that follows must not be DialogSuccess; the activity, and the cart with it, stay.
        waitFor("refusal") { ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() !is DialogSuccess }
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
        assertEquals(1, cartSize())
    }

    // J23, paid: the code the SMS carried, sent as entered with its leading zero, pays the order, the
    // cart empties and the order list follows.
    @Test fun paidOrderShowsSuccessEmptiesTheCartAndOpensTheOrderList() {
        start()
        fillCart(line("5001", "1001", 2, 180000, 160000))
        val (activity, invoice) = toInvoice()
        val v = invoice.requireView()
        waitFor("Bahar balance") { v.findViewById<View>(R.id.switch_bahar).isEnabled }
        v.findViewById<SwitchCompat>(R.id.switch_bahar).isChecked = true
        // Primes the fake server so the next SMS carries a code with a leading zero; reading it
        // back through baharCode and typing it verbatim checks that the zero survives.
        ShopServer.nextBaharCode("01234")
        v.findViewById<View>(R.id.btn_send_bahar_sms).performClick()
        waitFor("order and SMS") { ShadowToast.getTextOfLatestToast() == "کد تایید پرداخت پیامک شد" }
        // Sending the SMS created the order, so its id is read from the first entry of the
        // repository's list and parsed to Int, the form paidOrders holds.
        val order = await(OrderListRepository.getInstance(app).getOrderList())!!.first().order_id!!.toInt()
        ShopServer.paidOrders.add(order)
        v.findViewById<EditText>(R.id.edtSmsCodeInput).setText(ShopServer.baharCode(order))
        v.findViewById<View>(R.id.btn_submit).performClick()
        waitFor("success") { ShadowDialog.getLatestDialog() is DialogSuccess }
        // The cart and finish checks below come only after this dismissal.
        ShadowDialog.getLatestDialog().dismiss()
        waitFor("empty cart and closed") { cartSize() == 0 && activity.isFinishing }
        assertEquals(OrderListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    // J23: with the Bahar wallet on, an accepted discount code and the new shipping price are
    // still drawn against the Bahar balance.
    @Test fun amountsRedrawnAfterACodeKeepTheBaharWallet() {
        start()
        fillCart(line("5006", "1006", 1, 1100000, 1100000))
        val (_, invoice) = toInvoice()
        val v = invoice.requireView()
        // 130,000 fits the line's 1,100,000 at a tenth, 110,000, plus 20,000 shipping.
        waitFor("shipping and Bahar balance") {
            v.text(R.id.txt_payable) == "130,000 تومان" && v.findViewById<View>(R.id.switch_bahar).isEnabled
        }
        v.findViewById<SwitchCompat>(R.id.switch_bahar).isChecked = true
        // With the switch on, the whole amount is drawn from the Bahar balance, so nothing is left
        // to pay.
        assertEquals("0 تومان", v.text(R.id.txt_payable))
        v.findViewById<EditText>(R.id.edtDiscountCodeInput).setText("OFF10")
        assertEquals("0 تومان", v.text(R.id.txt_payable))
        v.findViewById<View>(R.id.txtCheckCode).performClick()
        // 11,000 is a tenth of 110,000, the items without shipping; the Bahar draw becomes 130,000
        // − 11,000 = 119,000.
        waitFor("discount") { v.text(R.id.txtDiscountCodeAmount) == "11,000 تومان" }
        // Gives any redraw after the code time to run, so the asserts below catch one that drops
        // the wallet and shows the new amount as payable.
        letTimePass(500)
        assertEquals("0 تومان", v.text(R.id.txt_payable))
        assertEquals("81,000 تومان", v.text(R.id.txt_bahar_balance))
    }
}
