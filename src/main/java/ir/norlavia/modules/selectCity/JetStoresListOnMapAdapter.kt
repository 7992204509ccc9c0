/*
 * Flat list of warehouses for the map screen. Each row shows the warehouse name and a select
 * button, and the button hands that warehouse to the registered OnClickListener. The list is
 * copied once in the constructor and has no setter, so showing other warehouses takes a new
 * adapter.
 */
package ir.norlavia.modules.selectCity

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.norlavia.R
import ir.norlavia.model.entities.Warehouse

class    JetStoresListOnMapAdapter(list: List<Warehouse>) : RecyclerView.Adapter<JetStoresListOnMapAdapter.CityViewHolder>() {

    private val itemsList:MutableList<Warehouse> = mutableListOf()
    init {
        itemsList.addAll(list)
    }
    private var onClickListener: OnClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
        return JetStoresListOnMapAdapter.CityViewHolder(View.inflate(parent.context,R.layout.jet_store_map_list_item,null))
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    /**
     * The listener is read when the button is tapped, not when the row is bound, so a listener set
     * after binding still gets clicks; taps with no listener are ignored.
     */
    override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
        val warehouse = itemsList[position]
        holder.txtTitle.text = warehouse.name
            holder.btnEnter.setOnClickListener {
                onClickListener?.onClick(warehouse)
            }
    }

    class CityViewHolder (itemView: View): RecyclerView.ViewHolder(itemView){

        val txtTitle : TextView = itemView.findViewById(R.id.txtStoreName)
        val btnEnter :Button = itemView.findViewById(R.id.btnSelectStore)

    }

    /**
     * Returns the adapter itself, so the listener can be set in the same expression that creates
     * it.
     */
    fun setOnClickListener(listener: OnClickListener?) = apply {
        this.onClickListener = listener
    }

    interface OnClickListener {
        fun onClick(warehouse: Warehouse)
    }
}
