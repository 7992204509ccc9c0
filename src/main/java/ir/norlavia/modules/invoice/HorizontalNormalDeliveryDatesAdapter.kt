/*
 * Shows one column per day, with that day's slots in a nested list driven by a TimeOptionAdapter
 * that each row's holder owns. Selection lives in two fields shared by all rows: selectedDay holds
 * the id of the chosen day's first slot, and selectedTime holds the chosen slot. Tapping a day box
 * selects the day and clears the slot, while picking a slot through the nested adapter sets both.
 * Either happens only when that day has a slot with spare capacity, and then every row is rebound.
 * getSelectedTimeId reports only the slot, so choosing a day alone yields null.
 */
package ir.norlavia.modules.invoice

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.DeliveryTime

class HorizontalNormalDeliveryDatesAdapter(private val itemsList: List<List<DeliveryTime>>) :
    RecyclerView.Adapter<HorizontalNormalDeliveryDatesAdapter.DeliveryDateViewHolder>()  {
    /**
     * Chosen slot, or null when only a day has been picked or nothing yet.
     */
    internal var selectedTime: DeliveryTime? = null
    /**
     * Id of the first slot of the chosen day; rows compare their own first slot's id against it.
     */
    internal var selectedDay = ""

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): DeliveryDateViewHolder {
        return DeliveryDateViewHolder(
            View.inflate(
                parent.context,
                R.layout.item_normal_delivery_layout,
                null
            )
        )
    }

    override fun onBindViewHolder(holder: DeliveryDateViewHolder, position: Int) {
        // An empty day is drawn blank and unselected, with no slots and no tap, so a recycled row
        // keeps nothing of an earlier day.
        if (itemsList[position].isNotEmpty()) {
            // The first slot stands for the whole day: its id, date and day name identify the
            // column.
            val item = itemsList[position][0]
            // True if any slot has positive capacity above its orders; capacity 5 with 5 orders
            // fails, while capacity 5 with 3 orders passes.
            val hasCapacity = itemsList[position].any {
                it.capacity > 0 && it.capacity > it.orders
            }
            // True only when every slot of this non-empty day has capacity -100 and zero orders.
            val hasNoService = itemsList[position].all {
                it.capacity == -100 && it.orders == 0
            }
            holder.txtDate.text = Consts.getFormattedDate(item.date)
            holder.txtDayName.text = item.day
            // The highlighted style depends only on the day matching selectedDay, not on whether a
            // slot is chosen.
            if (item.id==selectedDay) {
                holder.llBox.setBackgroundResource(R.drawable.border_round_submit)
                holder.rlDateLayout.setBackgroundResource(R.drawable.border_bottom_submit)
                holder.txtDate.setTextColor(
                    holder.txtDate.context.resources.getColor(R.color.black)
                )
                holder.txtDayName.setTextColor(
                    holder.txtDate.context.resources.getColor(R.color.colorSubmit)
                )
            } else {
                holder.llBox.setBackgroundResource(R.drawable.border_round_gray)
                holder.rlDateLayout.setBackgroundResource(R.drawable.border_bottom_gray)
                holder.txtDate.setTextColor(
                    holder.txtDate.context.resources.getColor(R.color.gray)
                )
                holder.txtDayName.setTextColor(
                    holder.txtDate.context.resources.getColor(R.color.gray)
                )
            }


            holder.rclTimes.layoutManager = LinearLayoutManager(holder.rclTimes.context)
            // The nested adapter gets the day's slots, its two flags, whether this day is
            // selected, and the chosen slot's id or an empty string when none is chosen.
            holder.adapter.setItems(
                itemsList[position],
                hasCapacity,
                hasNoService,
                item.id==selectedDay,
                selectedTime?.id ?:""
            )
            // The listener is replaced on each bind so it captures this position's item and
            // hasCapacity.
            holder.adapter.setOnSelectTimeListener(object :TimeOptionAdapter.OnSelectTime {
                override fun onSelect(deliveryTime: DeliveryTime) {
                    if(hasCapacity) {
                        selectedTime = deliveryTime
                        selectedDay = item.id
                        notifyDataSetChanged()
                    }
                }
            })
            holder.rclTimes.adapter = holder.adapter
            // A day tap resets selectedTime, so a slot from another day can never stay chosen
            // alongside this day.
            holder.llBox.setOnClickListener {
                if(hasCapacity) {
                    this.selectedTime = null
                    this.selectedDay = item.id
                    notifyDataSetChanged()
                }
            }
        } else {
            holder.txtDate.text = ""
            holder.txtDayName.text = ""
            holder.llBox.setBackgroundResource(R.drawable.border_round_gray)
            holder.rlDateLayout.setBackgroundResource(R.drawable.border_bottom_gray)
            holder.adapter.setItems(emptyList(), false, false, false)
            holder.llBox.setOnClickListener(null)
        }
    }

    override fun getItemCount(): Int = itemsList.size

    /**
     * Views are looked up once per holder, and its TimeOptionAdapter is created once and refilled
     * on every bind.
     */
    class DeliveryDateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtDayName = itemView.findViewById(R.id.txtDayName) as TextView
        val txtDate = itemView.findViewById(R.id.txtDate) as TextView
        val rclTimes: RecyclerView = itemView.findViewById(R.id.time_list)
        val llBox = itemView.findViewById(R.id.llBox) as LinearLayout
        val rlDateLayout = itemView.findViewById(R.id.rlDateLayout) as RelativeLayout
        val adapter: TimeOptionAdapter = TimeOptionAdapter(mutableListOf())
    }

    /**
     * Null until a slot is picked, and null again after a day box tap clears it.
     */
    fun getSelectedTimeId(): String? {
        return selectedTime?.id
    }
}
