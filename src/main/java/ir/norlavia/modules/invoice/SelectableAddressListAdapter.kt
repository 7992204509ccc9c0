/*
 * Shows Address entries in a RecyclerView as selectable cards, using a vertical or horizontal item
 * layout according to isVertical. Selection is kept on each Address's own selected flag rather
 * than in the adapter. Construction flags the first entry. A tap clears every flagged entry, flags
 * the tapped one, tells the listener and redraws the whole list. getSelectedAddress reads the
 * flags back, so a caller can ask for the current choice without having registered a listener.
 */
package ir.norlavia.modules.invoice

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.jalnonex.helpers.isNotNullAndEmpty
import ir.norlavia.R
import ir.norlavia.model.entities.Address

class SelectableAddressListAdapter(private val itemsList: List<Address> ,val isVertical : Boolean = false) :
        RecyclerView.Adapter<SelectableAddressListAdapter.AddressViewHolder>() {

    interface OnSelectAddress {
        fun onSelect(address: Address)
    }

    init {
        // Preselects the first entry so that a non-empty list has a selection before any tap. For
        // an empty list the index is never touched.
        if (itemsList.isNotNullAndEmpty())
            itemsList[0].selected = true
    }

    private var onSelectAddress: OnSelectAddress? = null

    class AddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle = itemView.findViewById<TextView>(R.id.txt_title)
        val txtAddress = itemView.findViewById<TextView>(R.id.txt_address)
        val txtPhone = itemView.findViewById<TextView>(R.id.txt_phone_number)
        val txtReceiverName = itemView.findViewById<TextView>(R.id.txt_receiver_name)
        val llBox = itemView.findViewById<LinearLayout>(R.id.llAddressLayout)
        val rlReceiverLayout = itemView.findViewById<RelativeLayout>(R.id.rlReceiverLayout)
    }

    /**
     * The item layout is chosen only by isVertical, since viewType is not used. Inflating with a
     * null parent means the root's layout params are not taken from the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        if (isVertical) {
            return AddressViewHolder(View.inflate(parent.context, R.layout.item_address_selectable_vertical, null))
        } else {
            return AddressViewHolder(View.inflate(parent.context, R.layout.item_address_selectable_horizontal, null))
        }
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        val address = itemsList[position]
        holder.txtTitle.text = address.title
        holder.txtAddress.text = address.address
        holder.txtPhone.text = address.mobile_number
        holder.txtReceiverName.text = address.receiver

        // Selected cards get the submit-colored borders and title colors with black body text.
        // Unselected cards turn every text gray.
        if (address.selected) {
            holder.llBox.setBackgroundResource(R.drawable.border_round_submit)
            holder.rlReceiverLayout.setBackgroundResource(R.drawable.border_top_submit)
            holder.txtTitle.setTextColor(holder.txtTitle.context.resources.getColor(R.color.colorSubmit))
            holder.txtReceiverName.setTextColor(holder.txtReceiverName.context.resources.getColor(R.color.colorSubmit))
            holder.txtAddress.setTextColor(holder.txtAddress.context.resources.getColor(R.color.black))
            holder.txtPhone.setTextColor(holder.txtPhone.context.resources.getColor(R.color.black))
        } else {
            holder.llBox.setBackgroundResource(R.drawable.border_round_gray)
            holder.rlReceiverLayout.setBackgroundResource(R.drawable.border_top_gray)
            holder.txtTitle.setTextColor(holder.txtTitle.context.resources.getColor(R.color.gray))
            holder.txtReceiverName.setTextColor(holder.txtReceiverName.context.resources.getColor(R.color.gray))
            holder.txtAddress.setTextColor(holder.txtAddress.context.resources.getColor(R.color.gray))
            holder.txtPhone.setTextColor(holder.txtPhone.context.resources.getColor(R.color.gray))
        }

        // The click reads the address captured at bind time. Clearing all flagged entries first
        // leaves the tapped one as the only flagged entry. The listener runs before the redraw,
        // and notifyDataSetChanged repaints both the old and the new card.
        holder.llBox.setOnClickListener {
            itemsList.filter { it.selected }.forEach {
                it.selected = false
            }
            address.selected = true
            onSelectAddress?.onSelect(address)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = itemsList.size


    /**
     * Returns the first flagged entry, or null when the list is empty or nothing is flagged.
     */
    fun getSelectedAddress(): Address? {
        return itemsList.firstOrNull {
            it.selected
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor. Passing null stops
     * notifications.
     */
    fun setOnSelectListener(listener: OnSelectAddress?): SelectableAddressListAdapter {
        onSelectAddress = listener
        return this
    }

}
