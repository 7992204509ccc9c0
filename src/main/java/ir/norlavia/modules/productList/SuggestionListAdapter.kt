/*
 * Binds search suggestions to a list. Each row shows the suggestion's category title under the
 * quoted search text. Taps are reported through an optional listener set via setOnSelectListener.
 * The item count is capped by a constant, so only the leading entries of itemsList are ever bound.
 */
package ir.norlavia.modules.productList

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.SearchSuggestion

class SuggestionListAdapter(
    private var itemsList: List<SearchSuggestion>,
    private var search: String
) : RecyclerView.Adapter<SuggestionListAdapter.SuggestionViewHolder>() {

    /**
     * Null until setOnSelectListener is called, so taps before that are ignored.
     */
    private var onSelectSuggestion: OnSelectSuggestion? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder {
        val itemView = View.inflate(parent.context, R.layout.item_suggestion, null)
        return SuggestionViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        val item = itemsList[position]
        // Every row repeats the same search text, wrapped in quotes and followed by a fixed word.
        holder.txtSearch.text = "\"" + search + "\" در"
        holder.txtTitle.text = item.category_title.toString()

        holder.itemView.setOnClickListener {
            onSelectSuggestion?.onSelect(item)
        }

    }

    // At most six suggestions are shown
    override fun getItemCount(): Int {
        // Acts as the smaller of the list size and the cap; with 10 items, only positions below
        // Consts.MAX_SUGGESTION_VISIBLE are bound.
        return if (itemsList.size <= Consts.MAX_SUGGESTION_VISIBLE)
            itemsList.size
        else
            Consts.MAX_SUGGESTION_VISIBLE
    }

    /**
     * Returns the adapter itself so the call can be chained, and passing null clears the listener.
     */
    fun setOnSelectListener(listener: OnSelectSuggestion?): SuggestionListAdapter {
        onSelectSuggestion = listener
        return this
    }

    interface OnSelectSuggestion {
        fun onSelect(suggestion: SearchSuggestion)
    }

    class SuggestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle : TextView = itemView.findViewById(R.id.txt_title)
        val txtSearch :TextView = itemView.findViewById(R.id.txt_search)
    }
}
