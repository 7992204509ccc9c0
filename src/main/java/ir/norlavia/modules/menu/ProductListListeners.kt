/*
 * Product list callbacks shared by the category and tag screens. CountChangeListener builds a
 * ShoppingCart from a ProductDetail and hands the new count to CartViewModel. ClickListener
 * records the tapped position through a setter lambda and then opens ProductActivity. The factory
 * functions build the same listeners for TagProductsActivity and create the plain adapters.
 */
package ir.norlavia.modules.menu

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.model.entities.ShoppingCart
import ir.norlavia.modules.productDetail.ProductActivity
import ir.norlavia.modules.productList.ProductListAdapter
import ir.norlavia.viewModel.CartViewModel

/**
 * Writes a row's new count to the Room cart, as SearchActivity does for its results.
 */
class CountChangeListener(private val cartViewModel: CartViewModel) : ProductListAdapter.OnCountChange {
    constructor(activity: CategoryProductsActivity) : this(activity.cartViewModel)

    override fun onChange(item: ProductDetail, itemPosition: Int, oldValue: Int, newValue: Int) {
        // Missing prices become "0", a missing kind id, title or photo becomes "", and is_fmcg
        // defaults to 1. max_order must be integer text, because toInt() throws on anything else.
        cartViewModel.updateItemCount(
            ShoppingCart(
                item.product_kind_price_id ?: "",
                item.product_id ?: "0",
                1,
                item.max_order?.toInt() ?: 0,
                item.product_title ?: "",
                item.sale_price ?: "0",
                item.promotion_price ?: "0",
                item.sale_price_gift ?: "0",
                null,
                item.product_main_photo ?: "",
                item.is_fresh,
                item.is_fmcg ?: 1
            ),
            newValue
        )
    }
}

/**
 * Remembers the tapped row for the activity's onResume refresh and opens the product page.
 */
class ClickListener(
    private val activity: FragmentActivity,
    private val setItemSelected: (String) -> Unit
) : ProductListAdapter.OnClickListener {
    /**
     * The lambda writes the position into the activity's itemSelected.
     */
    constructor(activity: CategoryProductsActivity) : this(activity, { activity.itemSelected = it })

    override fun onClick(position: Int, item: ProductDetail) {
        // The position is kept as text, so row 3 is stored as "3".
        setItemSelected(position.toString())
        val intent = Intent(activity, ProductActivity::class.java)
        intent.putExtra(BundleKeys.PRODUCT_ID, item.product_id)
        intent.putExtra(BundleKeys.IS_FMCG, item.is_fmcg)
        activity.startActivity(intent)
    }
}

/**
 * These give TagProductsActivity the same listeners that CategoryProductsActivity uses, bound to
 * its own cartViewModel and itemSelected.
 */
fun createOnCountChangeListener(activity: TagProductsActivity): ProductListAdapter.OnCountChange =
    CountChangeListener(activity.cartViewModel)

fun createOnClickListener(activity: TagProductsActivity): ProductListAdapter.OnClickListener =
    ClickListener(activity) { activity.itemSelected = it }

fun createSubCategoriesAdapter() = SubCategoriesAdapter()

fun createBrandsAdapter() = BrandsAdapter()

/** Brand taps only toggle the brand in the adapter, as in CategoryProductsActivity. */
fun createBrandsListener() = object : BrandsAdapter.AdapterListener {}
