/*
 * Exercises the invoice detail fragment reached through toInvoice: totals and shipping, discount
 * code checks, payment by gateway or by wallet, and a double tap on submit. Each test starts the
 * fake store and fills the Room cart. It then polls with waitFor until shipping, gateways or the
 * next started activity show up. The gateway path is expected to open a view intent and keep the
 * cart, while the wallet path opens the order list and empties the cart.
 */
package ir.norlavia.modules.invoice

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import ir.norlavia.R
import ir.norlavia.modules.CheckoutKit.cartSize
import ir.norlavia.modules.CheckoutKit.app
import ir.norlavia.modules.CheckoutKit.await
import ir.norlavia.modules.CheckoutKit.fillCart
import ir.norlavia.modules.CheckoutKit.line
import ir.norlavia.modules.CheckoutKit.start
import ir.norlavia.modules.CheckoutKit.text
import ir.norlavia.modules.CheckoutKit.toInvoice
import ir.norlavia.modules.CheckoutKit.waitFor
import ir.norlavia.modules.orderList.OrderListActivity
import ir.norlavia.modules.orderList.OrderListRepository
import ir.norlavia.modules.letTimePass
import ir.norlavia.modules.touchUp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InvoiceDetailFragmentTest {

    // J22: totals, shipping, a refused and an accepted code, then the gateway's payment page.
    @Test fun totalsCodeAndGatewayOpenThePaymentPage() {
        start()
        fillCart(line("5001", "1001", 2, 180000, 160000), line("5006", "1006", 1, 1100000, 1100000))
        val (activity, invoice) = toInvoice()
        val v = invoice.requireView()
        waitFor("shipping") { v.text(R.id.txt_shipping_price) == "20,000 تومان" }
        // Line prices show at a tenth: 2 × 180,000 + 1,100,000 = 1,460,000 gives 146,000, the cart
        // discount 2 × (180,000 − 160,000) = 40,000 gives 4,000, and payable is 146,000 − 4,000 +
        // 20,000 = 162,000.
        assertEquals("146,000 تومان", v.text(R.id.txt_total))
        assertEquals("4,000 تومان", v.text(R.id.txt_cart_discount))
        assertEquals("162,000 تومان", v.text(R.id.txt_payable))

        val code = v.findViewById<EditText>(R.id.edtDiscountCodeInput)
        code.setText("OLD")
        v.findViewById<View>(R.id.txtCheckCode).performClick()
        // A refused code raises a toast and leaves payable as it was.
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "مهلت استفاده از این کد تخفیف تمام شده است" }
        assertEquals("162,000 تومان", v.text(R.id.txt_payable))
        code.setText("OFF10")
        v.findViewById<View>(R.id.txtCheckCode).performClick()
        waitFor("discount") { v.text(R.id.txt_payable) == "147,800 تومان" }
        // 14,200 is a tenth of 142,000, the items after the cart discount with shipping excluded,
        // and 162,000 − 14,200 = 147,800.
        assertEquals("14,200 تومان", v.text(R.id.txtDiscountCodeAmount))

        v.findViewById<View>(R.id.btn_submit).performClick()
        // Submitting before a gateway is chosen stops at a toast.
        assertEquals("لطفا یک روش پرداخت را در انتهای صفحه انتخاب کنید.", ShadowToast.getTextOfLatestToast())
        val gateways = v.findViewById<LinearLayout>(R.id.llPaymentOptions)
        waitFor("gateways") { gateways.childCount == 2 }
        gateways.getChildAt(0).performClick()
        v.findViewById<View>(R.id.btn_submit).performClick()
        var page: Intent? = null
        waitFor("payment page") { shadowOf(activity).nextStartedActivity?.also { page = it } != null }
        assertEquals(Intent.ACTION_VIEW, page!!.action)
        // The gateway is opened as an ACTION_VIEW intent on a payment URL, and the cart keeps both
        // lines.
        assertTrue(page!!.dataString!!.contains("/pay/order/"))
        assertEquals(2, cartSize())
    }

    // J22: a wallet that covers the whole amount places the order without a gateway.
    @Test fun walletCoveringAllPlacesTheOrderAndEmptiesTheCart() {
        start()
        fillCart(line("5001", "1001", 1, 180000, 160000))
        val (activity, invoice) = toInvoice()
        val v = invoice.requireView()
        waitFor("shipping") { v.text(R.id.txt_payable) == "36,000 تومان" }
        v.findViewById<SwitchCompat>(R.id.switch_wallet).isChecked = true
        // The wallet covers the whole 36,000, so payable drops to 0 and the gateway section is
        // hidden.
        assertEquals("0 تومان", v.text(R.id.txt_payable))
        assertEquals(View.GONE, v.findViewById<View>(R.id.llPaymentWaySection).visibility)
        v.findViewById<View>(R.id.btn_submit).performClick()
        var next: Intent? = null
        waitFor("order list") { shadowOf(activity).nextStartedActivity?.also { next = it } != null }
        assertEquals(OrderListActivity::class.java.name, next!!.component!!.className)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("سفارش شما با کد پیگیری"))
        waitFor("empty cart") { cartSize() == 0 }
    }

    // J22: a second tap while the order is being sent places no second order.
    @Test fun aSecondTapWhileSendingPlacesOneOrder() {
        start()
        fillCart(line("5001", "1001", 1, 180000, 160000))
        // Counts existing orders first, taking a null list as zero.
        val before = await(OrderListRepository.getInstance(app).getOrderList())?.size ?: 0
        val (activity, invoice) = toInvoice()
        val v = invoice.requireView()
        val gateways = v.findViewById<LinearLayout>(R.id.llPaymentOptions)
        waitFor("gateways") { gateways.childCount == 2 }
        gateways.getChildAt(0).performClick()
        v.findViewById<View>(R.id.btn_submit).performClick()
        // A second tap goes through touchUp right after the first click, while the order request
        // is still pending.
        touchUp(v.findViewById(R.id.btn_submit))
        waitFor("payment page") { shadowOf(activity).nextStartedActivity != null }
        // Waits past the first order so that a second request, had one been sent, would be
        // counted.
        letTimePass(1000)
        assertEquals(before + 1, await(OrderListRepository.getInstance(app).getOrderList())!!.size)
    }
}
