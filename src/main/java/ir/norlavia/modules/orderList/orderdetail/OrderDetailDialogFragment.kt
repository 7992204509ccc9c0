/*
 * Shows one order's detail as a full-screen dialog. The order id comes from the fragment
 * arguments, and the detail is fetched through OrderViewModel once the view exists. A single
 * observer then fills the item list, the receiver and delivery header, and the payment total. The
 * header comes from the first detail row and the total from the first payment row. onStart
 * stretches the dialog window to fill the screen.
 */
package ir.norlavia.modules.orderList.orderdetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.modules.orderList.OrderViewModel

class OrderDetailDialogFragment : DialogFragment() {
    private var orderID: String? = null
    /**
     * Lazy, so the ViewModel is looked up only on first use in onViewCreated, after the fragment
     * is attached.
     */
    private val orderViewModel: OrderViewModel by lazy {
        ViewModelProvider(this).get(
            OrderViewModel::class.java
        )
    }

    /**
     * Builds a separate fragment whose arguments are the given bundle. The receiver itself is not
     * changed, so callers need an instance to call it on.
     */
    fun newInstance(bundle: Bundle?): OrderDetailDialogFragment {
        val fragment = OrderDetailDialogFragment()

        fragment.arguments = bundle
        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // orderID stays null when the arguments or the ORDER_ID key are missing.
        if (arguments != null) {
            if (requireArguments().containsKey(BundleKeys.ORDER_ID)) {
                orderID = requireArguments().getString(BundleKeys.ORDER_ID)
            }
        }
        return inflater.inflate(R.layout.fragment_order_detail, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<View>(R.id.loading).visibility = View.VISIBLE
        // The loading view is hidden on whatever value arrives first, null included, since the
        // repository sets the value once per fetch.
        orderViewModel.getOrderDetail(orderID.toString()).observe(this, androidx.lifecycle.Observer {
            requireView().findViewById<View>(R.id.loading).visibility = View.GONE
            if (it != null) {
                if (it.order_detail != null) {
                    requireView().findViewById<RecyclerView>(R.id.rcvDetailOrder).layoutManager =
                        LinearLayoutManager(requireContext())
                    // The list is passed as is, so an empty order_detail gives an empty list and
                    // leaves the header texts unset.
                    val adapter = OrderDetailListAdapter(it.order_detail!!)
                    requireView().findViewById<RecyclerView>(R.id.rcvDetailOrder).adapter = adapter
                    // All header fields are read from row 0 only; the other rows affect just the
                    // item list.
                    if(it.order_detail!!.isNotEmpty()){
                        requireView().findViewById<AppCompatTextView>(R.id.txtReceiverMobileNo).text=
                            "تلفن: "+it.order_detail!!.get(0).mobile
                        requireView().findViewById<AppCompatTextView>(R.id.txtAddress).text=
                            "آدرس: "+it.order_detail!!.get(0).address
                        requireView().findViewById<AppCompatTextView>(R.id.txtReceiverName).text=
                            "گیرنده سفارش: "+Consts.getNameStandard(it.order_detail!!.get(0).first_name,it.order_detail!!.get(0).last_name)
                        requireView().findViewById<AppCompatTextView>(R.id.txtTrackingCode).text=
                            "کد پیگیری: "+it.order_detail!!.get(0).tracking_code
                        // Date and time are formatted separately by Consts, and the time is taken
                        // from the row's description field.
                        requireView().findViewById<AppCompatTextView>(R.id.txtDeliveryTime).text=
                            "تاریخ تحویل: "+Consts.getFormattedDate(it.order_detail!!.get(0).date)+"     "+
                                    "ساعت "+ Consts.getFormattedTime(it.order_detail!!.get(0).description)
                        // For a row with status cron_cancelled, the delivery line is made
                        // INVISIBLE rather than GONE, so its space in the layout stays.
                        if(it.order_detail!!.get(0).status.toString()=="cron_cancelled"){
                            requireView().findViewById<AppCompatTextView>(R.id.txtDeliveryTime).visibility=View.INVISIBLE
                        }
                    }
                }
            }

            // Also reached when it is null; with no payment row the total is hidden.
            if (it?.payment != null && it.payment!!.isNotEmpty()) {

                // Only the first payment row decides the label. Status successful gives the paid
                // label on the accent background; any other status gives the order-total label on
                // the red one. Prices are whole-number strings divided by 10 with integer
                // division, so 125005 becomes 12500 before Consts.formatter formats it.
                if (it.payment!!.isNotEmpty() && it.payment!!.get(0).status.equals("successful")) {
                    requireView().findViewById<AppCompatTextView>(R.id.txtTotalPaid).text =
                        "پرداخت شده: " + Consts.formatter.format(it.payment!!.get(0).order_payable_price.toInt() / 10) + " تومان"
                    requireView().findViewById<AppCompatTextView>(R.id.txtTotalPaid).setBackgroundResource(R.drawable.background_offer_accent)
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.txtTotalPaid).text =
                        "جمع سفارش: " + Consts.formatter.format(it.payment!!.get(0).order_payable_price.toInt() / 10).toString() + " تومان"
                    requireView().findViewById<AppCompatTextView>(R.id.txtTotalPaid).setBackgroundResource(R.drawable.background_offer_red)
                }
            }else{
                requireView().findViewById<AppCompatTextView>(R.id.txtTotalPaid).visibility=View.GONE
            }
        })

        requireView().findViewById<AppCompatImageButton>(R.id.backPress)
            .setOnClickListener { dismiss() }
    }

    /**
     * Runs after the dialog is created, so its window exists and can take the background and a
     * MATCH_PARENT size in both directions to fill the screen.
     */
    override fun onStart() {
        super.onStart()

        val dialog = dialog
        dialog?.window?.setBackgroundDrawableResource(R.drawable.bgx_fullscreen_dialog_backgrand)
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )


    }
}
