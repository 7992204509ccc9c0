/*
 * Shows the shopping cart for the currently selected sale type and keeps it in step with the
 * server and the local store. initCartList reads the stored items in a coroutine and passes them
 * to checkBasketItems, which asks the view model for live stock and prices. updateBasket then
 * merges that reply, writing corrections back through the view model, and showCartItems and
 * calculateTotalPrice draw the result. Count changes, recommendation picks and clearing all write
 * through CartViewModel and then rerun initCartList, usually after a 100 ms delay, so the screen
 * is rebuilt from stored data.
 */
package ir.norlavia.modules.cart

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.mackhartley.roundedprogressbar.RoundedProgressBar

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import ir.norlavia.R
import ir.norlavia.helpers.App
import ir.norlavia.helpers.Consts
import ir.norlavia.helpers.ShowCaseManager
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.model.entities.ShoppingCart
import ir.norlavia.model.entities.ShoppingCartItem
import ir.norlavia.model.entities.ShoppingCartOnline
import ir.norlavia.model.repositories.UserPreferences
import ir.norlavia.modules.invoice.InvoiceActivity
import ir.norlavia.modules.productDetail.ProductActivity
import ir.norlavia.modules.registration.LoginRegisterActivity
import ir.norlavia.viewModel.CartViewModel

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CartActivity : FragmentActivity() {
    /**
     * Assigned in onCreate before any listener or coroutine that reads it can run.
     */
    lateinit var cartViewModel: CartViewModel
    /**
     * Null until showCartItems first runs, which is why recommendation and count callbacks reach
     * it through safe calls.
     */
    private var cartItemsListAdapter: CartItemsListAdapter? = null
    /**
     * The same list instance is handed to the adapter, so the delayed isEmpty checks read whatever
     * the adapter has left in it.
     */
    private var cartList: MutableList<ShoppingCartItem> = mutableListOf()

    /**
     * Both toasts are built once so the isShown checks test the same instance and a message is not
     * queued again while it is visible.
     */
    private lateinit var giftLimitToast: Toast
    private lateinit var giftExtraToast: Toast

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)
        cartViewModel = ViewModelProvider(this).get(CartViewModel::class.java)

        giftLimitToast = Toast.makeText(
            App.context, "مجموع سبد خرید شما کمتر از " +
                    Consts.formatter.format(150000) + " تومان است.", Toast.LENGTH_LONG
        )
        giftExtraToast = Toast.makeText(
            App.context,
            "در هر خرید فقط یک کالا از تخفیف های طلایی می توانید به سبد اضافه کنید.", Toast.LENGTH_LONG
        )

        // Loads the cart before the recommendation observer is attached, so the rlContentView
        // visibility check in showRecommendationItems depends on which one finishes first.
        initCartList()
        // Recommendations are shown and observed only for one sale type; for every other type the
        // section stays hidden and nothing is observed.
        if (Consts.getSelectedSaleType(this) == "سوپرمارکتی") {
            findViewById<LinearLayout>(R.id.llRecommendation).visibility = View.VISIBLE
            cartViewModel.recommendationList.observe(this) {
                showRecommendationItems(it)
            }
        } else {
            findViewById<LinearLayout>(R.id.llRecommendation).visibility = View.GONE
        }

        findViewById<Button>(R.id.btn_add_new_item).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.btnClearCart).setOnClickListener {
            lifecycleScope.launch {
                val cartItems = cartViewModel.getCartItems(Consts.getSelectedSaleTypeId(this@CartActivity))
                // An empty cart gets no confirmation dialog, so nothing happens.
                if (cartItems.isNotEmpty()) {

                    AlertDialog.Builder(this@CartActivity).apply {
                        setMessage("آیا از خالی کردن سبد خرید مطمئن هستید؟")
                        setPositiveButton("بله") { _, _ ->
                            cartViewModel.clearCart()  // فراخوانی متد clearCart
                            // After the 100 ms delay initCartList rereads the store; an empty
                            // result switches the screen to the empty view.
                            Handler().postDelayed({
                                initCartList()
                            }, 100)
                        }
                        setNegativeButton("خیر") { _, _ ->
                            // کاربر گزینه خیر را انتخاب کرده است
                        }
                    }.show()
                }

            }

        }
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            val loginInfo = UserPreferences.getInstance(application).loadUserInfo()
            val token: String? = loginInfo?.token
            // A null or empty token sends the user to login with a request code, and the cart
            // stays open behind it.
            if (token.isNullOrEmpty()) {
                startActivityForResult(Intent(App.context, LoginRegisterActivity::class.java), Consts.REQUEST_CODE_LOGIN)
            } else {
                // Finishes this screen before opening the invoice, so Back from the invoice does
                // not come back to the cart.
                finish()
                startActivity(Intent(this, InvoiceActivity::class.java))
            }

        }
        findViewById<AppCompatImageButton>(R.id.imbBack).setOnClickListener {
            finish()
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with ViewPump so its view inflation interceptors apply to this
        // activity's layouts.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }


    private fun showRecommendationItems(list: List<ProductDetail>?) {
        // A null or empty list hides the whole recommendation section instead of showing an empty
        // row.
        if (list.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.llRecommendation).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.llRecommendation).visibility = View.VISIBLE
            // Horizontal and reversed, so the first product sits at the end the layout starts
            // from.
            findViewById<RecyclerView>(R.id.rclRecommendationList).layoutManager = LinearLayoutManager(
                App.context,
                RecyclerView.HORIZONTAL, true
            )
            findViewById<RecyclerView>(R.id.rclRecommendationList).adapter =
                HorizontalRecommendationAdapter(this, list).setOnSelectListener(object :
                    HorizontalRecommendationAdapter.OnSelectProduct {
                    override fun onSelect(isSelected: Boolean, product: ProductDetail) {
                        if (isSelected) {
                            // Builds a cart entry with a count of one, using empty strings, zero
                            // prices, max order 0 and fmcg 1 for any missing product fields.
                            val shopItem = ShoppingCart(
                                product.product_kind_price_id ?: "",
                                product.product_id ?: "",
                                1,
                                product.max_order?.toInt() ?: 0,
                                product.product_title ?: "",
                                product.sale_price ?: "0",
                                product.promotion_price ?: "0",
                                "0",
                                "",
                                product.product_main_photo ?: "",
                                product.is_fresh,
                                product.is_fmcg ?: 1
                            )
                            // Saves the entry with count 1 and adds the row to the adapter
                            // directly, without reloading the whole list.
                            cartViewModel.updateItemCount(shopItem, 1)
                            cartItemsListAdapter?.insertItemToList(ShoppingCartItem(shopItem, null))
                        } else {
                            cartViewModel.deleteItem(product)
                            // Builds an entry with the same field values as on selection, so the
                            // adapter can find and remove the matching row.
                            cartItemsListAdapter?.removeRow(
                                ShoppingCart(
                                    product.product_kind_price_id ?: "",
                                    product.product_id ?: "",
                                    1,
                                    product.max_order?.toInt() ?: 0,
                                    product.product_title ?: "",
                                    product.sale_price ?: "0",
                                    product.promotion_price ?: "0",
                                    "0",
                                    "",
                                    product.product_main_photo ?: "",
                                    product.is_fresh,
                                    product.is_fmcg ?: 1
                                )
                            )
                            Handler().postDelayed({
                                // Reloads only when removing the row emptied the list, which lets
                                // checkBasketItems switch to the empty view.
                                if (cartList.isEmpty()) {
                                    initCartList()
                                }
                            }, 100)
                        }
                    }
                })
            // The showcase appears only while the cart content is visible, not over the empty
            // view.
            if (findViewById<RelativeLayout>(R.id.rlContentView).visibility == View.VISIBLE) {
                showRecommendationCase()
            }
        }
    }

    private fun showRecommendationCase() {
        val prefs = getSharedPreferences("show_case_prefs", Context.MODE_PRIVATE)
        val caseManager = ShowCaseManager(this, prefs)
        // Passes a fixed id and both limit flags to ShowCaseManager, which reads and writes its
        // state through the show_case_prefs preferences.
        caseManager.show(
            showCaseId = "RECOMMENDATION",
            imageId = R.drawable.ic_add_product,
            title = "کالاهای دقیقه نودی",
            content = "کالاهای ضروری که ممکن است، فراموش کرده باشید.",
            limitShowCount = true,
            hasDontShowAgain = true
        )
    }

    private fun showCartItems(list: List<ShoppingCartItem>) {
        // Turns off the empty state and pauses its animation, the reverse of the empty branch in
        // checkBasketItems.
        findViewById<LinearLayout>(R.id.llEmptyView).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rlContentView).visibility = View.VISIBLE
        findViewById<LottieAnimationView>(R.id.animEmptyCart).pauseAnimation()
        // The cast holds because updateBasket builds this list as an ArrayList.
        cartList = list as MutableList<ShoppingCartItem>
        findViewById<RecyclerView>(R.id.rclProductsList).layoutManager = LinearLayoutManager(App.context)
        cartItemsListAdapter = CartItemsListAdapter(cartList)
            .setOnCountChanged(object : CartItemsListAdapter.OnCountChange {
                override fun onChange(item: ShoppingCart, oldValue: Int, newValue: Int) {
                    // The new count is validated and saved first, then after 100 ms the list is
                    // checked, so a row dropped to zero can lead to the empty view.
                    tryIncreaseItemCount(item, oldValue, newValue)
                    Handler().postDelayed({
                        if (cartList.isEmpty()) {
                            initCartList()
                        }
                    }, 100)
                }
            })
        cartItemsListAdapter!!.setOnclickListener(object : CartItemsListAdapter.OnClickListener {
            override fun onClick(position: Int, item: ShoppingCart) {
                val intent = Intent(this@CartActivity, ProductActivity::class.java)
                intent.putExtra(BundleKeys.PRODUCT_ID, item.product_id)
                intent.putExtra(BundleKeys.IS_FMCG, item.isFmcg)
                startActivity(intent)
            }

        })
        findViewById<RecyclerView>(R.id.rclProductsList).adapter = cartItemsListAdapter
    }

    private fun calculateTotalPrice() {
        // Observes the stored cart live, so totals update on every later count or price write.
        // Each call attaches another observer to the LiveData it gets back.
        cartViewModel.getCartLive(Consts.getSelectedSaleTypeId(this)).observe(this) {
            findViewById<TextView>(R.id.txt_total).text =
                Consts.formatter.format(Consts.getCartTotalPayable(it) / 10) + " تومان"
            findViewById<TextView>(R.id.edtDiscountCodeInput).text =
                Consts.formatter.format(Consts.getCartTotalDiscount(it) / 10) + " تومان"
            // Passes the same divided total, so the free shipping math uses the displayed unit.
            setFreeTransport(Consts.getCartTotalPayable(it) / 10)
        }
    }

    /**
     * Public entry point for rebuilding the screen, called from onCreate, onResume and the delayed
     * callbacks after clearing or removing items.
     */
    fun initCartList() {
        lifecycleScope.launch {
            val selectedSaleTypeId = Consts.getSelectedSaleTypeId(this@CartActivity)
            val cartItems = cartViewModel.getCartItems(selectedSaleTypeId)
            checkBasketItems(cartItems)
        }

    }

    private fun tryIncreaseItemCount(item: ShoppingCart, oldValue: Int, newValue: Int) {
        // Raising a gift count is allowed only if the stored cart has no gift-type item yet and
        // the non-gift total reaches the minimum. Lowering a gift count, or any change to other
        // items, takes the else branch.
        if (item.type == "gift" && oldValue < newValue) {
            lifecycleScope.launch {
                val cartItems = cartViewModel.getCartItems(Consts.getSelectedSaleTypeId(this@CartActivity))
                if (cartItems.filter { it.type == "gift" }.isEmpty()) {
                    // Adds count times promotion price for non-gift items; a price that fails to
                    // parse adds 0. With 2×40000 and 1×30000 the total is 110000.
                    val totalPrice = cartItems.filter { it.type != "gift" }.sumOf {
                        try {
                            it.count * it.promotion_price.toInt()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            0
                        }
                    }
                    if (totalPrice >= Consts.MINIMUM_AMOUNT_TO_GET_GIFT) {
                        cartViewModel.updateItemCount(item, newValue)
                    } else {
                        // Rejected increases put the old count back in memory and redraw, because
                        // the adapter has already shown the new value.
                        item.count = oldValue
                        cartItemsListAdapter?.notifyDataSetChanged()
                        if (giftLimitToast.view?.isShown != true) {
                            giftLimitToast.show()
                        }
                    }
                } else {
                    item.count = oldValue
                    cartItemsListAdapter?.notifyDataSetChanged()
                    if (giftExtraToast.view?.isShown != true) {
                        giftExtraToast.show()
                    }
                }
            }

        } else {
            cartViewModel.updateItemCount(item, newValue)
            lifecycleScope.launch {
                // Waits so the count written above is in the store before the cart is reread.
                delay(100)
                val cartItems = cartViewModel.getCartItems(Consts.getSelectedSaleTypeId(this@CartActivity))
                val totalPrice = cartItems.filter { it.type != "gift" }.sumOf {
                    try {
                        it.count * it.promotion_price.toInt()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        0
                    }
                }
                // If the change drops the non-gift total below the gift minimum, every gift item
                // is removed.
                if (totalPrice < Consts.MINIMUM_AMOUNT_TO_GET_GIFT) {
                    cartViewModel.clearGifts()
                }

            }
        }

    }

    private fun setFreeTransport(totalPayable: Int) {
        val shippingCosts = UserPreferences.getInstance(application).loadShippingPrice()!!
        // With shipping 500000 and payable 125000, targetPrice is 375000 and percentage is 25, so
        // the progress bar shows 25 with the remaining amount. At 500000 or more the percentage
        // reaches 100 and the free shipping section appears.
        val targetPrice = shippingCosts - totalPayable
        val percentage = (totalPayable * 100) / shippingCosts

        if (percentage >= 100) {
            freeTransferVisibility(true)
        } else {
            findViewById<TextView>(R.id.freeTransportTitle).text =
                Consts.formatter.format(targetPrice) + " تومان مانده تا ارسال رایگان"
            findViewById<RoundedProgressBar>(R.id.freeTransportProgress).setProgressPercentage(percentage, true)
            freeTransferVisibility(false)
        }
    }

    private fun freeTransferVisibility(isFree: Boolean) {
        if (isFree) {
            findViewById<LinearLayout>(R.id.freeTransportSection).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.progressSection).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.freeTransportSection).visibility = View.GONE
            findViewById<LinearLayout>(R.id.progressSection).visibility = View.VISIBLE
        }
    }

    /**
     * Rereads the cart each time the screen returns, for example after the product screen or
     * login.
     */
    override fun onResume() {
        super.onResume()
        initCartList()
    }

    private fun checkBasketItems(shoppingCarts: List<ShoppingCart>?) {

        // Null and empty are both treated as an empty cart, and no server check is made.
        if (shoppingCarts.isNullOrEmpty()) {
            findViewById<RelativeLayout>(R.id.rlContentView).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llEmptyView).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.animEmptyCart).resumeAnimation()
        } else {
            // Sends the warehouse code, whether the cart holds fmcg items, and the list's toString
            // form as the cart payload.
            cartViewModel.checkBasketItems(
                Consts.getSelectedWarehouseCode(this),
                Consts.hasCartFmcg(shoppingCarts), shoppingCarts.toString()
            ).observe(
                this
            ) { shoppingCartOnlines: List<ShoppingCartOnline>? ->
                val newShoppingCartItems = updateBasket(shoppingCarts, shoppingCartOnlines)
                showCartItems(newShoppingCartItems)
                calculateTotalPrice()
                // The next and clear buttons are enabled here, once the server reply has been
                // merged into the list.
                findViewById<Button>(R.id.btn_next).isEnabled = true
                findViewById<Button>(R.id.btnClearCart).isEnabled = true
            }
        }
    }

    private fun updateBasket(
        shoppingCarts: List<ShoppingCart>,
        shoppingCartOnlines: List<ShoppingCartOnline>?
    ): ArrayList<ShoppingCartItem> {
        // Each stored item gives one row per online entry with the same id, or one inactive row
        // when no online entry matches.
        val shoppingCartItems = ArrayList<ShoppingCartItem>()
        //             find which product is not available with their price changed or etc...

        if (shoppingCartOnlines != null) {
            for (shoppingCart in shoppingCarts) {
                var itemIsActive = false
                for (shoppingCartOnline in shoppingCartOnlines) {
                    // Local entries are matched by pkp_id against the online id.
                    if (shoppingCart.pkp_id == shoppingCartOnline.id) {
                        itemIsActive = true
                        var priceState = 1
                        var movePriceLabel = 1

                        // A changed promotion price is saved with both online prices and marks the
                        // row with state 2 for the price and its label.
                        if (shoppingCart.promotion_price != shoppingCartOnline.promotionPrice) {
                            cartViewModel.updateItemPrice(
                                shoppingCart,
                                shoppingCartOnline.promotionPrice!!,
                                shoppingCartOnline.salesPrice!!
                            )
                            priceState = 2
                            movePriceLabel = 2
                        }
                        var countState = 1
                        //if this item count is more than availability in the warehouse..
                        if (shoppingCart.count > shoppingCartOnline.stock) {
                            // A count above stock is cut down to the stock level and flags both
                            // price and count state 2; otherwise they stay at 1.
                            cartViewModel.updateItemCount(shoppingCart, shoppingCartOnline.stock)
                            priceState = 2
                            countState = 2
                        }
                        //update online max count
                        cartViewModel.updateItemMaxCount(shoppingCart, shoppingCartOnline.stock)

                        shoppingCartItems.add(
                            ShoppingCartItem(
                                shoppingCart, shoppingCartOnline, priceState, movePriceLabel, countState
                            )
                        )
                    }
                }
                if (!itemIsActive) {
                    // Items missing from the reply get price state 0 and are saved with count 0.
                    shoppingCartItems.add(ShoppingCartItem(shoppingCart, null, 0))
                    cartViewModel.updateItemCount(shoppingCart, 0)

                }
            }
        } else {
            // With no reply at all, every item is shown with default states and nothing is written
            // back.
            for (shoppingCart in shoppingCarts) {
                shoppingCartItems.add(ShoppingCartItem(shoppingCart, null))
            }
        }
        return shoppingCartItems
    }


}
