/*
 * Shows one product's detail screen. It reads the product id and flags from the launching Intent,
 * observes the product detail and the cart row for that product, and binds title, brand, category
 * link, description and either prices or a sold-out state. Cart data flows both ways: the quantity
 * picker and the add-to-basket button send ShoppingCart rows to CartViewModel, while observed cart
 * data sets the picker and the toolbar cart badge. Favorite state is read once off the main thread
 * and flipped on tap. onResume wires the scroll animation, the description paging and the
 * specification dialog, which read the product field set by the detail observer.
 */
package ir.norlavia.modules.productDetail

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.transition.ChangeBounds
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import ir.jalnonex.helpers.animateProperty
import ir.jalnonex.helpers.getDimenCompat
import ir.jalnonex.helpers.getDp
import ir.jalnonex.helpers.getToolbarHeight
import ir.norlavia.R
import ir.norlavia.customs.QuantityViewPicker
import ir.norlavia.helpers.Consts
import ir.norlavia.helpers.isVisible
import ir.norlavia.helpers.runDelayed
import ir.norlavia.helpers.setVisible
import ir.norlavia.helpers.whenReady
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.model.entities.DetailImageArray
import ir.norlavia.model.entities.FavoriteItem
import ir.norlavia.model.entities.Product
import ir.norlavia.model.entities.ShoppingCart
import ir.norlavia.modules.cart.CartActivity
import ir.norlavia.modules.homepage.MainActivity
import ir.norlavia.modules.menu.CategoryProductsActivity
import ir.norlavia.viewModel.CartViewModel
import ir.norlavia.viewModel.FavoriteViewModel
import ir.norlavia.viewModel.ProductViewModel

import kotlinx.android.synthetic.main.activity_product.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProductActivity : FragmentActivity() {
    /**
     * Assigned in onCreate before any observer or click handler that uses it is registered.
     */
    lateinit var cartViewModel: CartViewModel

    /**
     * Lazy, so the ViewModel is first fetched inside onCreate, once the activity is attached.
     */
    private val productViewModel by lazy {
        ViewModelProvider(this@ProductActivity).get(ProductViewModel::class.java)
    }
    private val favoriteViewModel by lazy {
        ViewModelProvider(this@ProductActivity).get(FavoriteViewModel::class.java)
    }

    companion object {
        /**
         * The description starts at 3 lines and each "more" tap adds 10, so maxLines goes 3, 13,
         * 23 and so on.
         */
        const val FIRST_INIT_DESCRIPTION_LINE_COUNT = 3
        const val LOAD_MORE_DESCRIPTION_LINE_COUNT = 10
        const val PRODUCT_ID_PARAM_KEY = "PRODUCT_ID_PARAM_KEY"
        const val PRODUCT_POSTER_PARAM_KEY = "PRODUCT_POSTER_PARAM_KEY"
    }

    /**
     * Created on the first detail tap and reused after that; its arguments are replaced on every
     * tap.
     */
    var productSpecificationsDialogFragment: ProductSpecificationsDialogFragment? = null
    /**
     * setupGallery replaces this adapter each time bind runs.
     */
    private var productGalleryAdapter = ProductGalleryAdapter()
    private var descriptionCurrentLineCount = FIRST_INIT_DESCRIPTION_LINE_COUNT
    /**
     * Stays 0 until the description has been laid out in bind.
     */
    private var descriptionTotalLineCount = 0
    /**
     * Set by the detail observer and null before the first non-null emission, so the click
     * handlers read it with safe calls and fall back to "", "0" or 1.
     */
    private var product: Product?=null
    private var fromFavorite = false
    private  lateinit  var productID:String
    private  lateinit var wareHouseId:String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)
        // The spinner stays up until the detail LiveData first emits.
        loading.visibility= View.VISIBLE
        cartViewModel = ViewModelProvider(this).get(CartViewModel::class.java)
        productID = intent.getStringExtra(BundleKeys.PRODUCT_ID) ?: ""
        val isFMCG = intent.getIntExtra(BundleKeys.IS_FMCG, 0)
        fromFavorite = intent.getBooleanExtra(BundleKeys.FROM_FAVORITE, false)



        // The selected warehouse code is passed with the id to scope the detail query.
        wareHouseId = Consts.getSelectedWarehouseCode(this).toString()
          // The like state is loaded from the Intent id, without waiting for the detail to arrive.
          setLike(productID)

        // Each non-null emission rebinds the views, stores the product, and registers a new cart
        // observer and a new picker listener for it. A null emission only hides the spinner.
        productViewModel.getProductDetail(productID, wareHouseId).observe(this) {
            loading.visibility= View.GONE

            if (it != null) {
                bind(it)
                this.product = it
                 // Looks up the cart row by product id, using "0" when the detail has none. If a
                 // row exists the picker shows its count; otherwise the picker is reset to 0,
                 // capped at max_order (for example "5" gives max 5), and the add button is shown.
                 cartViewModel.getItemLive(it.product_detail?.product_id?:"0").observe(this, { cart ->


                     if (cart != null) {
                         quantity.quantity = cart.count
                         setQuantityVisibility(true)
                     } else {

                         quantity.quantity = 0
                         quantity.max = it.product_detail?.max_order?.toInt() ?: 0
                         setQuantityVisibility(false)
                     }
                 })



                // On every change, a value of 0 swaps back to the add button and anything else
                // shows the picker. Then a full ShoppingCart row built from this detail with the
                // new count is passed along with that count.
                quantity.setOnCountChangeListener(object : QuantityViewPicker.Listener {
                    override fun onQuantityChanged(oldValue: Int, newValue: Int) {
                        if (newValue == 0) {
                            setQuantityVisibility(false)
                        } else {
                            setQuantityVisibility(true)
                        }
                        cartViewModel.updateItemCount(
                            ShoppingCart(
                                it.product_detail?.product_kind_price_id?:"",
                                it.product_detail?.product_id?:"",
                                newValue,
                                it.product_detail?.max_order?.toInt()?:0,
                                it.product_detail?.product_title?:"",
                                it.product_detail?.sale_price?:"0",
                                it.product_detail?.promotion_price?:"0",
                            it.product_detail?.sale_price_gift?:"0",null,
                                it.product_detail?.product_main_photo?:"",
                                it.product_detail?.is_fresh,
                                it.product_detail?.is_fmcg?:1
                            ),
                            newValue
                        )

                    }

                })
            }
        }


        // Builds the FavoriteItem from the last loaded product, with defaults when none has loaded
        // yet.
        like.setOnClickListener {

            updateProductLike(
                FavoriteItem(
                    product?.product_detail?.product_kind_price_id?:"",
                    product?.product_detail?.product_id?:"",
                    product?.product_detail?.product_title?:"",
                    product?.product_detail?.product_main_photo?:"",
                    product?.product_detail?.is_fmcg?:1
                )
            )
        }

        // Wires the add-to-basket button, which reads the product field at click time.
        listener()


    }

    /**
     * The base context is wrapped by ViewPump before super sees it; a null newBase throws here.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    override fun onResume() {
        super.onResume()


        // OR-ing in the strike-through flag keeps the view's existing paint flags.
        txt_old_price.paintFlags = txt_old_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A 250 ms bounds transition is used for the shared-element entry, set only on API 21
            // and above.
            window.sharedElementEnterTransition = ChangeBounds().setDuration(250)
        }

        // Taps before the product has loaded do nothing.
        detailButton.setOnClickListener {
            if (product != null){
                val args = Bundle().apply {
                    putParcelable(BundleKeys.PRODUCT, product!!)
                }
                if (productSpecificationsDialogFragment == null) {
                    productSpecificationsDialogFragment =   ProductSpecificationsDialogFragment().newInstance(args)
                }
                // Arguments are reassigned even on a reused instance, so the dialog always gets
                // the current product.
                productSpecificationsDialogFragment?.arguments = args
                 productSpecificationsDialogFragment?.show(supportFragmentManager, "ProductActivity")

            }

        }



        window.decorView.setBackgroundColor(Color.WHITE)
        // Runs on every resume and replaces the previous scroll listener.
        setupScrollView()
        btn_back.setOnClickListener {
            // Finishes after the shared-element return transition, and this goes through the
            // finish override below.
            supportFinishAfterTransition()
        }



        btn_more_description.setOnClickListener {
            loadMoreDescription()
        }
        btn_collapse_description.setOnClickListener {
            closeDescription()
        }


        btn_cart.findViewById<AppCompatImageButton>(R.id.imgIcon).setOnClickListener {
            startActivity(Intent(this, CartActivity::class.java))
        }

        // The badge shows the sum of counts over the cart rows for the selected sale type. For
        // example, rows of 2 and 3 give 5. A null list leaves the badge as it was.
        cartViewModel.getCartLive(Consts.getSelectedSaleTypeId(this)).observe(this, { cartList ->
            if (cartList != null) {
                var count = 0
                cartList.forEach { cart ->
                    count += cart.count
                }
                btn_cart.count = count
            }
        })

    }

    override fun finish() {
        // When this activity is the only one in its task, MainActivity is started before
        // finishing.
        if (isTaskRoot)
            startActivity(Intent(this@ProductActivity, MainActivity::class.java))
        super.finish()
    }

    private fun bind(product: Product) {
        // setupGallery must come first so the items go into the new adapter that the pager and
        // indicator are attached to.
        setupGallery()
        bindGallery(product.detail_image_array)
        if (
            product.product_detail != null
        ) {
            val detail = product.product_detail!!
            top_txt_title.text = detail.product_title
            txt_big_title.text = detail.product_title
            // The brand row shows only for a non-empty brand_title. The logo is loaded by
            // appending brand_logo to a fixed host prefix, and it is hidden when brand_logo is
            // null.
            if (detail.brand_title?.isNotEmpty() == true) {
                txt_brand_title.text = detail.brand_title
                if (detail.brand_logo != null) {
                   imgBrandLogo.visibility = View.VISIBLE
                    Glide.with(this)
                        .load("http://store.example${detail.brand_logo}")
                        .into(imgBrandLogo)
                }
                if (detail.brand_logo == null) {
                      imgBrandLogo.visibility = View.GONE
                }
                llBrandLayout.visibility = View.VISIBLE
            } else {
                llBrandLayout.visibility = View.GONE
            }
            // The span covers the full category name. Tapping it opens the category list with the
            // id and a boolean.
            val categoryNameUnderLine = SpannableString(detail.category_name)
            categoryNameUnderLine.setSpan(UnderlineSpan(), 0, categoryNameUnderLine.length, 0)
            txt_category_title.text = categoryNameUnderLine
            txt_category_title.setOnClickListener { _ ->
                startActivity(Intent(this@ProductActivity, CategoryProductsActivity::class.java).apply {
                    putExtra(BundleKeys.CATEGORY_ID, detail.category_id)
                    // Elvis binds tighter than ==, so this is (is_fmcg ?: 0) == 1, which is true
                    // only when is_fmcg is 1.
                    putExtra(BundleKeys.IS_FMCG, detail.is_fmcg?:0==1)
                })
            }

            txt_description.text = detail.product_description

            // Read as (inventory ?: 0) > 0; only a positive inventory shows the price section.
            if (detail.inventory?.toInt() ?: 0 > 0) {
                quantity.max = detail.max_order?.toInt() ?: 0
                val promotionPrice = detail.promotion_price?.toInt() ?: 0
                val salePrice = detail.sale_price?.toInt() ?: 0
                // A promotion of 0 or one equal to the sale price shows one price, hides the
                // discount and makes the old price INVISIBLE, which keeps its space. For example,
                // sale 120000 and promotion 100000 show old 12000, price 10000 and a discount of
                // 20000 / 10 = 2000, each formatted.
                if (promotionPrice == 0 || promotionPrice == salePrice) {
                    txt_price.text = Consts.formatter.format(salePrice / 10) + "تومان"
                    discount_section.visibility = View.GONE
                    txt_old_price.visibility = View.INVISIBLE
                } else {
                    txt_old_price.text = Consts.formatter.format(salePrice / 10)
                    txt_price.text = Consts.formatter.format(promotionPrice / 10) + "تومان"
                    discount_section.visibility = View.VISIBLE
                    edtDiscountCodeInput.text = Consts.formatter.format((salePrice - promotionPrice) / 10) + " تومان"
                    txt_discount_desc.text =  getString(R.string.discount)
                }
                price_section.setVisible(true)
                sold_out.setVisible(false)

            } else {
                price_section.setVisible(false)
                discount_section.visibility = View.GONE
                sold_out.setVisible(true)
            }
            // The same inventory rule picks the bar tint: white when in stock, a fixed light color
            // otherwise.
            bottomBar.setBackgroundTint(
                ColorStateList.valueOf(
                    if (detail.inventory?.toInt() ?: 0 > 0) {
                        Color.WHITE
                    } else {
                        Color.parseColor("#ffe3ad")
                    }
                )
            )

        } else {
            // Without product_detail a toast is shown, with its text depending on fromFavorite,
            // and the activity finishes.
            Toast.makeText(
                this@ProductActivity,
                if (fromFavorite) "این کالا در فروشگاه موجود نمی باشد." else "اطلاعات محصول در دسترس نیست!",
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }

        // lineCount is only valid after layout, so it is read once the view is ready.
        txt_description.whenReady {
            descriptionTotalLineCount = txt_description.lineCount
            // The "more" button shows only when the text runs past 3 lines; for example, 8 lines
            // shows it.
            btn_more_description.setVisible(descriptionTotalLineCount > FIRST_INIT_DESCRIPTION_LINE_COUNT)
        }
    }

    private fun bindGallery(galleryImages: List<DetailImageArray>) {
        // Image URLs are placed in reverse of their order in the array.
        productGalleryAdapter.items = galleryImages.map { x ->  x.image_url}.reversed()
        productGalleryAdapter.notifyDataSetChanged()
        // The placeholder poster stays over the gallery for 1000 ms and is then hidden.
        runDelayed(1000) {
            img_poster.setVisible(false)
        }
    }

    private fun setupGallery() {
        // A new adapter is made on each call. The indicator's observer is registered so its dots
        // follow the item count.
        productGalleryAdapter = ProductGalleryAdapter()

        gallery_view_pager.adapter = productGalleryAdapter
        indicator.setViewPager(gallery_view_pager)
        productGalleryAdapter.registerAdapterDataObserver(indicator.adapterDataObserver)
    }

    private fun setupScrollView() {

        // The header highlights once the scroll passes the image height minus the toolbar. The
        // info section uses a threshold 54 dp further down.
        val productImageHeight = getDimenCompat(this, R.dimen.product_detail_image_height) - getToolbarHeight(this)
        val productInfoHeight = productImageHeight + getDp(54)


            // The header is highlighted past the image; the info section fades in past the title area
            scroll_view.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            header_toolbar_view.highLight = scrollY >= productImageHeight


            // The isVisible checks mean each fade starts only when the threshold is crossed, not
            // on every scroll event. Fading in takes 250 ms from alpha 0; fading out takes 50 ms,
            // and the view is hidden when the animation ends.
            if (scrollY >= productInfoHeight && !info_section.isVisible()) {
                info_section.setVisible(true)
                info_section.alpha = 0F
                animateProperty(info_section)
                    .alpha(1F)
                    .setDuration(250)
                    .start()

            } else if (scrollY < productInfoHeight && info_section.isVisible()) {
                animateProperty(info_section)
                    .alpha(0F)
                    .setDuration(50)
                    .addListener(object : Animator.AnimatorListener {
                        override fun onAnimationEnd(p0: Animator) {
                            info_section.setVisible(false)
                        }

                        override fun onAnimationStart(p0: Animator?) {}

                        override fun onAnimationCancel(p0: Animator?) {}

                        override fun onAnimationRepeat(p0: Animator?) {}
                    })
                    .start()
            }
        }

    }

    private fun loadMoreDescription() {
        // For a 20-line description, the first tap goes from 3 to 13 and keeps "more". The second
        // goes to 23, which is at least 20, so it swaps to collapse. After 100 ms the view scrolls
        // down 30 dp per added line, 300 dp in all.
        val newValue = descriptionCurrentLineCount + LOAD_MORE_DESCRIPTION_LINE_COUNT
        if (newValue >= descriptionTotalLineCount) {
            btn_more_description.setVisible(false)
            btn_collapse_description.setVisible(true)
        }
        txt_description.maxLines = newValue
        descriptionCurrentLineCount = newValue

        runDelayed(100) {
            scroll_view.smoothScrollTo(
                0,
                scroll_view.scrollY + (getDp(30) * LOAD_MORE_DESCRIPTION_LINE_COUNT)
            )
        }
    }



    private fun closeDescription() {
        // The counter is reset along with maxLines, so the next expand starts again from 3.
        txt_description.maxLines = FIRST_INIT_DESCRIPTION_LINE_COUNT
        descriptionCurrentLineCount = FIRST_INIT_DESCRIPTION_LINE_COUNT
        btn_more_description.setVisible(true)
        btn_collapse_description.setVisible(false)
    }



    private  fun setLike(productId:String) {

        // The favorite lookup runs on the IO dispatcher, and the view is touched only back on
        // Main. It is cancelled when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            val item = favoriteViewModel.getItem(productId)
            withContext(Dispatchers.Main) {
                // Any non-null favorite row marks the button as selected; no row clears it.
                if (item != null) {
                    like.isSelected = true
                } else {
                    like.isSelected = false
                }
            }
        }
    }


    private fun updateProductLike(favorite: FavoriteItem) {
        // The button flips at once, before the view model receives the item.
        like.isSelected = !like.isSelected
        favoriteViewModel.updateData(favorite)

    }



    fun listener(){
        addToBasket.setOnClickListener {
            // Sends a row with count 1, then shows the picker at 1 without waiting for the cart
            // observer.
            cartViewModel.updateItemCount(
                ShoppingCart(
                    product?.product_detail?.product_kind_price_id?:"",
                    product?.product_detail?.product_id?:"",
                    1,
                    product?.product_detail?.max_order?.toInt()?:0,
                    product?.product_detail?.product_title?:"",
                    product?.product_detail?.sale_price?:"0",
                    product?.product_detail?.promotion_price?:"0",
                    product?.product_detail?.sale_price_gift?:"0",
                    null,
                    product?.product_detail?.product_main_photo?:"",
                    product?.product_detail?.is_fresh,
                    product?.product_detail?.is_fmcg?:1
               ),
                1
            )
            quantity.quantity = 1
            setQuantityVisibility(true)

        }


    }



    /**
     * INVISIBLE keeps the hidden view's layout space, so the bar does not reflow when the two
     * swap.
     */
    fun  setQuantityVisibility(visibility: Boolean){
        if (visibility){
            quantity.visibility= View.VISIBLE
            addToBasket.visibility = View.INVISIBLE
        }   else{
            quantity.visibility= View.INVISIBLE
            addToBasket.visibility =View.VISIBLE
        }
    }


}
