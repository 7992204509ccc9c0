/*
 * Shows suggested neighbourhoods, each with optional neighbourhood, region and address lines, and
 * reports taps to an AdapterListener. The list starts empty and is filled only through updateList,
 * which replaces every entry and rebinds all rows. Each bind hides any text line whose value fails
 * isNotNullAndEmpty and gives the row's frame a click handler that carries the position and item.
 */
package ir.norlavia.modules.selectCity

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ir.norlavia.R
import ir.norlavia.helpers.isNotNullAndEmpty
import ir.norlavia.model.entities.SuggestNeighbourhood

class SuggestNeighbourhoodAdapter : RecyclerView.Adapter<SuggestNeighbourhoodAdapter.CustomHolder>() {

    private val itemList = arrayListOf<SuggestNeighbourhood>()
    /**
     * Read at tap time; while it is null, taps are ignored.
     */
    var listener: AdapterListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {
        val view = View.inflate(parent.context, R.layout.item_suggest_neighbourhood, null)
        return CustomHolder(view)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        itemList[position].let { item ->
            if (item.neighborhood.isNotNullAndEmpty()) {
                holder.neighbourhood.text = item.neighborhood
                holder.neighbourhood.visibility = View.VISIBLE
            } else {
                holder.neighbourhood.visibility = View.GONE
            }

            if (item.region.isNotNullAndEmpty()) {
                holder.region.text = item.region
                holder.region.visibility = View.VISIBLE
            } else {
                holder.region.visibility = View.GONE
            }

            if (item.address.isNotNullAndEmpty()) {
                holder.address.text = item.address
                holder.address.visibility = View.VISIBLE
            } else {
                holder.address.visibility = View.GONE
            }

            // The position is captured at bind time; it stays in step with the list because
            // updateList, the only way the list changes, rebinds every row.
            holder.frameClick.setOnClickListener {
                listener?.onItemClick(position, item)
            }
        }
    }

    override fun getItemCount() = itemList.size

    fun updateList(list: List<SuggestNeighbourhood>) {
        itemList.clear()
        itemList.addAll(list)
        notifyDataSetChanged()
    }

    interface AdapterListener {
        fun onItemClick(position: Int, item: SuggestNeighbourhood)
    }

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val neighbourhood: TextView = itemView.findViewById(R.id.txtNeighbourhood)
        val region: TextView = itemView.findViewById(R.id.txtRegion)
        val address: TextView = itemView.findViewById(R.id.txtAddress)
        val frameClick: LinearLayout = itemView.findViewById(R.id.frameClick)
    }
}
