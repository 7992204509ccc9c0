/*
 * Builds the home screen's vertical list from RowItem rows, choosing a layout by each row's type
 * string. Gift and product rows each host a horizontal nested HomeItemAdapter, a slider row hosts
 * an auto-cycling SliderAdapter, and a banner row shows one image. Clicks and count changes from
 * the nested adapters are passed up through the callback lambdas and the OnCountChange listener
 * that the owner sets. Product-row adapters are kept in productAdapters so that updateBasketItems
 * and updateFavoriteItems can redraw only the changed cells, and the last clicked product is
 * remembered for updateProduct. Gift rows with nothing to show remove themselves from itemsList
 * after layout.
 */
package ir.norlavia.modules.homepage.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType
import com.smarteist.autoimageslider.SliderAnimations
import com.smarteist.autoimageslider.SliderView

import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.model.entities.RowItem

import java.text.SimpleDateFormat
import java.util.Date

/**
 * The list passed as itemsList is the same object that removeRow edits with removeAt, so dropping
 * a row also shrinks the caller's list. Every callback may be null, and each is then simply not
 * invoked.
 */
class HomeAdapter(
    private val fragment: Fragment? = null,
    private var itemsList: MutableList<RowItem>?,
    private var itemClick: ((data: ProductDetail, position: Int, type: String) -> Unit)? = null,
    private var productListClicked: ((categoryId: String, type: String, fmcg: Int?) -> Unit)? = null,
    private var bannerClicked: ((categoryId: String, type: String, fmcg: Int?) -> Unit)? = null,
    private var sliderClick: ((categoryId: String, type: String, fmcg: Int?) -> Unit)? = null

) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These ids are produced by getItemViewType and switched on in onCreateViewHolder. Any other
     * value makes onCreateViewHolder throw.
     */
    companion object {
        private const val TYPE_GIFT = 0
        private const val TYPE_PRODUCTS_LIST = 1
        private const val TYPE_SLIDER = 2
        private const val TYPE_BANNER = 3
    }

    /**
     * This is the outer listener that receives count changes forwarded from every nested
     * HomeItemAdapter. It is null until setOnCountChanged is called.
     */
    private var onCountChange: OnCountChange? = null
    /**
     * This is set together with selectedProductPosition whenever an item in a product row is
     * clicked. updateProduct redraws that one cell.
     */
    private var selectedProductAdapter: HomeItemAdapter? = null
    private var selectedProductPosition: Int? = null
    /**
     * This holds one inner adapter per bound product row. Rebinding a holder replaces its previous
     * adapter, so reused holders do not pile up stale entries.
     */
    var productAdapters = hashSetOf<HomeItemAdapter>()
    /**
     * This starts true, so the gift row's Lottie animation plays only on the first gift bind of
     * this adapter instance.
     */
    private var firstRun: Boolean? = true

    private val luckyWheelColorList = arrayListOf(
        -2143, -8014, -4030,
        -13184, -3104
    )
    /**
     * Replaces the callback given to the constructor, and passing null turns product-list clicks
     * off. Taps on the gift title and on a product row's more link both use this callback.
     */
    fun onProductListClicked(onclick: ((categoryId: String, type: String, fmcg: Int?) -> Unit)? = null) {
        productListClicked = onclick
    }

    fun onBannerClicked(onclick: ((categoryId: String, type: String, fmcg: Int?) -> Unit)? = null) {
        bannerClicked = onclick
    }

    fun onSlideClick(onclick: ((categoryId: String, type: String, fmcg: Int?) -> Unit)? = null) {
        sliderClick = onclick
    }

    fun onItemClicked(onclick: ((data: ProductDetail, position: Int, type: String) -> Unit)? = null) {
        itemClick = onclick
    }

    /**
     * Returns the adapter itself so that the call can be chained after construction.
     */
    fun setOnCountChanged(listener: OnCountChange): HomeAdapter {
        onCountChange = listener
        return this
    }
    /**
     * The nested layouts are inflated with the fragment's context rather than the parent's. The
     * view is not attached immediately, because attachToRoot is false.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_GIFT -> {
                val view = LayoutInflater.from(fragment?.context)
                    .inflate(R.layout.item_content_vitrine, parent, false)
                GiftViewHolder(view)
            }

            TYPE_PRODUCTS_LIST -> {
                val view = LayoutInflater.from(fragment?.context)
                    .inflate(R.layout.item_home_list, parent, false)
                ProductsListViewHolder(view)
            }

            TYPE_SLIDER -> {
                val view = LayoutInflater.from(fragment?.context)
                    .inflate(R.layout.item_home_slider, parent, false)
                SliderViewHolder(view)
            }

            TYPE_BANNER -> {
                val view = LayoutInflater.from(fragment?.context)
                    .inflate(R.layout.banner_view, parent, false)
                BannerViewHolder(view)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Every bind creates fresh nested adapters, so a rebound row starts over with new inner data
     * and a new scroll state.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is GiftViewHolder -> {
                // The gift row is filled only for warehouse code 55701 and a non-empty nested
                // list. In every other case its container is hidden and the row dropped.
                if (Consts.getSelectedWarehouseCode(holder.itemView.context) == Consts.STATIC_WAREHOUSE_CODE_FMCG && itemsList?.get(position)?.itemsList?.isNotEmpty() == true && itemsList?.get(position)?.itemsList != null) {
                    // Missing inventory sorts as 0, so inventories 12, 5 and null come out in the
                    // order 12, 5, null.
                    itemsList?.get(position)?.itemsList?.let { detail ->
                        val adapter =
                            fragment?.let {
                                HomeItemAdapter(
                                    it,
                                    detail.sortedByDescending { it.inventory?.toInt() ?: 0 },
                                    itemsList?.get(position)?.type.toString()
                                )
                            }

                        // The flag is flipped after the first play, which means later rebinds of
                        // any gift row do not restart the animation.
                        if (firstRun == true) {
                            holder.animation_view.playAnimation()
                            firstRun = !firstRun!!
                        }

                        holder.txtTitle.text = itemsList?.get(position)?.title.toString()
                        // With reverseLayout set to true, the horizontal list starts from the far
                        // edge. In a left-to-right layout, the first item therefore sits at the
                        // right.
                        holder.rcv.layoutManager =
                            LinearLayoutManager(fragment?.context, LinearLayoutManager.HORIZONTAL, true)
                        holder.rcv.adapter = adapter

                        // Only non-null items are forwarded, because the outer OnCountChange takes
                        // a non-null ProductDetail.
                        adapter?.setOnCountChanged(object : HomeItemAdapter.OnCountChange {
                            override fun onChange(
                                item: ProductDetail?,
                                oldValue: Int,
                                newValue: Int,
                                type: String
                            ) {
                                if (item != null) {
                                    this@HomeAdapter.onCountChange?.onChange(item, oldValue, newValue, type)
                                }
                            }
                        })

                        // Unlike product rows, a gift row does not record the clicked adapter or
                        // position, so updateProduct cannot target a gift cell.
                        adapter?.onItemClicked { itemData, i, type, category_ID, category_type ->
                            itemClick?.invoke(itemData, i, type)
                        }

                        // Tapping the title opens the full list for this row. A missing click id
                        // or click type is sent as an empty string.
                        holder.txtTitle.setOnClickListener {
                            productListClicked?.invoke(itemsList?.get(position)?.clickid ?: "", itemsList?.get(position)?.clicktype ?: "",
                                itemsList?.get(position)?.fmcg)
                        }
                    } ?: run {
                        holder.itemView.post { removeRow(holder) }
                        holder.cvVitrine.visibility = View.GONE
                    }
                } else {
                    holder.cvVitrine.visibility = View.GONE
                    holder.itemView.post { removeRow(holder) }
                }
            }

            is LuckyWheelViewHolder -> {
                if (itemsList?.get(position)?.itemsList?.isNotEmpty() == true && itemsList?.get(position)?.itemsList != null) {
                    itemsList?.get(position)?.itemsList?.let { detail ->

                        itemsList?.get(position)?.title?.let { title -> holder.txtTitle.text = title }
                        itemsList?.get(position)?.description?.let { description ->
                            holder.txtDescription.text = description
                        }
                        itemsList?.get(position)?.luckStartDate?.let { luckStartDate ->
                            val format = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
                            val androidDate = Date(luckStartDate.toLong() * 1000)
                        }
                        initTempLuckyWheel(holder = holder, detail, itemsList?.get(position)?.selectedLuckId, position)
                    } ?: run {
                        itemsList?.remove(itemsList?.get(position))
                        holder.rlLuckyWheelLayout.visibility = View.GONE
                    }
                } else {
                    holder.rlLuckyWheelLayout.visibility = View.GONE
                    itemsList?.remove(itemsList?.get(position))
                }
            }

            is ProductsListViewHolder -> {
                // The nested items are shuffled on every bind, so scrolling a row off screen and
                // back can show a different order.
                val adapter =
                    if (fragment != null && itemsList?.get(position)?.itemsList != null)
                        HomeItemAdapter(
                            fragment,
                            itemsList?.get(position)?.itemsList!!.shuffled(),
                            itemsList?.get(position)?.type.toString(),
                            itemsList?.get(position)?.clickid.toString()
                        )
                    else null

                // This needs a fragment and a nested list, because otherwise adapter is null and
                // !! throws. Each bind swaps the holder's old inner adapter in productAdapters for
                // this one; updateBasketItems and updateFavoriteItems walk that set.
                productAdapters.remove(holder.rcvDetail.adapter)
                productAdapters.add(adapter!!)
                holder.txtTitleHome.text = itemsList?.get(position)?.title.toString()
                holder.rcvDetail.layoutManager =
                    LinearLayoutManager(fragment?.context, LinearLayoutManager.HORIZONTAL, true)
                holder.rcvDetail.adapter = adapter

                // This forwards count changes in the same way the gift row does, and it skips null
                // items.
                adapter.setOnCountChanged(object : HomeItemAdapter.OnCountChange {
                    override fun onChange(item: ProductDetail?, oldValue: Int, newValue: Int, type: String) {
                        if (item != null) {
                            this@HomeAdapter.onCountChange?.onChange(item, oldValue, newValue, type)
                        }
                    }
                })

                // The adapter and index are remembered before the outer callback runs, so that a
                // later updateProduct call can redraw the clicked cell.
                adapter.onItemClicked { itemData, i, type, category_id, category_type ->
                    selectedProductAdapter = adapter
                    selectedProductPosition = i
                    itemClick?.invoke(itemData, i, type)
                }

                // Missing ids become empty strings, while fmcg is passed through as it is,
                // including when it is null.
                holder.txtMore.setOnClickListener {
                    productListClicked?.invoke(
                        itemsList?.get(position)?.clickid ?: "",
                        itemsList?.get(position)?.clicktype ?: "",
                        itemsList?.get(position)?.fmcg
                    )
                }
            }

            is BannerViewHolder -> {
                // Only the first nested item's image path is used, appended to a fixed host
                // prefix. An empty nested list gives no image file and a click with no type.
                Glide.with(holder.itemView.context)
                    .load("http://store.example" + itemsList?.get(position)?.itemsList?.getOrNull(0)?.img)
                    .centerInside()
                    .into(holder.imgBanner)

                // The click reports the first nested item's click id and click type, but the fmcg
                // value comes from the row itself.
                holder.imgBanner.setOnClickListener {
                    bannerClicked?.invoke(
                        itemsList?.get(position)?.itemsList?.getOrNull(0)?.clickid ?: "",
                        itemsList?.get(position)?.itemsList?.getOrNull(0)?.clicktype ?: "",
                        itemsList?.get(position)?.fmcg
                    )
                }
            }

            is SliderViewHolder -> {
                // A new slider adapter is built on each bind, and its data is the row's nested
                // list, which may be null.
                val adapter = SliderAdapter()
                adapter.updateData(itemsList?.get(position)?.itemsList)
                holder.slider.setIndicatorAnimation(IndicatorAnimationType.SLIDE)
                holder.slider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION)
                holder.slider.setAutoCycleDirection(2)
                holder.slider.setIndicatorSelectedColor(ContextCompat.getColor(holder.itemView.context, R.color.darkGray))
                holder.slider.setIndicatorUnselectedColor(ContextCompat.getColor(holder.itemView.context, R.color.gray))
                // Together with startAutoCycle, this advances the slider to the next slide every 4
                // seconds.
                holder.slider.setScrollTimeInSec(4)
                holder.slider.startAutoCycle()
                holder.slider.setSliderAdapter(adapter)
                // A null click id or click type from a slide is turned into an empty string before
                // it reaches sliderClick.
                adapter.slideClicked { click_id, click_type, fmcg ->
                    sliderClick?.invoke(click_id ?: "", click_type ?: "", fmcg)
                }
            }
        }
    }

    private fun initTempLuckyWheel(holder: LuckyWheelViewHolder ,  details : List<ProductDetail> , selectedLuckId : Int? , position: Int){
        var tempItemIndex : Int? = null

        // Finds the index of the item matching the selected luck id
        details.forEachIndexed{index ,detail ->
            if (selectedLuckId != null && selectedLuckId == detail.luckId ){
                tempItemIndex =  index
            }
        }
    }

    /**
     * Drops the row [holder] shows once the current layout pass is over, since the adapter may
     * not be notified during one.
     */
    private fun removeRow(holder: RecyclerView.ViewHolder) {
        val index = holder.adapterPosition
        // A holder whose row has already been removed or recycled reports NO_POSITION, so the
        // guard keeps a row from being removed twice.
        if (index != RecyclerView.NO_POSITION) {
            itemsList?.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    /**
     * A null itemsList shows an empty list instead of failing.
     */
    override fun getItemCount() = itemsList?.size ?: 0
    /**
     * Unknown or null types fall back to the banner layout, for example "video" becomes
     * TYPE_BANNER. "gift" maps to TYPE_GIFT, which is 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when (itemsList?.get(position)?.type) {
            "gift" -> TYPE_GIFT
            "products" -> TYPE_PRODUCTS_LIST
            "banner" -> TYPE_BANNER
            "slider" -> TYPE_SLIDER
            else -> TYPE_BANNER
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateProduct() {
        // This does nothing until a product-row item has been clicked. After that, it redraws only
        // the position last recorded in that row.
        if (selectedProductAdapter != null) {
            selectedProductAdapter!!.notifyItemChanged(selectedProductPosition!!)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateBasketItems() {
        // Each inner adapter keeps its own list of positions that hold basket items, and only
        // those cells are redrawn.
        productAdapters.forEach {

            it.itemsInBasketPosition.forEach { index ->
                it.notifyItemChanged(index)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateFavoriteItems() {
        // Favorites are refreshed the same way as the basket, by redrawing only the positions that
        // each inner adapter reports.
        this.productAdapters.forEach { adapter ->
            adapter.favoriteItemsPosition.forEach { index ->
                adapter.notifyItemChanged(index)
            }

        }
    }

    /**
     * The views are looked up once when the holder is created. cvVitrine is the container that is
     * hidden when the gift row has nothing to show.
     */
    class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtTitle: TextView = itemView.findViewById(R.id.txt_title)
        var rcv: RecyclerView = itemView.findViewById(R.id.list)
        var cvVitrine: ConstraintLayout = itemView.findViewById(R.id.cvVitrin)
        var animation_view: LottieAnimationView = itemView.findViewById(R.id.animation_view)

    }

    class LuckyWheelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var btnStartRotation: Button = itemView.findViewById(R.id.btnStartRotation)
        var txtTitle: TextView = itemView.findViewById(R.id.txtTitle)
        var txtDescription: TextView = itemView.findViewById(R.id.txtDescription)
        var rlLuckyWheelLayout: RelativeLayout = itemView.findViewById(R.id.rlLuckyWheelLayout)
    }

    class ProductsListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtTitleHome: TextView = itemView.findViewById(R.id.txtTitleItems)
        var txtMore: TextView = itemView.findViewById(R.id.txtMore)
        var rcvDetail: RecyclerView = itemView.findViewById(R.id.rcvHomeItems)
    }

    class SliderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var slider: SliderView = itemView.findViewById(R.id.slider)
    }

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgBanner: AppCompatImageView = itemView.findViewById(R.id.imgBanner)
    }

    /**
     * Receives a product's count before and after the change, together with the type string of the
     * row the change came from.
     */
    interface OnCountChange {
        fun onChange(item: ProductDetail, oldValue: Int, newValue: Int, type: String)
    }
}
