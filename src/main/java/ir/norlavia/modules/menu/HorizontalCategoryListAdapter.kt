/*
 * Binds root categories to cards that show a title and an optional icon. A tap on a card opens
 * CategoryProductsActivity for that category. setItemsList replaces the list reference and redraws
 * every card.
 */
package ir.norlavia.modules.menu

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import ir.norlavia.R
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.model.entities.Category

class HorizontalCategoryListAdapter(var items :List<Category>,
                                    var onClick: ((layoutPosition: Int) -> Unit)? = null)
    : RecyclerView.Adapter<HorizontalCategoryListAdapter.HorizontalCategoryViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HorizontalCategoryViewHolder =
        HorizontalCategoryViewHolder(View.inflate(parent.context, R.layout.item_category_root, null))

    override fun onBindViewHolder(holder: HorizontalCategoryViewHolder, position: Int) {
        holder.txtTitle.text = items[position].title
        // Visibility is set in both branches because recycled holders may still carry the previous
        // item's state.
        if (items[position].iconUrl == null   || items[position].iconUrl!!.isEmpty())
            holder.imgIcon.visibility = View.GONE
        else {
            holder.imgIcon.visibility = View.VISIBLE
            // The stored icon value is appended to a fixed host prefix, so it is treated as a path
            // on that host.
            Glide.with(holder.itemView.context)
                .load("http://shop.example" + "${(items[position].iconUrl)}")
                .transition(DrawableTransitionOptions.withCrossFade())
                .centerInside()
                .into(holder.imgIcon)
        }

        holder.card.setOnClickListener {
            val intent=Intent(holder.txtTitle.context,CategoryProductsActivity::class.java)
            intent.putExtra(BundleKeys.CATEGORY_ID,items[position].id.toString())
            // IS_FMCG is always true from these cards, whereas CategoryFragment derives it from
            // the checked root's label.
            intent.putExtra(BundleKeys.IS_FMCG,true)
            holder.txtTitle.context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int = items.size

    fun onItemClicked(onclick: ((layoutPosition: Int) -> Unit)? = null) {
        this.onClick = onclick
    }

    fun setItemsList(list: List<Category>) {
        // Keeps a reference to the caller's list rather than a copy.
        items = list
        notifyDataSetChanged()
    }

    class HorizontalCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgIcon = itemView.findViewById<ImageView>(R.id.img_icon)
        val txtTitle  = itemView.findViewById<TextView>(R.id.txt_title)
        val txtCount = itemView.findViewById<TextView>(R.id.txt_count)
        val card= itemView.findViewById<CardView>(R.id.cv_category)
    }
}
