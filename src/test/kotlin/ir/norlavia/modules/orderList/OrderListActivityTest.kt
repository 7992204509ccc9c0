/*
 * Follows an order from checkout into the order list. The invoice places an order through the
 * first gateway, and OrderListActivity is then built fresh to show it. The openDetail helper opens
 * the first row's detail dialog, tagged orderList, once its item list has one row. Marking the
 * order paid in ShopServer and rebuilding the activity checks that the status and the paid total
 * change while the tracking code stays.
 */
package ir.norlavia.modules.orderList

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import ir.norlavia.R
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.modules.CheckoutKit.fillCart
import ir.norlavia.modules.CheckoutKit.item
import ir.norlavia.modules.CheckoutKit.line
import ir.norlavia.modules.CheckoutKit.start
import ir.norlavia.modules.CheckoutKit.text
import ir.norlavia.modules.CheckoutKit.toInvoice
import ir.norlavia.modules.CheckoutKit.waitFor
import ir.norlavia.modules.orderList.orderdetail.OrderDetailDialogFragment
import ir.norlavia.modules.productDetail.ProductActivity
import ir.norlavia.server.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrderListActivityTest {

    /**
     * Waits for the orders, taps the first row, waits until the detail dialog's item list has
     * exactly one row, and returns the dialog's view.
     */
    private fun openDetail(list: OrderListActivity): View {
        val rows = list.findViewById<RecyclerView>(R.id.rcvListOrder)
        waitFor("orders") { (rows.adapter?.itemCount ?: 0) > 0 }
        rows.item(0).performClick()
        waitFor("detail") {
            (list.supportFragmentManager.findFragmentByTag("orderList") as OrderDetailDialogFragment?)?.view
                ?.findViewById<RecyclerView>(R.id.rcvDetailOrder)?.adapter?.itemCount == 1
        }
        return list.supportFragmentManager.findFragmentByTag("orderList")!!.requireView()
    }

    // J27: an order made through checkout is listed, its detail shows the items, receiver and total,
    // and it shows as paid once the test has paid it.
    @Test fun orderFromCheckoutIsListedWithItsDetail() {
        start()
        fillCart(line("5001", "1001", 1, 180000, 160000))
        val (activity, invoice) = toInvoice()
        val gateways = invoice.requireView().findViewById<LinearLayout>(R.id.llPaymentOptions)
        waitFor("gateways") { gateways.childCount == 2 }
        gateways.getChildAt(0).performClick()
        invoice.requireView().findViewById<View>(R.id.btn_submit).performClick()
        // The payment page has started, so the order exists on the server but is not paid.
        waitFor("payment page") { shadowOf(activity).nextStartedActivity != null }

        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        // The fresh activity shows the order just placed at row 0 without any wait.
        val row = list.findViewById<RecyclerView>(R.id.rcvListOrder).item(0)
        assertEquals("رزرو", row.text(R.id.txtStatue))
        assertEquals("پرداخت آنلاین", row.text(R.id.txtPaymentType))
        // The row price holds the invoice's payable of 36,000.
        assertTrue(row.text(R.id.txtPrice).contains("36,000"))
        val detail = openDetail(list)
        assertEquals("جمع سفارش: 36,000 تومان", detail.text(R.id.txtTotalPaid))
        assertTrue(detail.text(R.id.txtReceiverName).contains("علی رضایی"))
        assertTrue(detail.text(R.id.txtAddress).startsWith("آدرس: تهران، تجریش"))
        // Tapping the order's item opens ProductActivity for product 1001.
        detail.findViewById<RecyclerView>(R.id.rcvDetailOrder).item(0).performClick()
        val product = shadowOf(list).nextStartedActivity
        assertEquals(ProductActivity::class.java.name, product.component!!.className)
        assertEquals("1001", product.getStringExtra(BundleKeys.PRODUCT_ID))
        // The back control closes only the dialog; the list activity stays open.
        detail.findViewById<View>(R.id.backPress).performClick()
        waitFor("dialog closed") { list.supportFragmentManager.findFragmentByTag("orderList") == null }
        assertFalse(list.isFinishing)

        // Read before paying so the paid detail can be compared against it.
        val tracking = detail.text(R.id.txtTrackingCode)
        // The order id from the repository goes into paidOrders, so the next list load reports the
        // order as paid.
        ShopServer.paidOrders.add(ir.norlavia.modules.CheckoutKit.await(OrderListRepository.getInstance(list.application).getOrderList())!!.first().order_id!!.toInt())
        val again = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        assertEquals("موفق", again.findViewById<RecyclerView>(R.id.rcvListOrder).item(0).text(R.id.txtStatue))
        val paid = openDetail(again)
        assertEquals("پرداخت شده: 36,000 تومان", paid.text(R.id.txtTotalPaid))
        assertEquals(tracking, paid.text(R.id.txtTrackingCode))
    }
}
