/*
 * Lists DeliveryTime slots as tappable labels whose look depends on four flags that setItems sets
 * together with the list. onBindViewHolder picks one of four looks: no service, highlighted, open
 * or full. Tapping a slot that has room records its id, redraws the list and then notifies the
 * listener. setItems replaces the contents of the list passed to the constructor in place, so that
 * list must be mutable and is changed by the adapter.
 */
package ir.norlavia.modules.invoice

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.jalnonex.helpers.getColorCompat
import ir.norlavia.R
import ir.norlavia.model.entities.DeliveryTime

class TimeOptionAdapter(private val itemsList: MutableList<DeliveryTime>) :
        RecyclerView.Adapter<TimeOptionAdapter.TimeViewHolder>() {

    interface OnSelectTime {
        fun onSelect(deliveryTime: DeliveryTime)
    }

    /**
     * Holds the id of the chosen slot and is compared against DeliveryTime.id on each bind.
     */
    private var selectedTime = ""
    private var isDaySelected = false
    private var hasCapacity = false
    private var hasNoService = false

    private var onSelectTime: OnSelectTime? = null

    class TimeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle = itemView.findViewById<TextView>(R.id.txt_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeViewHolder {

        return TimeViewHolder(View.inflate(parent.context, R.layout.item_cart_time_option, null))
    }

    override fun onBindViewHolder(holder: TimeViewHolder, position: Int) {
        val time = itemsList[position]
        val isSelected = time.id == selectedTime

        // When hasNoService is set, every slot is drawn gray with the no-service notice, whatever
        // its capacity or selection.
        if (!hasNoService) {
            // A highlight needs the id to match, both the day and capacity flags to be set, and
            // room in the slot. For example, capacity 5 with orders 5 fails the room test and
            // falls through to the full style.
            if (isSelected && isDaySelected && hasCapacity && (time.capacity > 0) && (time.capacity > time.orders)) {

                holder.txtTitle.setBackgroundResource(R.drawable.background_round_corner_16_submit_normal)
                holder.txtTitle.setTextColor(getColorCompat(holder.txtTitle.context, R.color.white))
                holder.txtTitle.text = time.time.replace("-", " الی ")
            } else {

                // A slot has room only when its capacity is positive and greater than orders. For
                // example, capacity 0 with orders 0 is shown as full.
                if ((time.capacity > 0) && (time.capacity > time.orders)) {
                    holder.txtTitle.setBackgroundResource(R.drawable.border_round_submit)
                    holder.txtTitle.setTextColor(getColorCompat(holder.txtTitle.context, R.color.black))
                    holder.txtTitle.text = time.time.replace("-", " الی ")
                } else {
                    holder.txtTitle.setBackgroundResource(R.drawable.border_round_gray)
                    holder.txtTitle.setTextColor(getColorCompat(holder.txtTitle.context, R.color.gray))
                    holder.txtTitle.text = "${time.time.replace("-", " الی ")}\n ظرفیت به اتمام رسید"
                }
            }
        }

        else {
            holder.txtTitle.setBackgroundResource(R.drawable.border_round_gray)
            holder.txtTitle.setTextColor(getColorCompat(holder.txtTitle.context, R.color.gray))
            holder.txtTitle.text = "${time.time.replace("-", " الی ")}\n در این موقعیت مکانی فعلا امکان سرویس دهی نداریم"
        }
        // selectedTime is set before notifyDataSetChanged, so the redraw already shows the new
        // choice when the listener runs.
        holder.txtTitle.setOnClickListener {
            if ((time.capacity > 0) && (time.capacity > time.orders)) {
                selectedTime = time.id
                notifyDataSetChanged()
                onSelectTime?.onSelect(time)
            }
        }
    }

    override fun getItemCount(): Int = itemsList.size

    /**
     * Replaces the list and all four flags in one step, then redraws. A highlight can show only
     * when isSelected and isCapable are both true.
     */
    fun setItems(list: List<DeliveryTime>, isCapable: Boolean, hasNoService: Boolean, isSelected: Boolean, timeId: String = "") {
        selectedTime = timeId
        isDaySelected = isSelected
        hasCapacity = isCapable
        this.hasNoService = hasNoService
        itemsList.clear()
        itemsList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns this for chaining. Passing null stops notifications.
     */
    fun setOnSelectTimeListener(listener: OnSelectTime?): TimeOptionAdapter {
        onSelectTime = listener
        return this
    }

}
