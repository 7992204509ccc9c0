/*
 * Shows a list of products with their prices, stock state, cart quantity and favorite state in a
 * RecyclerView. Items are ordered with available products first, both at construction and in
 * updateList. onBindViewHolder fills the name, image and prices synchronously. It then starts two
 * IO coroutines that read the cart and favorites view models and write back to the views on Main,
 * but only if the holder still shows that item. Quantity changes and row clicks go to listeners
 * attached through the chainable setters, which should be set before binding so the callbacks are
 * not null.
 */
package ir.norlavia.modules.productList

import android.graphics.Paint
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import ir.jalnonex.helpers.loadFromWeb
import ir.norlavia.R
import ir.norlavia.customs.QuantityViewPicker
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.FavoriteItem
import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.viewModel.CartViewModel
import ir.norlavia.viewModel.FavoriteViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProductListAdapter(
    private val activity: FragmentActivity,
    itemsList: List<ProductDetail>
) : RecyclerView.Adapter<ProductListAdapter.ProductViewHolder>() {
    /**
     * Assigned in init and read with !! in binding and counting, so it is never null while the
     * adapter is in use.
     */
    var itemsList: List<ProductDetail>?

    private var onCountChange: OnCountChange? = null
    private var onClickListener: OnClickListener? = null

    /**
     * Obtained from the activity's ViewModelProvider on first bind, so it is the same instance
     * other screens of that activity get.
     */
    private val cartViewModel by lazy {
        ViewModelProvider(activity).get(CartViewModel::class.java)
    }

    private val favoriteViewModel by lazy {
        ViewModelProvider(activity).get(FavoriteViewModel::class.java)
    }

    /**
     * A null max_order or inventory counts as 0. An item is in stock only if both are above 0.
     * Example: max_order 5 with inventory 0 goes to outOfStock. A negative value satisfies neither
     * filter, so that item is left out of the list.
     */
    init {
        val inStock =
            itemsList.filter { (it.max_order?.toInt() ?: 0) > 0 && (it.inventory?.toInt() ?: 0) > 0 }

        val outOfStock =
            itemsList.filter { (it.max_order?.toInt() ?: 0) == 0 || (it.inventory?.toInt() ?: 0) == 0 }

        // Available products are listed before unavailable ones
        this.itemsList = inStock + outOfStock
    }

    /**
     * Returns this so it can be chained with setOnClickListener right after construction.
     */
    fun setOnCountChanged(listener: OnCountChange): ProductListAdapter {
        this.onCountChange = listener
        return this
    }

    fun setOnClickListener(listener: OnClickListener): ProductListAdapter {
        this.onClickListener = listener
        return this
    }

    /**
     * Inflated without a parent, so the row's root layout params come from RecyclerView defaults
     * rather than the parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view: View =
            View.inflate(parent.context, R.layout.product_horizontal_item_layout, null)
        return ProductViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val item: ProductDetail = itemsList!![position]

        // Prices are divided by 10 before formatting, with integer division. Example: sale 200000
        // and promotion 150000 display as 20,000 and 15,000 toman, with a discount of 5,000.
        val mainPrice = item.sale_price?.toInt() ?: 0
        val payablePrice = item.promotion_price?.toInt() ?: 0
        val discount = mainPrice - payablePrice
        // The strike-through flag is OR-ed in on every bind, so a recycled view keeps it set.
        holder.txtMainPrice.paintFlags =
            holder.txtMainPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        if ((item.max_order?.toInt() ?: 0) > 0) {
            if ((item.inventory?.toInt() ?: 0) > 0) {
                holder.rlPriceLayout.visibility = VISIBLE
                holder.quantityView.visibility = VISIBLE
                holder.txtUnavailable.visibility = GONE
                // A promotion price of 0 or one equal to the sale price means no promotion. The
                // sale price is then shown as payable, and the crossed-out price and discount are
                // hidden with INVISIBLE, which keeps their layout space.
                if (payablePrice == 0 || payablePrice == mainPrice) {
                    holder.txtMainPrice.text =
                        Consts.formatter.format(mainPrice / 10) + " تومان"
                    holder.txtPayablePrice.text =
                        Consts.formatter.format(mainPrice / 10) + " تومان"
                    holder.txtDiscount.text =
                        Consts.formatter.format(discount / 10) + " تومان"
                    holder.txtMainPrice.visibility = INVISIBLE
                    holder.llDiscountLayout.visibility = INVISIBLE
                } else {
                    holder.txtMainPrice.text =
                        Consts.formatter.format(mainPrice / 10) + " تومان"
                    holder.txtPayablePrice.text =
                        Consts.formatter.format(payablePrice / 10) + " تومان"
                    holder.txtDiscount.text =
                        Consts.formatter.format(discount / 10) + " تومان"
                    holder.txtMainPrice.visibility = VISIBLE
                    holder.llDiscountLayout.visibility = VISIBLE
                }
            } else {
                // The out-of-stock and no-max-order branches set the same views, hiding the prices
                // and the picker and showing the unavailable label.
                holder.rlPriceLayout.visibility = INVISIBLE
                holder.quantityView.visibility = GONE
                holder.txtUnavailable.visibility = VISIBLE
            }
        } else {
            holder.rlPriceLayout.visibility = INVISIBLE
            holder.quantityView.visibility = GONE
            holder.txtUnavailable.visibility = VISIBLE
        }

        holder.txtName.text = item.product_title
        // Set from max_order first. The cart coroutine below may replace it with the cart entry's
        // stock.
        holder.quantityView.max = item.max_order?.toInt() ?: 0
        item.product_main_photo?.let {
            loadFromWeb(holder.imgImage, "http://store.example" + it, false)
        }
        // The cart is read on the IO dispatcher, and the views are updated only after switching
        // back to Main, and only while the holder still shows this item.
        CoroutineScope(Dispatchers.IO).launch {
            val result = cartViewModel.getItem(item.product_id ?: "")

            withContext(Dispatchers.Main) {
                // Compared by identity against the item now at the holder's position. If the view
                // was recycled for another product, or its position is no longer valid, the stale
                // result is dropped.
                if (itemsList?.getOrNull(holder.adapterPosition) !== item) return@withContext
                if (result != null) {
                    holder.quantityView.quantity = result.count
                    holder.quantityView.max = result.stock
                } else {
                    holder.quantityView.quantity = 0
                    holder.quantityView.max = item.max_order?.toInt() ?: 0
                }
            }
        }

        // The callback passes the position captured at bind time, which can differ from the
        // current position if items move without a rebind.
        holder.quantityView.setOnCountChangeListener(object : QuantityViewPicker.Listener {
            override fun onQuantityChanged(oldValue: Int, newValue: Int) {
                onCountChange?.onChange(item, position, oldValue, newValue)
            }
        })

        // Clicks anywhere on the row root report the bind-time position and the item.
        holder.llRoot.setOnClickListener {
            onClickListener?.onClick(position, item)
        }

        // The like icon state follows whether the favorites store has this product_id. A null id
        // is looked up as an empty string. A holder rebound meanwhile keeps its new item's state.
        CoroutineScope(Dispatchers.IO).launch {
            val result = favoriteViewModel.getItem(item.product_id ?: "")
            withContext(Dispatchers.Main) {
                if (itemsList?.getOrNull(holder.adapterPosition) !== item) return@withContext
                if (result != null)
                    holder.likeIcon.isSelected = true
                else
                    holder.likeIcon.isSelected = false
            }
        }
        // The icon is toggled before the store is updated, so it reflects the new state at once.
        // The favorite entry is built with empty strings for missing fields, and is_fmcg defaults
        // to 1.
        holder.likeIcon.setOnClickListener {
            holder.likeIcon.isSelected = !holder.likeIcon.isSelected
            val favoriteItem = FavoriteItem(
                item.product_kind_price_id ?: "",
                item.product_id ?: "",
                item.product_title ?: "",
                item.product_main_photo ?: "",
                item.is_fmcg ?: 1
            )
            // updateData receives the same entry on both like and unlike, so the view model
            // decides whether to add or remove it.
            favoriteViewModel.updateData(favoriteItem)
        }
    }

    /**
     * Reads the same list that binding indexes, so it must be replaced or refilled before
     * notifying.
     */
    override fun getItemCount(): Int {
        return itemsList!!.size
    }

    /**
     * Applies the same partition as init, then clears and refills the held list in place instead
     * of assigning a new one. notifyDataSetChanged then rebinds every visible row.
     */
    fun updateList(productList: List<ProductDetail>) {
        val inStock =
            productList.filter { (it.max_order?.toInt() ?: 0) > 0 && (it.inventory?.toInt() ?: 0) > 0 }

        val outOfStock =
            productList.filter { (it.max_order?.toInt() ?: 0) == 0 || (it.inventory?.toInt() ?: 0) == 0 }

        (itemsList as MutableList<ProductDetail>).clear()
        (itemsList as MutableList<ProductDetail>).addAll(inStock)
        (itemsList as MutableList<ProductDetail>).addAll(outOfStock)
        notifyDataSetChanged()
    }

    interface OnCountChange {
        fun onChange(item: ProductDetail, itemPosition: Int, oldValue: Int, newValue: Int)
    }

    interface OnClickListener {
        fun onClick(position: Int, item: ProductDetail)
    }

    /**
     * Looks up all child views once per inflated row, so binding only assigns to cached
     * references.
     */
    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgImage: ImageView
        val quantityView: QuantityViewPicker
        val txtName: TextView
        val txtMainPrice: TextView
        val txtPayablePrice: TextView
        val txtDiscount: TextView
        val llDiscountLayout: LinearLayout
        val llRoot: LinearLayout
        val txtUnavailable: AppCompatTextView
        val rlPriceLayout: RelativeLayout
        var likeIcon: AppCompatImageView

        init {
            imgImage = itemView.findViewById(R.id.product_view_image)
            quantityView = itemView.findViewById(R.id.product_view_quantity)
            txtName = itemView.findViewById(R.id.product_view_txt_title)
            txtMainPrice = itemView.findViewById(R.id.txtMainPrice)
            txtPayablePrice = itemView.findViewById(R.id.txtPayable)
            txtDiscount = itemView.findViewById(R.id.product_view_txt_discount)
            llDiscountLayout = itemView.findViewById(R.id.llDiscountLayout)
            llRoot = itemView.findViewById(R.id.product_view_root_view)
            txtUnavailable = itemView.findViewById(R.id.txt_unavailable)
            rlPriceLayout = itemView.findViewById(R.id.rlPriceLayout)
            likeIcon = itemView.findViewById(R.id.like)
        }
    }
}
