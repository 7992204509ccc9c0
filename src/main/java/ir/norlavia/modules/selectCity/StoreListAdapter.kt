/*
 * Lists Warehouse names as tappable rows and routes each tap to one of two listener callbacks
 * depending on the warehouse's city. Entries are copied in at construction and replaced wholesale
 * by setList, and each bind attaches a handler that picks the callback only when the row is
 * tapped.
 */
package ir.norlavia.modules.selectCity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import ir.norlavia.R
import ir.norlavia.model.entities.Warehouse

class StoreListAdapter(filteredList: List<Warehouse>) :
    RecyclerView.Adapter<StoreListAdapter.CityViewHolder>() {

    private val itemsList = arrayListOf<Warehouse>()
    private var onClickListener: OnClickListener? = null

    init {
        itemsList.addAll(filteredList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
        val view = View.inflate(parent.context, R.layout.item_city_row_simple, null)
        return CityViewHolder(view)
    }

    override fun getItemCount() = itemsList.size

    override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
        itemsList[position].let { item ->
            holder.txtTitle.text = item.name
            holder.itemView.setOnClickListener {
                // This is an exact, case-sensitive match: only a cityName equal to "tehran" goes
                // to onClickScheduled, and any other value, such as "Tehran" with a capital, goes
                // to onClickJet.
                if (item.cityName != "tehran") {
                    onClickListener?.onClickJet(item)
                } else {
                    onClickListener?.onClickScheduled(item)
                }
            }
        }
    }

    fun setList(list: List<Warehouse>) {
        itemsList.clear()
        itemsList.addAll(list)
        // Rebinds every row so that each click handler captures the new Warehouse at its position.
        notifyDataSetChanged()
    }
    
    /**
     * Returns this for chaining; passing null makes taps do nothing.
     */
    fun setOnClickListener(listener: OnClickListener?): StoreListAdapter {
        onClickListener = listener
        return this
    }
    
    interface OnClickListener {
        fun onClickJet(warehouse: Warehouse)
        fun onClickScheduled(warehouse: Warehouse)
    }
    
    class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        val txtJetMessage: TextView = itemView.findViewById(R.id.txtJetMessage)
        val card: CardView = itemView.findViewById(R.id.card)
    }
}
