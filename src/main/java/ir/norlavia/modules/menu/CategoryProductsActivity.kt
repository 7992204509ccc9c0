/*
 * Lists one category's products from ProductViewModel and lets the user narrow them with
 * sub-category chips, a sort dialog and a bottom-sheet filter dialog. onCreate requests the
 * products once, and each non-empty response is added to productList. productList stays the
 * unfiltered source that the sub-category, filter-submit and cancel paths start from. Every such
 * path ends in updateProductRecyclerView, which swaps the adapter's list, so the sort and filter
 * dialogs open on whatever is currently shown. sortType, the two filter flags and changeBrandList
 * carry state between dialogs, and resetFilter clears the filter part of it.
 */
package ir.norlavia.modules.menu

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.core.widget.addTextChangedListener
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.cunoraz.gifview.library.GifView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.helpers.isNotNullAndEmpty
import ir.norlavia.model.entities.Brand
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.model.entities.SubCategory
import ir.norlavia.modules.productList.ProductListAdapter
import ir.norlavia.viewModel.CartViewModel
import ir.norlavia.viewModel.ProductViewModel

/**
 * Shows the products for one category. brandList holds the brands shown in the filter dialog; it
 * is rebuilt only when changeBrandList is true, which resetFilter sets.
 */
class CategoryProductsActivity : FragmentActivity() {
    private var brandList: List<Brand>? = null

    /**
     * Created on first access and scoped to this activity by ViewModelProvider, so the same
     * instance is returned across configuration changes.
     */
    val cartViewModel by lazy {
        ViewModelProvider(this).get(CartViewModel::class.java)
    }

    /**
     * Adapter position held as text; when it is set, onResume redraws just that row and then
     * clears it.
     */
    var itemSelected: String? = null
    /**
     * Assigned only when a non-empty product list arrives; the sort and filter click handlers and
     * onResume all use it, so they depend on that response having arrived.
     */
    lateinit var productListAdapter: ProductListAdapter
    private lateinit var productViewModel: ProductViewModel
    /**
     * Discount switch state from the last submit; it is written back into the switch each time the
     * filter dialog opens.
     */
    private var filterDiscountProduct = false

    /**
     * Every product received, unfiltered; the sub-category, submit and cancel paths filter from
     * this list rather than from the list on screen.
     */
    private val productList = ArrayList<ProductDetail>()
    /**
     * Inventory switch state from the last submit, restored into the switch the same way as the
     * discount flag.
     */
    private var filterUnavailableProduct = false
    /**
     * Label of the active sort; a blank value makes the header fall back to the default sort text.
     */
    private val sortStringTitle = MutableLiveData<String>()
    private val filterActive = MutableLiveData(false)
    /**
     * Last sort key reported by SortProduct; filter submit re-sorts with it, and a sub-category
     * click clears it.
     */
    private var sortType = ""
    private val subCategoryAdapter by lazy { SubCategoriesAdapter() }
    private val brandsAdapter by lazy { BrandsAdapter() }
    private var changeBrandList = true

    /**
     * Receives the sort dialog's result, records its label and key, and shows the sorted list
     * without changing productList.
     */
    private val sortDialogFilter = object : SortProduct.SortProductListener {
        override fun setSortedList(
            list: List<ProductDetail>,
            sortString: String,
            type: String
        ) {
            sortStringTitle.value = sortString
            sortType = type
            updateProductRecyclerView(list)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_products)
        // Must be assigned before requestProducts, which observes this view model's LiveData.
        productViewModel = ViewModelProvider(this).get(ProductViewModel::class.java)
        val categoryId = intent.getStringExtra(BundleKeys.CATEGORY_ID)
        // A missing category id is sent as an empty string, and the selected sale type id from
        // Consts is passed as the isFmcg argument.
        requestProducts(categoryId ?: "", Consts.getSelectedSaleTypeId(this))
        listeners()
    }

    private fun listeners() {
        // The sort dialog gets the adapter's current list, so a sub-category or filter already
        // applied stays in effect after sorting.
        findViewById<LinearLayout>(R.id.sort).setOnClickListener {
            SortProduct.showSortingDialog(productListAdapter.itemsList!!, this, sortDialogFilter)
        }
        sortStringTitle.observe(this, {
            if (it.isBlank())
                findViewById<TextView>(R.id.txtSortString).text =
                    getString(R.string.sort_show)
            else findViewById<TextView>(R.id.txtSortString).text = it
        })

        // Mirrors the filter state onto three views, so the filter button shows as selected while
        // any filter is active.
        filterActive.observe(this, {
            findViewById<LinearLayout>(R.id.filterProduct).isSelected = it
            findViewById<TextView>(R.id.txtFilterProduct).isSelected = it
            findViewById<AppCompatImageView>(R.id.iconFilterProduct).isSelected = it
        })

        findViewById<LinearLayout>(R.id.filterProduct).setOnClickListener {
            // The dialog's brand grid is built from the list currently shown, not from the full
            // productList.
            showFilterDialog(productListAdapter.itemsList!!)
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with ViewPump so its interceptors apply to views inflated in this
        // activity; newBase must not be null.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    private fun requestProducts(categoryid: String, isFmcg: Int) {
        // The progress GIF shows until the first emission; it is hidden on every emission, even
        // one without data.
        findViewById<GifView>(R.id.prgs).visibility = View.VISIBLE
        productViewModel.getCategoryProducts(
            Consts.getSelectedWarehouseCode(this).toString(),
            categoryid,
            true,
            isFmcg
        ).observe(this, {
            findViewById<GifView>(R.id.prgs).visibility = View.GONE
            // A missing response or missing data leaves the screen unchanged
            it?.data?.let { data ->
                if (data.isNotEmpty()) {

                    // Appended, not replaced, so each non-empty emission adds its items to
                    // productList.
                    productList.addAll(data)
                    // A new adapter is built for each emission; later list changes go through
                    // updateList on this instance.
                    productListAdapter = ProductListAdapter(this, data)

                    initSubCategoryRecycler(data)
                    productListAdapter.setOnCountChanged(CountChangeListener(this))
                    productListAdapter.setOnClickListener(ClickListener(this))
                    findViewById<LinearLayout>(R.id.llEmptyList).visibility = View.GONE
                    findViewById<CardView>(R.id.filterSection).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rcvMenu).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rcvMenu).layoutManager =
                        LinearLayoutManager(this)
                    findViewById<RecyclerView>(R.id.rcvMenu).adapter = productListAdapter

                } else {
                    findViewById<RecyclerView>(R.id.rcvMenu).visibility = View.GONE
                    findViewById<CardView>(R.id.filterSection).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llEmptyList).visibility = View.VISIBLE
                    findViewById<LottieAnimationView>(R.id.empty_view_animation_view).resumeAnimation()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Only the stored row is redrawn, e.g. itemSelected "3" refreshes row 3 and is then
        // cleared, so it happens once.
        if (itemSelected.isNotNullAndEmpty()) {
            productListAdapter.notifyItemChanged(itemSelected!!.toInt())
            itemSelected = null
        }
    }

    private fun initSubCategoryRecycler(productList: List<ProductDetail>) {
        // Chips are set up only with more than two entries: categories A,A,B give [all, A, B],
        // three entries, while a single category gives two and only makes the recycler visible.
        val categories = getSubCategories(productList).distinct()
        if (categories.size > 2) {
            // reverseLayout is true, so chip order runs opposite to the layout direction.
            val layoutManger = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true)
            findViewById<RecyclerView>(R.id.subCategoryRecycler).layoutManager = layoutManger
            findViewById<RecyclerView>(R.id.subCategoryRecycler).adapter = subCategoryAdapter
            subCategoryAdapter.addAll(categories)
            subCategoryAdapter.listener = object : SubCategoriesAdapter.AdapterListener {
                override fun onItemClick(position: Int, item: SubCategory) {
                    // Any chip click clears the sort label and key, so the new list is shown
                    // unsorted.
                    sortStringTitle.value = ""
                    sortType = ""
                    // Position 0 is the all entry that getSubCategories always puts first.
                    when (position) {
                        0 -> updateProductRecyclerView(this@CategoryProductsActivity.productList)
                        else -> updateProductRecyclerView(
                            FilterProduct.filterByCategory(
                                this@CategoryProductsActivity.productList,
                                item.categoryName
                            )
                        )
                    }
                    // Clears the filters and marks the brand list for rebuilding, so the next
                    // filter dialog takes its brands from the list just shown for this
                    // sub-category.
                    resetFilter()
                }
            }
        }
        findViewById<RecyclerView>(R.id.subCategoryRecycler).visibility = View.VISIBLE
    }
    /**
     * Compares each name only with the one before it, so a name repeats when its products are not
     * adjacent, e.g. A,B,A gives all,A,B,A; the caller's distinct() drops repeats that compare
     * equal.
     */
    private fun getSubCategories(productList: List<ProductDetail>): ArrayList<SubCategory> {
        val categories = ArrayList<SubCategory>()
        var previous = ""
        // First entry, created selected, stands for all products.
        categories.add(SubCategory("همه", true))
        productList.forEach {
            if (it.category_name != previous) {
                previous = it.category_name
                categories.add(SubCategory(it.category_name, false))
            }
        }
        return categories
    }
    private fun initBrandRecycler(recyclerView: RecyclerView, productList: List<ProductDetail>) {
        // The cached brand list is reused until resetFilter sets changeBrandList again.
        if (changeBrandList) {
            brandList = getBrands(productList).distinct()
            changeBrandList = false
        }
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = brandsAdapter
        brandsAdapter.addAll(brandList!!)
        brandsAdapter.listener = object : BrandsAdapter.AdapterListener {
            override fun onItemClick(position: Int, item: Brand) {
            }
        }
    }
    /**
     * Uses the same adjacent-only check as getSubCategories; a null brand_title adds nothing and
     * leaves previous unchanged, e.g. X,null,X yields a single X.
     */
    private fun getBrands(productList: List<ProductDetail>): ArrayList<Brand> {
        val brandsArray = ArrayList<Brand>()
        var previous = ""
        productList.forEach {
            val brandTitle = it.brand_title
            if (brandTitle != null && brandTitle != previous) {
                previous = brandTitle
                brandsArray.add(Brand(brandTitle, false))
            }
        }
        return brandsArray
    }
    /**
     * A new bottom sheet is built on each call, while the filter flags, brand list and brand
     * selection live in fields and adapters that outlast it.
     */
    private fun showFilterDialog(productList: List<ProductDetail>) {
        val dialog = BottomSheetDialog(this, R.style.ThemeOverlay_App_BottomSheetDialog)
        dialog.setContentView(R.layout.dialog_filter_product)
        val brandSearch = dialog.findViewById<EditText>(R.id.brandSearch)
        val brandRecyclerView = dialog.findViewById<RecyclerView>(R.id.brandRecyclerView)
        val switchInventory = dialog.findViewById<SwitchCompat>(R.id.switchInventory)
        val switchDiscount = dialog.findViewById<SwitchCompat>(R.id.switchDiscount)
        val expandIcon = dialog.findViewById<AppCompatImageView>(R.id.expand)
        val brandSection = dialog.findViewById<LinearLayout>(R.id.brandSection)
        // Switches start from the values saved at the last submit.
        switchInventory?.isChecked = filterUnavailableProduct
        switchDiscount?.isChecked = filterDiscountProduct
        initBrandRecycler(brandRecyclerView!!, productList)
        // The icon's enabled state records whether the brand section is expanded; it starts false,
        // meaning collapsed.
        expandIcon?.isEnabled = false

        brandSearch?.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isNotEmpty()) {
                    // Case-sensitive substring match on the cached brand list; clearing the text
                    // shows every brand again.
                    brandsAdapter.updateList(brandList!!.filter { it.brandName.contains(s) })
                } else {
                    brandsAdapter.updateList(brandList!!)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {}
        })

        brandSearch?.addTextChangedListener { s ->
            if (s!!.isNotNullAndEmpty()) {

            }
        }
        brandSection?.setOnClickListener {
            if (expandIcon!!.isEnabled) {
                // INVISIBLE keeps the grid's space in the sheet, while GONE removes the search box
                // entirely.
                brandRecyclerView.visibility = View.INVISIBLE
                brandSearch?.visibility = View.GONE
            } else {
                brandRecyclerView.visibility = View.VISIBLE
                brandSearch?.visibility = View.VISIBLE
            }
            expandIcon.isEnabled = !expandIcon.isEnabled
        }
        val submit = dialog.findViewById<Button>(R.id.submit)
        // Filters the full productList in the order category, inventory, discount, brand, then
        // re-sorts with the stored sortType so the chosen order survives filtering.
        submit?.setOnClickListener {
            filterUnavailableProduct = switchInventory!!.isChecked
            filterDiscountProduct = switchDiscount!!.isChecked
            // The category comes from the chip currently selected in the sub-category adapter.
            val categoryFiltered = FilterProduct.filterByCategory(
                this@CategoryProductsActivity.productList,
                subCategoryAdapter.selectedItem
            )
            val inventoryFiltered =
                FilterProduct.filterByInventory(categoryFiltered, filterUnavailableProduct)
            val discountFiltered =
                FilterProduct.filterByDiscount(inventoryFiltered, filterDiscountProduct)
            val brandFiltered = FilterProduct.filterByBrands(
                discountFiltered,
                brandsAdapter.getSelectedBrands(brandList!!)
            )
            updateProductRecyclerView(SortProduct.sortProduct(brandFiltered, sortType))
            // The filter button turns active if either switch is on or at least one brand is
            // selected.
            filterActive.value = switchInventory.isChecked || switchDiscount.isChecked ||
                    brandsAdapter.getSelectedBrands(brandList!!).size > 0
            dialog.cancel()
        }
        val cancel = dialog.findViewById<Button>(R.id.cancel)
        cancel?.setOnClickListener {
            // Clears the filters but keeps the chosen sub-category; the rebuilt list is not passed
            // through SortProduct, although sortType and its label stay set.
            resetFilter()
            if (subCategoryAdapter.selectedItem.isNotNullAndEmpty()) {
                updateProductRecyclerView(
                    FilterProduct.filterByCategory(
                        this@CategoryProductsActivity.productList,
                        subCategoryAdapter.selectedItem
                    )
                )
            } else {
                updateProductRecyclerView(this@CategoryProductsActivity.productList)
            }
            dialog.cancel()
        }
        // Opened fully expanded rather than at the peek height.
        dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        dialog.show()
    }
    /**
     * Leaves sortType, the sort label and the sub-category choice untouched.
     */
    fun resetFilter() {
        changeBrandList = true
        filterUnavailableProduct = false
        filterDiscountProduct = false
        filterActive.value = false
    }
    private fun updateProductRecyclerView(productList: List<ProductDetail>) {
        // The adapter always takes the result, so the dialogs read what is shown; an empty result
        // shows the empty view instead.
        if (productList.isNotEmpty()) {
            productListAdapter.updateList(productList)
            findViewById<RecyclerView>(R.id.rcvMenu).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llEmptyList).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.empty_view_animation_view).pauseAnimation()
        } else {
            productListAdapter.updateList(productList)
            findViewById<RecyclerView>(R.id.rcvMenu).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llEmptyList).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.empty_view_animation_view).resumeAnimation()
        }
    }
}
