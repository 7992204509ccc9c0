/*
 * Shows recommended products in a horizontal list, capped at a fixed count, each with a title, a
 * price and an image that turns grayscale with its add icon hidden once the product is in the
 * cart. Cart state comes from a per-product LiveData supplied by the activity-scoped
 * CartViewModel. Each holder keeps its current LiveData so that rebinding can detach the earlier
 * observer. Tapping the image toggles the holder's selection, updates the look at once and reports
 * the choice to the listener installed through setOnSelectListener.
 */
package ir.norlavia.modules.cart

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import ir.jalnonex.helpers.loadFromWeb
import ir.norlavia.R
import ir.norlavia.customs.SquareImageView
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.model.entities.ShoppingCart
import ir.norlavia.viewModel.CartViewModel

class HorizontalRecommendationAdapter(private val activity: FragmentActivity, private val itemsList: List<ProductDetail>) : RecyclerView.Adapter<HorizontalRecommendationAdapter.RecommendationViewHolder>() {

    /**
     * Scoped to the activity, so this is the same CartViewModel instance the activity gets from
     * ViewModelProvider; lazy defers the lookup to the first bind.
     */
    private val cartViewModel: CartViewModel by lazy {
        ViewModelProvider(activity).get(CartViewModel::class.java)
    }

    private var onSelectProduct: OnSelectProduct? = null

    interface OnSelectProduct {
        fun onSelect(isSelected: Boolean, product: ProductDetail)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendationViewHolder {
        return RecommendationViewHolder(View.inflate(parent.context, R.layout.item_recommendation_layout, null))
    }

    override fun onBindViewHolder(holder: RecommendationViewHolder, position: Int) {
        val data = itemsList[position]
        holder.txtTitle.text = data.product_title

        // A promotion price is used only when present and above zero; otherwise the sale price is
        // used, or 0 when that is null. For example, a promotion of 0 with a sale price of 250000
        // gives 250000.
        val price = if (data.promotion_price != null) {
            if (data.promotion_price.toInt() > 0) {
                data.promotion_price.toInt()
            } else {
                data.sale_price?.toInt() ?: 0
            }
        } else {
            data.sale_price?.toInt() ?: 0
        }
        // Integer division truncates before formatting: 250000 shows as 25,000 and 250005 also
        // shows as 25,000.
        holder.txtPrice.text = "${Consts.formatter.format(price / 10)} تومان"

        data.product_main_photo?.let {
            holder.imgImage.loadFromWeb("http://shop.example$it", false)
        }

        //get state of product for cart or not; a rebound holder drops the observer of its earlier product
        holder.itemLive?.removeObservers(activity)
        // The observer is tied to the activity's lifecycle; a null emission means the product is
        // not in the cart, and any entry means it is.
        holder.itemLive = cartViewModel.getItemLive(data.product_id ?: "")
        holder.itemLive!!.observe(activity) {
            holder.selected = it != null
            if (holder.selected) {
                setGrayScale(holder.imgImage)
                holder.imgAdd.visibility = View.GONE
            } else {
                setColorScale(holder.imgImage)
                holder.imgAdd.visibility = View.VISIBLE
            }
        }

        // The look changes right away without waiting for the cart LiveData, and the next emission
        // for this product resets selected and the look to match the cart.
        holder.imgImage.setOnClickListener {
            if (holder.selected) {
                holder.selected = false
                onSelectProduct?.onSelect(false, data)
                setColorScale(holder.imgImage)
                holder.imgAdd.visibility = View.VISIBLE
            } else {
                holder.selected = true
                onSelectProduct?.onSelect(true, data)
                setGrayScale(holder.imgImage)
                holder.imgAdd.visibility = View.GONE
            }
        }
    }

    override fun getItemCount(): Int {
        // Shows at most MAX_RECOMMENDATION_VISIBLE items, so with a cap of 5 and 12 items only
        // positions 0 to 4 are ever bound.
        return if (itemsList.size <= Consts.MAX_RECOMMENDATION_VISIBLE) {
            itemsList.size
        } else {
            Consts.MAX_RECOMMENDATION_VISIBLE
        }
    }

    private fun setGrayScale(v: ImageView) {
        val matrix = ColorMatrix()
        matrix.setSaturation(0f) //0 means grayscale
        v.colorFilter = ColorMatrixColorFilter(matrix)
    }

    private fun setColorScale(v: ImageView) {
        // Clearing the filter restores the image's own colors, undoing setGrayScale.
        v.colorFilter = null
    }

    class RecommendationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle: TextView = view.findViewById(R.id.txt_title)
        val txtPrice: TextView = view.findViewById(R.id.txt_price)
        val imgImage: SquareImageView = view.findViewById(R.id.image)
        val imgAdd: ImageView = view.findViewById(R.id.imgAdd)
        /**
         * Holds the last state set by either the cart observer or a tap, and the click handler
         * reads it to decide which way to toggle.
         */
        var selected: Boolean = false
        var itemLive: LiveData<ShoppingCart>? = null
    }

    /**
     * Replaces any earlier listener and returns the adapter so the call can be chained after
     * construction.
     */
    fun setOnSelectListener(listener: OnSelectProduct): HorizontalRecommendationAdapter {
        onSelectProduct = listener
        return this
    }
}
