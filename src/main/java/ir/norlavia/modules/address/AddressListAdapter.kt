/*
 * Binds Address items to rows of item_address_editable, showing the title, the address, and the
 * phone number with the receiver name. Taps are forwarded through two optional callbacks:
 * OnActionAddress for the edit and delete icons, and OnSelectAddress for the row box. When no
 * listener is set, taps do nothing. isEditable only decides whether the edit and delete icons are
 * visible.
 */
package ir.norlavia.modules.address

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.Address

class AddressListAdapter constructor(
    private val itemsList: MutableList<Address>,
    private val isEditable: Boolean = true
) : RecyclerView.Adapter<AddressListAdapter.CartItemViewHolder>() {

    /**
     * Both listeners are set through setters that return the adapter, so the calls can be chained.
     */
    private var onActionAddress: OnActionAddress? = null
    private var onSelectAddress : OnSelectAddress ?= null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartItemViewHolder {
        val view = View.inflate(parent.context, R.layout.item_address_editable, null)
        return CartItemViewHolder(view)
    }

    /**
     * Listeners are reassigned on every bind, so a recycled holder reports the item now at its
     * position, not the one it showed before.
     */
    override fun onBindViewHolder(holder: CartItemViewHolder, position: Int) {
        val item =  itemsList[position]
        holder.txtTitle.text = Consts.getTitleStandard(item.title)
        holder.txtAddress.text = item.address
        // Joins the raw mobile number with the standardized receiver name, separated by " - ".
        holder.txtPhone.text = item.mobile_number + " - " + Consts.getNameStandard(item.receiver)
        // Both branches set visibility because a recycled holder keeps whatever visibility it had.
        if (isEditable){
            holder.btnDelete.visibility = View.VISIBLE
            holder.btnEdit.visibility = View.VISIBLE
        }
        else{
            holder.btnDelete.visibility = View.GONE
            holder.btnEdit.visibility = View.GONE
        }
        // Listeners are attached even when the icons are hidden; a GONE view receives no taps.
        holder.btnEdit.setOnClickListener {
            onActionAddress?.onEdit(item)
        }
        holder.btnDelete.setOnClickListener {
            onActionAddress?.onDelete(item)
        }
        holder.llAddressBox.setOnClickListener {
            onSelectAddress?.onSelect(item)
        }
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    fun setOnActionListener(onActionAddress: OnActionAddress?): AddressListAdapter {
        this.onActionAddress = onActionAddress
        return this
    }

    fun setOnSelectListener(onSelectAddress: OnSelectAddress?) : AddressListAdapter {
        this.onSelectAddress = onSelectAddress
        return this
    }

    /**
     * Removes every item whose id equals the given one, so duplicates go together and null ids
     * match each other. It then asks for a full rebind.
     */
    fun deleteItem (address : Address){
        itemsList.removeAll { it.id == address.id }
        notifyDataSetChanged()
    }


    /**
     * Looks up its child views once at creation, so binding does not search the hierarchy again.
     */
    class CartItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val llAddressBox : LinearLayout = itemView.findViewById(R.id.llAddressBox)
        val btnEdit: ImageView = itemView.findViewById(R.id.btn_edit)
        val btnDelete: ImageView = itemView.findViewById(R.id.btn_delete)
        val txtTitle: TextView = itemView.findViewById(R.id.txt_title)
        val txtAddress: TextView = itemView.findViewById(R.id.txt_address)
        val txtPhone: TextView = itemView.findViewById(R.id.txt_phone_number)
    }


    interface OnActionAddress {
        fun onEdit(address : Address)
        fun onDelete(address: Address)
    }

    interface OnSelectAddress {
        fun onSelect(address : Address)
    }
}
