/*
 * Renders title and value pairs from a list of ProductFeauture, one row per entry. The list is
 * held directly, not copied, so addKind appends to the caller's list as well. Each row shows the
 * entry's title and value_of_feauture as text.
 */
package ir.norlavia.modules.productDetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import ir.norlavia.R
import ir.norlavia.model.entities.ProductFeauture

class SpecificationListAdapter(private val specificationList: MutableList<ProductFeauture>) : RecyclerView.Adapter<SpecificationListAdapter.SpecificationViewHolder>() {

    class SpecificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: AppCompatTextView = itemView.findViewById(R.id.txtTitle)
        val describe: AppCompatTextView = itemView.findViewById(R.id.txtDescribe)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpecificationViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_list_specification_product, parent, false)
        return SpecificationViewHolder(view)
    }

    override fun onBindViewHolder(holder: SpecificationViewHolder, position: Int) {
        holder.title.text = specificationList[position].title.toString()
        // toString turns a null value into the text "null".
        holder.describe.text = specificationList[position].value_of_feauture.toString()
    }

    override fun getItemCount(): Int = specificationList.size

    /**
     * Appends at the end. notifyDataSetChanged names no position, so every visible row is rebound
     * on each call.
     */
    fun addKind(productFeature: ProductFeauture) {
        specificationList.add(productFeature)
        notifyDataSetChanged()
    }
}
