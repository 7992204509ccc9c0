/*
 * Shows brands as checkable rows and keeps each row's selection in the selected flag of the Brand
 * objects held in itemList. A tap on a row first reports the row to the optional listener, then
 * flips that brand's flag and redraws only that row. getSelectedBrands later builds the list of
 * chosen brand names from whatever list it is given.
 */
package ir.norlavia.modules.menu

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.norlavia.R
import ir.norlavia.model.entities.Brand

class BrandsAdapter : RecyclerView.Adapter<BrandsAdapter.CustomHolder>() {

    /**
     * getItems returns this same instance, so callers read and can change the adapter's data
     * directly.
     */
    val itemList: ArrayList<Brand> = ArrayList()
    var listener: AdapterListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {
        val view = View.inflate(parent.context, R.layout.item_brand, null)
        return CustomHolder(view)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val item = itemList[position]
        holder.title.text = item.brandName
        holder.selection.isChecked = item.selected

        // The listener runs before select, so it sees the item's selected flag as it was before
        // the tap.
        holder.frameClick.setOnClickListener {
            listener?.onItemClick(position, item)
            select(position)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    fun select(position: Int) {
        // Toggles rather than sets, so a second tap on the same row clears the selection again.
        itemList[position].selected=!itemList[position].selected
        notifyItemChanged(position)
    }

    fun addAll(list: List<Brand>) {
        itemList.clear()
        itemList.addAll(list)
        notifyItemRangeInserted(itemList.size - list.size, list.size)
    }

    fun updateList(list: List<Brand>) {
        itemList.clear()
        itemList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Reads the list passed in, not itemList, and keeps that list's order: for [A selected, B not,
     * C selected] it returns [A, C].
     */
    fun getSelectedBrands(list: List<Brand>): ArrayList<String> {
        val names = ArrayList<String>()
        list.forEach {
            if (it.selected)
                names.add(it.brandName)
        }
        return names
    }

    fun getItems(): ArrayList<Brand> {
        return itemList
    }

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.txtTitle)
        val selection: CheckBox = itemView.findViewById(R.id.selection)
        val frameClick: FrameLayout = itemView.findViewById(R.id.frameClick)
    }

    interface AdapterListener {
        /**
         * The empty default body lets implementers leave this method out.
         */
        fun onItemClick(position: Int, item: Brand) {}
    }
}
