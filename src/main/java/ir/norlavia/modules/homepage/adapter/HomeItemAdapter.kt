/*
 * Binds a list of ProductDetail entries into home-page product cards and links each card's
 * quantity picker and like icon to the cart and favorite view models. Each bind fills in the
 * prices from the entry, then runs two IO lookups whose results are applied on Main only if the
 * holder still shows that position. Quantity changes go out through the OnCountChange listener.
 * For gift cards, increases first pass through tryIncreaseGiftItem, which allows one gift and only
 * above Consts.MINIMUM_AMOUNT_TO_GET_GIFT; decreases on other cards call decreaseGiftItem, which
 * clears gifts once the non-gift total drops below that amount.
 */
package ir.norlavia.modules.homepage.adapter

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import ir.norlavia.R
import ir.norlavia.customs.QuantityViewPicker
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.FavoriteItem
import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.viewModel.CartViewModel
import ir.norlavia.viewModel.FavoriteViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * type "gift" switches pricing, click and quantity rules to the gift path, and any other value
 * takes the regular path; clickId only decides whether the discount percentage may be shown.
 */
class HomeItemAdapter(

    private val fragment: Fragment,

    private val itemDataList: List<ProductDetail>,

    var type: String,

    var clickId: String? = null,

    var itemOnClick: ((ProductDetail, Int, String, String, String) -> Unit)? = null

) : RecyclerView.Adapter<HomeItemAdapter.ItemViewHolder>() {

    /**
     * Receives every quantity change; while it is null, changes are still reflected in the picker
     * but reported nowhere.
     */
    private var onCountChange: OnCountChange? = null

    /**
     * Positions whose product was found in the cart or given a non-zero count; this class only
     * adds to it, and the HashSet ignores repeated adds from rebinding.
     */
    var itemsInBasketPosition = HashSet<Int>()

    var favoriteItemsPosition = HashSet<Int>()

    /**
     * Both toasts are built once per adapter so tryIncreaseGiftItem can check whether the same
     * instance is already visible before showing it again.
     */
    private var giftLimitToast: Toast = Toast.makeText(
        fragment.context,
        "مجموع سبد خرید شما کمتر از ${Consts.formatter.format(1500 * 100)} تومان است.",
        Toast.LENGTH_LONG
    )

    private var giftExtraToast: Toast = Toast.makeText(
        fragment.context,
        "در هر خرید فقط یک کالا از تخفیف های طلایی می توانید به سبد اضافه کنید.",
        Toast.LENGTH_LONG
    )

    /**
     * Scoped to the fragment and created on first use, so the adapter talks to the fragment's own
     * view model instance.
     */
    private val cartViewModel by lazy {
        ViewModelProvider(fragment).get(CartViewModel::class.java)
    }

    private val favoriteViewModel by lazy {
        ViewModelProvider(fragment).get(FavoriteViewModel::class.java)
    }

    /**
     * Replaces any handler set through the constructor; passing nothing clears it.
     */
    fun onItemClicked(onclick: ((ProductDetail, Int, String, String, String) -> Unit)? = null) {
        itemOnClick = onclick
    }

    /**
     * Returns the adapter so the call can be chained after construction.
     */
    fun setOnCountChanged(listener: OnCountChange?): HomeItemAdapter {
        this.onCountChange = listener
        return this
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_product_home, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Sets every visibility on both branches because holders are recycled and would otherwise keep
     * another product's state.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = itemDataList[position]
        holder.txtProductName.text = item.product_title

        holder.txtCurrentPrice.text = if (type == "gift")
            "${Consts.formatter.format(item.sale_price_gift?.toInt() ?: 0)} تومان"
        else
            "${Consts.formatter.format(item.promotion_price?.toInt() ?: 0)} تومان"

        // Gift cards never show a discount percentage, and a max_sales of "0" marks them as sold
        // out.
        if (type == "gift") {
            holder.txtDiscountPercentage.visibility = View.GONE
            if (item.max_sales == "0") {
                holder.txtItemFinished.visibility = View.VISIBLE
                holder.rlPriceLayout.visibility = View.INVISIBLE
            } else {
                holder.txtItemFinished.visibility = View.INVISIBLE
                holder.rlPriceLayout.visibility = View.VISIBLE

                // Overwrites the text set above with the gift price divided by 10, the same
                // scaling regular prices get.
                holder.txtCurrentPrice.text =
                    "${Consts.formatter.format((item.sale_price_gift?.toInt() ?: 0) / 10)} تومان"
            }
        } else {
            // A regular card is sold out unless both max_order and inventory parse to more than
            // zero; a missing value counts as zero.
            if ((item.max_order?.toInt() ?: 0) > 0) {

                if ((item.inventory?.toInt() ?: 0) > 0) {
                    holder.txtItemFinished.visibility = View.INVISIBLE
                    holder.rlPriceLayout.visibility = View.VISIBLE

                    // Prices are divided by 10 before they are shown with the toman label, so
                    // 1250000 is shown as 125000. A missing or zero promotion is the sale price.
                    val price: Long = (item.sale_price?.toLong() ?: 0) / 10
                    val promotionPrice: Long = (item.promotion_price?.toLong()?.takeIf { it != 0L } ?: item.sale_price?.toLong() ?: 0) / 10
                    // finalPrice is the amount saved; with sale 1250000 and promotion 1000000,
                    // price is 125000, promotionPrice 100000 and finalPrice 25000.
                    val finalPrice = price - promotionPrice

                    if (clickId == "special_offer" || clickId == "special_offer_fmcg") {
                        // Continuing the example, 25000 / 125000 * 100 gives 20, shown as "%20".
                        // With price 0 the ratio is NaN, toInt gives 0 and the label is hidden.
                        val offPercentage: Double = (finalPrice.toDouble() / price.toDouble()) * 100
                        holder.txtDiscountPercentage.text = "%" + offPercentage.toInt()
                        if (offPercentage > 0) {
                            holder.txtDiscountPercentage.visibility = View.VISIBLE
                        } else {
                            holder.txtDiscountPercentage.visibility = View.GONE
                        }
                    } else {
                        holder.txtDiscountPercentage.visibility = View.GONE
                    }

                    // Tests the raw strings, so a promotion equal to the sale price shows the
                    // single price with no struck-out price beside it.
                    if (item.promotion_price == "0" || item.promotion_price == null || item.promotion_price == item.sale_price) {
                        holder.txtCurrentPrice.text =
                            "${Consts.formatter.format(price)} تومان"

                        holder.txtLastPrice.visibility = View.INVISIBLE
                    } else {

                        holder.txtCurrentPrice.text =
                            "${Consts.formatter.format(promotionPrice)} تومان"

                        holder.txtLastPrice.visibility = View.VISIBLE
                    }
                } else {
                    holder.txtItemFinished.visibility = View.VISIBLE
                    holder.rlPriceLayout.visibility = View.INVISIBLE
                    holder.txtDiscountPercentage.visibility = View.GONE
                }
            } else {
                holder.txtItemFinished.visibility = View.VISIBLE
                holder.rlPriceLayout.visibility = View.INVISIBLE
                holder.txtDiscountPercentage.visibility = View.GONE
            }
        }

        // strike through the original price
        holder.txtLastPrice.paintFlags = holder.txtLastPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // Always filled even when hidden, so the struck-out price is ready when the view becomes
        // visible.
        holder.txtLastPrice.text =
            "${Consts.formatter.format(((item.sale_price?.toLong() ?: 0) / 10))}"
        // Reset before the asynchronous lookup so a recycled holder does not briefly show another
        // product's count.
        holder.quantityView.quantity = 0
        holder.quantityView.max = item.max_order?.toInt() ?: 0

        // The lookup runs on IO. Its result is applied on Main because views may only be touched
        // there, and only while the holder still shows this position.
        CoroutineScope(Dispatchers.IO).launch {
            val basketItem = cartViewModel.getItem(item.product_id ?: "")
            withContext(Dispatchers.Main) {
                // Drops the result when the holder was rebound to another position while the
                // lookup ran.
                if (holder.adapterPosition != position) return@withContext
                if (basketItem != null) {
                    itemsInBasketPosition.add(position)
                    holder.quantityView.quantity = basketItem.count
                    // A cart entry takes its limit from the stored stock rather than from
                    // max_order.
                    holder.quantityView.max = basketItem.stock
                } else {
                    holder.quantityView.quantity = 0
                    holder.quantityView.max = item.max_order?.toInt() ?: 0
                }
            }
        }

        // Gift cards ignore taps on the card; other cards pass the entry, its position, the
        // adapter type and the entry's click fields, with empty strings for missing ones.
        holder.itemView.setOnClickListener {
            if (type != "gift") {
                itemOnClick?.invoke(
                    item,
                    position,
                    type,
                    item.clickid ?: "",
                    item.clicktype ?: ""
                )
            }
        }

        Glide
            .with(holder.itemView.context)
            .load("http://images.example" + itemDataList[position].product_main_photo)
            .transition(DrawableTransitionOptions.withCrossFade())
            .centerInside()
            .into(holder.imgProduct)

        // The listener captures position and item from this bind; a rebind installs a new
        // listener.
        holder.quantityView.setOnCountChangeListener(object :
            QuantityViewPicker.Listener {
            override fun onQuantityChanged(oldValue: Int, newValue: Int) {

                if (newValue != 0)
                    itemsInBasketPosition.add(position)

                // A rising count is an add. Gift adds are checked before being reported; other
                // adds are reported with an empty type.
                if (oldValue < newValue) {

                    if (type == "gift") {
                        tryIncreaseGiftItem(
                            holder.quantityView.context,
                            item,
                            holder.quantityView,
                            oldValue,
                            newValue,
                            position
                        )
                    } else {
                        onCountChange?.onChange(item, oldValue, newValue, "")
                    }
                } else {
                    if (type == "gift") {
                        onCountChange?.onChange(item, oldValue, newValue, "gift")
                    } else {
                        onCountChange?.onChange(item, oldValue, newValue, "")
                        // Lowering a regular item may drop the cart below the gift threshold, so
                        // the gift check runs after the change is reported.
                        decreaseGiftItem(holder.quantityView.context)
                    }
                }
            }
        })

        CoroutineScope(Dispatchers.IO).launch {
            val favoriteItem = favoriteViewModel.getItem(item.product_id ?: "")
            withContext(Dispatchers.Main) {
                if (holder.adapterPosition != position) return@withContext
                if (favoriteItem != null) {
                    favoriteItemsPosition.add(position)
                    holder.likeIcon.isSelected = true
                } else {
                    holder.likeIcon.isSelected = false
                }
            }
        }

        // Flips the icon first and then sends the entry to updateData; the position set only
        // grows, even when an item is unliked.
        holder.likeIcon.setOnClickListener {
            if (!holder.likeIcon.isSelected) {
                favoriteItemsPosition.add(position)
            }

            holder.likeIcon.isSelected = !holder.likeIcon.isSelected
            favoriteViewModel.updateData(
                FavoriteItem(
                    item.product_kind_price_id ?: "",
                    item.product_id,
                    item.product_title ?: "",
                    item.product_main_photo ?: "",
                    item.is_fmcg ?: 1
                )
            )
        }
    }

    /**
     * Runs on the fragment's lifecycle scope, so the check is abandoned if the fragment is
     * destroyed, and waits 100 ms before reading the cart.
     */
    private fun decreaseGiftItem(context: Context) {
        fragment.lifecycleScope.launch {
            delay(100)
            val curSaleType = Consts.getSelectedSaleTypeId(context)
            // Gift lines are left out, so only non-gift lines count toward the threshold.
            val basketItems = cartViewModel.getCartItems(curSaleType)
                .filter { it.type != "gift" }

            // check cart total
            if (Consts.getCartTotalPayable(basketItems) < Consts.MINIMUM_AMOUNT_TO_GET_GIFT) {
                cartViewModel.clearGifts()
            }
        }
    }

    /**
     * Allows the increase only when the cart has no gift line yet and the non-gift total reaches
     * the minimum; otherwise it restores oldValue, rebinds the card and shows the matching toast.
     */
    private fun tryIncreaseGiftItem(
        context: Context,
        item: ProductDetail,
        quantityView: QuantityViewPicker,
        oldValue: Int,
        newValue: Int,
        position: Int
    ) {
        fragment.lifecycleScope.launch {
            val curSaleType = Consts.getSelectedSaleTypeId(context)
            val basketItems = cartViewModel.getCartItems(curSaleType)
            val addedGiftItems = basketItems.filter { it.type == "gift" }

            if (addedGiftItems.isEmpty()) {
                // check cart total
                if (Consts.getCartTotalPayable(
                        basketItems.filter { it.type != "gift" }) >= Consts.MINIMUM_AMOUNT_TO_GET_GIFT
                ) {
                    // Only this branch reports a gift increase; rejected increases never reach the
                    // listener.
                    onCountChange?.onChange(item, oldValue, newValue, "gift")
                } else {
                    quantityView.quantity = oldValue
                    // Rebinding makes the card show the restored count and redo its cart lookup.
                    notifyItemChanged(position)
                    // avoid stacking the same toast
                    if (giftLimitToast.view?.isShown != true) {
                        giftLimitToast.show()
                    }
                }
            } else {
                // A gift line already exists, so a second gift is refused regardless of the cart
                // total.
                quantityView.quantity = oldValue
                notifyItemChanged(position)
                if (giftExtraToast.view?.isShown != true) {
                    giftExtraToast.show()
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return itemDataList.size
    }

    /**
     * Looks up each child view once per inflated layout, so binding does not search the tree
     * again.
     */
    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var quantityView: QuantityViewPicker = itemView.findViewById(R.id.productQuantity)
        var txtProductName: AppCompatTextView = itemView.findViewById(R.id.txtProductName)
        var txtLastPrice: AppCompatTextView = itemView.findViewById(R.id.txtLastPrice)
        var txtCurrentPrice: AppCompatTextView = itemView.findViewById(R.id.txtCurrentPrice)
        var txtDiscountPercentage: TextView = itemView.findViewById(R.id.txtDiscountPercentage)
        var txtItemFinished: TextView = itemView.findViewById(R.id.txtItemFinished)
        var imgProduct: AppCompatImageView = itemView.findViewById(R.id.imgProduct)
        var rlPriceLayout: LinearLayout = itemView.findViewById(R.id.rlPriceLayout)
        var likeIcon: AppCompatImageView = itemView.findViewById(R.id.like)
    }

    /**
     * type is "gift" for changes on gift cards and empty otherwise; item is null only if a caller
     * passes null, which this adapter never does.
     */
    interface OnCountChange {
        fun onChange(item: ProductDetail?, oldValue: Int, newValue: Int, type: String)
    }
}
