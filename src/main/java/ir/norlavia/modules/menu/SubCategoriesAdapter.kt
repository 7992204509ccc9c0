/*
 * Lists sub-categories as selectable titles and keeps one row marked as selected. A row tap first
 * notifies the listener with the position and item. select then moves the selected flag from the
 * old row to the new one and redraws both rows, and onBindViewHolder copies each item's selected
 * flag onto its title.
 */
package ir.norlavia.modules.menu

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.norlavia.R
import ir.norlavia.model.entities.SubCategory

class SubCategoriesAdapter : RecyclerView.Adapter<SubCategoriesAdapter.CustomHolder>() {

    val itemList: ArrayList<SubCategory> = arrayListOf()

    /**
     * Starts at 0, so the first select of a different row clears item 0's flag, and select needs
     * this index to stay valid for itemList.
     */
    var prevSelectedPosition = 0

    var listener: AdapterListener? = null

    interface AdapterListener {
        /**
         * Has an empty default body, so implementers may leave it out.
         */
        fun onItemClick(position: Int, item: SubCategory) {}
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomHolder {
        val view = View.inflate(parent.context, R.layout.item_sub_category, null)
        return CustomHolder(view)
    }

    override fun onBindViewHolder(holder: CustomHolder, position: Int) {
        val category = itemList[position]

        holder.title.text = category.categoryName
        holder.title.isSelected = category.selected

        holder.frameClick.setOnClickListener {
            listener?.onItemClick(position, category)
            select(position)
        }
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    fun select(position: Int) {
        val previous = prevSelectedPosition
        if (position == previous)
            return
        prevSelectedPosition = position

        itemList[previous].selected = false
        notifyItemChanged(previous)

        itemList[position].selected = true
        notifyItemChanged(position)
    }

    fun addAll(list: List<SubCategory>) {
        itemList.addAll(list)
        // The inserted range starts at the old size: 3 items plus 2 added gives size 5, start 3,
        // count 2.
        notifyItemRangeInserted(itemList.size - list.size, list.size)
    }

    val selectedItem: String? get() {
        // Returns an empty string both when the list is empty and when position 0 is selected.
        return if (this.itemList.size == 0 || prevSelectedPosition == 0){
            ""
        }else{
            this.itemList[prevSelectedPosition].categoryName
        }
    }

    inner class CustomHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.txtTitle)
        val frameClick: FrameLayout = itemView.findViewById(R.id.frameClick)
    }
}
