/*
 * Shows a list of Address entries as cards and passes the tapped Address to one optional listener.
 * onCreateViewHolder inflates the row layout, AddressViewHolder looks up its four views once per
 * row view, and onBindViewHolder fills them from the address at that position and sets the card's
 * click handler. setOnSelectListener stores the listener in a single field and returns the adapter
 * so the call can be chained. While the field is null, taps do nothing.
 */
package ir.norlavia.modules.address

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.Address

class SelectableAddressListAdapter(
    private val itemsList: List<Address>,
) : RecyclerView.Adapter<SelectableAddressListAdapter.AddressViewHolder>() {

    private var onSelectAddress: OnSelectAddress? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
        val view = View.inflate(parent.context, R.layout.selectable_address_layout, null)
        return AddressViewHolder(view)
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
        val address = itemsList[position]
        holder.txtTitle.text = Consts.getTitleStandard(address.title)
        holder.txtAddress.text = address.address
        // The phone line joins mobile_number and the formatted receiver name with " - ".
        holder.txtPhone.text = address.mobile_number + " - " + Consts.getNameStandard(address.receiver)
        holder.card.setOnClickListener {
            // The lambda captures this row's Address but reads the listener field only when the
            // card is clicked, so a listener set after binding still gets taps.
            onSelectAddress?.onSelect(address)
        }
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    class AddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val card: CardView = itemView.findViewById(R.id.card)
        val txtTitle: TextView = itemView.findViewById(R.id.txt_title)
        val txtAddress: TextView = itemView.findViewById(R.id.txt_address)
        val txtPhone: TextView = itemView.findViewById(R.id.txt_phone_number)
    }


    fun setOnSelectListener(listener: OnSelectAddress?): SelectableAddressListAdapter {
        onSelectAddress = listener
        return this
    }

    interface OnSelectAddress {
        fun onSelect(address: Address)
    }


}
