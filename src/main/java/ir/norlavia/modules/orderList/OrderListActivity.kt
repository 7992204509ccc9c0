/*
 * Shows the user's orders. On creation it shows a progress GIF and observes the list returned by
 * OrderViewModel.getOrderList(). When that list arrives, it hides the progress and either fills
 * the RecyclerView through OrderListAdapter or shows the empty-list layout. A tapped row hands its
 * order id back through the adapter callback, which opens a detail dialog carrying that id in its
 * arguments.
 */
package ir.norlavia.modules.orderList

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cunoraz.gifview.library.GifView

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import ir.norlavia.R
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.modules.orderList.orderdetail.OrderDetailDialogFragment

class OrderListActivity : FragmentActivity() {
    /**
     * Created on the first tap and reused after that; later taps only replace its arguments.
     */
    var orderDetailDialogFragment: OrderDetailDialogFragment? = null
    var adapter: OrderListAdapter = OrderListAdapter()
    /**
     * Lazy, so ViewModelProvider is queried only after the activity exists and returns the same
     * ViewModel across configuration changes.
     */
    private val orderViewModel by lazy {

        ViewModelProvider(this).get(OrderViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)
        // Must follow setContentView, because it looks up views in that layout.
        requestOrdersList()
    }

    private fun requestOrdersList() {


        findViewById<GifView>(R.id.prgs).visibility = View.VISIBLE
        // Runs on every emission, and each run resets the layout manager and adapter and registers
        // a new click callback in place of the last one.
        orderViewModel.getOrderList().observe(this, Observer {
            findViewById<GifView>(R.id.prgs).visibility = View.GONE
            // Both a null list and an empty list show the empty-list layout.
            if (it != null) {
                if (it.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.llEmptyList).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rcvListOrder).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rcvListOrder).layoutManager = LinearLayoutManager(this)
                    findViewById<RecyclerView>(R.id.rcvListOrder).adapter = adapter
                    adapter.updateData(it)
                    adapter.onOrderClicked { order_id ->
                        val bundle = Bundle().apply {
                            putString(BundleKeys.ORDER_ID, order_id)
                        }
                        orderDetailDialogFragment =
                            orderDetailDialogFragment ?: OrderDetailDialogFragment().newInstance(
                                bundle
                            )
                        orderDetailDialogFragment?.arguments = bundle
                        orderDetailDialogFragment?.show(supportFragmentManager, "orderList")
                    }
                } else {
                    findViewById<LinearLayout>(R.id.llEmptyList).visibility = View.VISIBLE
                }
            } else {
                findViewById<LinearLayout>(R.id.llEmptyList).visibility = View.VISIBLE
            }
        })
    }





    /**
     * The !! throws if the framework passes null; otherwise inflated views go through ViewPump.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }
}
