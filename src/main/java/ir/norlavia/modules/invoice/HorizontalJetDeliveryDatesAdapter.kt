/*
 * Shows a horizontal list of delivery slots in which tapping a slot with spare capacity makes it
 * the single selection and redraws every row. A slot has room when its capacity is positive and
 * above its orders. Full slots show the no-service label and ignore taps. The choice is kept as a
 * slot id in selected, and getSelectedTimeId reads it back.
 */
package ir.norlavia.modules.invoice

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ir.jalnonex.helpers.then
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.DeliveryTime

class HorizontalJetDeliveryDatesAdapter(private val itemsList: List<DeliveryTime>) :
    RecyclerView.Adapter<HorizontalJetDeliveryDatesAdapter.DeliveryDateViewHolder>() {
    /**
     * Id of the chosen slot, shared by all rows; getSelectedTimeId reports it only if some item's
     * id equals it.
     */
    private var selected = ""

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DeliveryDateViewHolder {
        return DeliveryDateViewHolder(
            View.inflate(
                parent.context,
                R.layout.item_cart_date_time_option,
                null
            )
        )
    }

    override fun onBindViewHolder(holder: DeliveryDateViewHolder, position: Int) {
        val deliveryTime = itemsList[position]
        // With exactly one slot, binding it selects it if it has room.
        if (itemsList.size == 1 && deliveryTime.capacity > 0 && deliveryTime.capacity > deliveryTime.orders)
            selected = deliveryTime.id

        holder.txtDay.text = Consts.getFormattedDate(deliveryTime.date)

        holder.txtDayName.text = deliveryTime.day
        // Each "-" in the time range becomes " الی ", so "10-12" is shown as "ساعت 10 الی 12".
        holder.txtTime.text =
            "ساعت ${deliveryTime.time.replace("-", " الی ")}"
        if (deliveryTime.capacity > 0 && deliveryTime.capacity > deliveryTime.orders) {
            holder.txtNoService.visibility = View.INVISIBLE
        } else
            holder.txtNoService.visibility = View.VISIBLE
        // Icon and border are set on every bind by comparing this slot's id with selected, so a
        // recycled row never keeps another slot's checked look.
        holder.imgChecked.setImageResource(then(deliveryTime.id == selected, R.drawable.ic_checked_circle) ?: R.drawable.ic_uncheck_circle)
        holder.llRoot.setBackgroundResource(then(deliveryTime.id == selected, R.drawable.border_selected) ?: R.drawable.border_unselected)

        holder.llRoot.setOnClickListener {
            if (deliveryTime.capacity > 0 && deliveryTime.capacity > deliveryTime.orders) {
                selected = deliveryTime.id
                // Rebinding every row lets the previously chosen row lose its check, since only
                // one id is kept.
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int = itemsList.size

    class DeliveryDateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtNoService = itemView.findViewById(R.id.txt_no_service) as TextView
        val txtDay = itemView.findViewById(R.id.txt_day) as TextView
        val txtDayName = itemView.findViewById(R.id.txt_day_name) as TextView
        val txtTime = itemView.findViewById(R.id.txt_time) as TextView
        val imgChecked = itemView.findViewById(R.id.check_img) as ImageView
        val llRoot = itemView.findViewById(R.id.root_view) as LinearLayout
    }

    fun getSelectedTimeId(): String? {
        // Yields null when selected matches no item, as before any slot is chosen.
        return itemsList.find { it.id == selected }?.id
    }


}
