/*
 * Lists Warehouse names as tappable rows and hands the tapped Warehouse to a registered listener.
 * The adapter keeps its own copy of the entries, filled at construction and replaced wholesale by
 * setList, and each bind wires that row's click to the listener.
 */
package ir.norlavia.modules.selectCity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import ir.norlavia.R
import ir.norlavia.model.entities.Warehouse

class ShopInCityAdapter(filteredList: List<Warehouse>) :
    RecyclerView.Adapter<ShopInCityAdapter.CityViewHolder>() {

    /**
     * Filled by copying, so later edits to the caller's list show up only after setList is called
     * with it.
     */
    private val itemsList = arrayListOf<Warehouse>()
    private var onClickListener: OnClickListener? = null
    var selectedId: Int = -1

    init {
        itemsList.addAll(filteredList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
        val view = View.inflate(parent.context, R.layout.not_fmcg_warehouse_item, null)
        return CityViewHolder(view)
    }

    override fun getItemCount() = itemsList.size

    override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
        itemsList[position].let { item ->
            holder.txtTitle.text = item.name
            // The listener is looked up at tap time, so one set after binding still applies; with
            // none set, taps do nothing.
            holder.itemView.setOnClickListener {
                onClickListener?.onClick(item)
            }
        }
    }

    fun setList(list: List<Warehouse>) {
        itemsList.clear()
        itemsList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    fun setOnClickListener(listener: OnClickListener?): ShopInCityAdapter {
        onClickListener = listener
        return this
    }

    interface OnClickListener {
        fun onClick(warehouse: Warehouse)
    }

    class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        val card: CardView = itemView.findViewById(R.id.card)
    }
}
