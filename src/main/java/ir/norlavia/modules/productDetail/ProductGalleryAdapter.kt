/*
 * Shows a product's image gallery as a horizontal-agnostic list. Each string in items is one image
 * source, loaded by loadFromWeb2 into the row's image view when the row is bound. The row count is
 * the size of items, and row views come from item_product_gallery.
 */
package ir.norlavia.modules.productDetail

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import ir.jalnonex.helpers.loadFromWeb2
import ir.norlavia.R

class ProductGalleryAdapter : RecyclerView.Adapter<ProductGalleryVH>() {
    /**
     * Assigning a new list makes no notify call, so rows already on screen keep their images until
     * the adapter is told to refresh.
     */
    var items: List<String> = listOf()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductGalleryVH {
        return ProductGalleryVH(LayoutInflater.from(parent.context).inflate(R.layout.item_product_gallery,parent,false))
    }
    override fun getItemCount(): Int {
        return items.size
    }
    override fun onBindViewHolder(holder: ProductGalleryVH, position: Int) {
        // Views are recycled, so every bind reloads the image for the position now shown.
        holder.itemView.findViewById<ImageView>(R.id.image_view).loadFromWeb2(items[position])
    }
}
