/*
 * Binds OrderBrief items to order cards, turning the status and payment_type codes into fixed
 * labels, colors and a price line. The activity replaces the whole list through updateData and
 * sets the tap callback through onOrderClicked. Each bound card forwards its order_id as a string
 * to that callback.
 */
package ir.norlavia.modules.orderList

import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.helpers.getDate
import ir.norlavia.model.entities.OrderBrief

class OrderListAdapter(
    private var itemsList: List<OrderBrief>? = null,
    var itemOnClick: ((orderId: String) -> Unit)? = null
) : RecyclerView.Adapter<OrderListAdapter.OrderViewHolder>() {

    /**
     * Replaces any earlier callback, and calling it with no argument clears the callback so taps
     * do nothing.
     */
    fun onOrderClicked(onclick: ((orderId: String) -> Unit)? = null) {
        this.itemOnClick = onclick
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : OrderViewHolder {
        val view =
            (View.inflate(parent.context, R.layout.item_list_order, null))
        return OrderViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderViewHolder, position: Int) {
        // This is provisional text, because one of the branches at 140–149 always overwrites it.
        holder.status.text = itemsList?.get(position)?.status.toString()
        // payment_type is compared as a string, so null becomes "null". Any other value clears
        // paymentType and price, which a recycled row may still hold.
        if (itemsList?.get(position)?.payment_type.toString() == "cash_on_home") {
            holder.paymentType.text = "پرداخت در محل"
            // payable_price is converted to Long, with null becoming 0, then divided by 10 in
            // integer division before formatting, so 125005 becomes 12500.
            holder.price.text =
                " مبلغ قابل پرداخت :${Consts.formatter.format(
                    (itemsList?.get(position)?.payable_price?.toLong() ?: 0L) / 10
                )}تومان"
        } else if (itemsList?.get(position)?.payment_type.toString() == "online") {
            holder.paymentType.text = "پرداخت آنلاین"
            // An online order whose status is cron_cancelled shows a total label instead of the
            // paid label.
            if (itemsList?.get(position)?.status.toString() == "cron_cancelled") {
                holder.price.text =
                    "جمع خرید: ${Consts.formatter.format(
                        (itemsList?.get(position)?.payable_price?.toLong() ?: 0L) / 10
                    )} تومان"
            } else {
                holder.price.text =
                    "پرداخت شده ${Consts.formatter.format(
                        (itemsList?.get(position)?.payable_price?.toLong() ?: 0L) / 10
                    )} تومان"
            }

        } else {
            holder.paymentType.text = ""
            holder.price.text = ""
        }
        // A null created_at is passed to getDate as 0.
        holder.txtDate.text = "تاریخ سفارش: ${getDate(
            itemsList?.get(position)?.created_at?.toLong() ?: 0L
        )}"
        // Any status other than successful or cron_cancelled, including null read as "null", falls
        // through to the blue third label.
        if (itemsList?.get(position)?.status.toString() == "successful") {
            holder.status.setTextColor(holder.itemView.context.resources.getColor(R.color.colorAccent))
            holder.status.text = "موفق"

        } else if (itemsList?.get(position)?.status.toString() == "cron_cancelled") {
            holder.status.setTextColor(holder.itemView.context.resources.getColor(R.color.errorColor))
            holder.status.text = "ناموفق"
        } else {
            holder.status.setTextColor(holder.itemView.context.resources.getColor(R.color.app_blue))
            holder.status.text = "رزرو"
        }
        // The listener is set again on every bind so a recycled card never keeps an earlier row's
        // action, and a null order_id reaches the callback as "null".
        holder.orderItem.setOnClickListener {
            itemOnClick?.invoke(itemsList?.get(position)?.order_id.toString())
        }

    }

    override fun getItemCount(): Int {

        // An unset list counts as zero rows, so nothing binds before updateData.
        return itemsList?.size ?: 0
    }

    /**
     * Stores the given list reference and redraws every row, since no per-item change is reported.
     */
    fun updateData(data: List<OrderBrief>) {
        this.itemsList = data
        this.notifyDataSetChanged()
    }

    /**
     * Looks up the five views once per holder, so binding does not search the view tree again.
     */
    class OrderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var price: AppCompatTextView = itemView.findViewById(R.id.txtPrice)
        var status: AppCompatTextView = itemView.findViewById(R.id.txtStatue)
        var orderItem: CardView = itemView.findViewById(R.id.cvOrder)
        var paymentType: AppCompatTextView = itemView.findViewById(R.id.txtPaymentType)
        var txtDate: AppCompatTextView = itemView.findViewById(R.id.txtDate)
    }
}
