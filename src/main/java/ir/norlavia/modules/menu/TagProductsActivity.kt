/*
 * Shows the products for the tag id passed in the launching intent, loads them through
 * ProductViewModel and lists them with ProductListAdapter. The full result is kept in productList.
 * Each sub-category tap, filter submit or cancel builds a new list from it, while sorting works
 * from the list currently shown, and every result reaches the screen through
 * updateProductRecyclerView. Sort state (sortType, sortStringTitle) and filter state (the two
 * switch flags, filterActive, the brand selection) live in fields, so reopening the filter sheet
 * restores earlier choices, and resetFilter clears the filter part. productListAdapter is assigned
 * only when a non-empty result arrives, so the sort and filter click handlers need a non-empty
 * load to have happened first.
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

class TagProductsActivity : FragmentActivity() {

    /**
     * Read by onResume as a row position written as text. That row is refreshed once and the field
     * is set back to null.
     */
    var itemSelected: String? = null
    private lateinit var productViewModel: ProductViewModel
    /**
     * Created on first access and scoped to this activity through ViewModelProvider, so later
     * accesses reuse the same instance.
     */
    internal val cartViewModel: CartViewModel by lazy {
        ViewModelProvider(this).get(CartViewModel::class.java)
    }
    private lateinit var productListAdapter : ProductListAdapter;
    /**
     * The unfiltered load. Category taps, filter submit and filter cancel all start from this
     * list, not from what is on screen, so filters never stack on an earlier filter result.
     */
    private val productList = ArrayList<ProductDetail>();
    /**
     * A blank value makes the observer show the default sort label instead of this text.
     */
    private val sortStringTitle: MutableLiveData<String> = MutableLiveData();
    /**
     * Drives the selected state of the filter button, its text and its icon.
     */
    private val filterActive: MutableLiveData<Boolean> = MutableLiveData(false);
    private var filterUnavailableProduct: Boolean = false;
    private var filterDiscountProduct: Boolean = false;
    private var brandList: List<Brand>? = null;
    /**
     * Stays empty until a sort is chosen. A sub-category tap resets it to empty, and filter submit
     * sorts with it again.
     */
    private var sortType = "";
    /**
     * Both adapters are created lazily and kept for the life of the activity, so their selections
     * carry over between dialog openings.
     */
    private val subCategoryAdapter by lazy { createSubCategoriesAdapter() }
    private val brandsAdapter by lazy { createBrandsAdapter() }
    /**
     * When true, the next filter dialog rebuilds brandList from the list it is given. resetFilter
     * sets it back to true.
     */
    private var changeBrandList = true;


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tag_products)
        productViewModel = ViewModelProvider(this).get(ProductViewModel::class.java)
        val tagId = intent.getStringExtra(BundleKeys.TAGID)
        // A missing tag extra becomes an empty string rather than null.
        requestProducts(tagId ?: "", Consts.getSelectedSaleTypeId(this));
        listeners()
    }

    private fun listeners() {
        /* sort products */
        findViewById<LinearLayout>(R.id.sort).setOnClickListener {
            // Sorts whatever the adapter holds now, so an active filter or category stays in
            // effect. This needs productListAdapter to have been assigned by a non-empty load.
            SortProduct.showSortingDialog(productListAdapter.itemsList!!, this, sortDialogFilter)
        }

        /* sort text */
        sortStringTitle.observe(this, { sortStringTitle ->
            if (sortStringTitle.isBlank())
                findViewById<TextView>(R.id.txtSortString).text = getString(R.string.sort_show)
            else
                findViewById<TextView>(R.id.txtSortString).text = sortStringTitle
        })

        /* filter product */
        filterActive.observe(this, { isActive ->
            findViewById<LinearLayout>(R.id.filterProduct).isSelected = isActive
            findViewById<TextView>(R.id.txtFilterProduct).isSelected = isActive
            findViewById<AppCompatImageView>(R.id.iconFilterProduct).isSelected = isActive
        })
        findViewById<LinearLayout>(R.id.filterProduct).setOnClickListener {
            showFilterDialog(productListAdapter.itemsList!!)
        }
    }

    /**
     * Receives the sorted list from SortProduct. It stores the type so that a later filter submit
     * can sort its result the same way.
     */
    private val sortDialogFilter = object : SortProduct.SortProductListener {
        override fun setSortedList(
            list: List<ProductDetail>,
            sortString: String,
            type: String
        ) {
            sortStringTitle.value = sortString
            sortType = type

            /* update product recyclerView */
            updateProductRecyclerView(list)
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        // newBase is assumed non-null.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    /**
     * Shows the progress GIF until the LiveData emits. A null result only hides the progress. An
     * empty result shows the empty view and hides the filter section.
     */
    private fun requestProducts(tagId: String, isFmcg: Int?) {
        findViewById<GifView>(R.id.prgs).visibility = View.VISIBLE
        productViewModel.getTagProducts(Consts.getSelectedWarehouseCode(this).toString(),tagId, isFmcg).observe(this) { products ->
            findViewById<GifView>(R.id.prgs).visibility = View.GONE
            if (products != null) {
                if (products.isNotEmpty()) {
                    // Appends rather than replaces, so productList grows by each non-empty
                    // emission.
                    productList.addAll(products)
                    productListAdapter = ProductListAdapter(this@TagProductsActivity, products)
                    // Builds the category tabs from the same list the adapter starts with.
                    initSubCategoryRecycler(products)
                    productListAdapter.setOnCountChanged(createOnCountChangeListener(this))
                    productListAdapter.setOnClickListener(createOnClickListener(this))

                    findViewById<LinearLayout>(R.id.llEmptyList).visibility = View.GONE
                    findViewById<CardView>(R.id.filterSection).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rcvMenu).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.rcvMenu).layoutManager = LinearLayoutManager(this)
                    findViewById<RecyclerView>(R.id.rcvMenu).adapter = productListAdapter

                } else {
                    findViewById<RecyclerView>(R.id.rcvMenu).visibility = View.GONE
                    findViewById<CardView>(R.id.filterSection).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.llEmptyList).visibility = View.VISIBLE
                    findViewById<LottieAnimationView>(R.id.empty_view_animation_view).resumeAnimation()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (isNotNullAndEmpty(itemSelected)) {
            // itemSelected must be a numeric position here, because toInt throws on any other
            // text.
            productListAdapter.notifyItemChanged(itemSelected!!.toInt())
            itemSelected = null
        }
    }

    /**
     * getSubCategories always puts the all entry first, so a size above 2 means at least two
     * category entries. Categories A, A, B give [all, A, B], size 3, and the tabs are set up.
     * Products that are all in A give [all, A], and no adapter is attached.
     */
    private fun initSubCategoryRecycler(products: List<ProductDetail>) {
        val subCategories = getSubCategories(products).distinct()
        if (subCategories.size > 2) {
            // reverseLayout is true, so items are laid out from the end of the row.
            val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, true)
            findViewById<RecyclerView>(R.id.subCategoryRecycler).layoutManager = layoutManager
            findViewById<RecyclerView>(R.id.subCategoryRecycler).adapter = subCategoryAdapter
            subCategoryAdapter.addAll(subCategories)
            subCategoryAdapter.listener = object : SubCategoriesAdapter.AdapterListener {
                override fun onItemClick(position: Int, item: SubCategory) {
                    sortStringTitle.value = ""
                    sortType = ""
                    // Position 0 is the all entry that getSubCategories inserts first.
                    if (position == 0) {
                        updateProductRecyclerView(productList)
                    } else {
                        val filterByCategory =
                            FilterProduct.filterByCategory(productList, item.categoryName)
                        updateProductRecyclerView(filterByCategory)
                    }
                    // Clearing the filter also marks the brand list for a rebuild, so the next
                    // dialog offers the brands of the newly shown category.
                    resetFilter()
                }
            }

        }
        // Made visible even when the size check attached no adapter.
        findViewById<RecyclerView>(R.id.subCategoryRecycler).visibility = View.VISIBLE
    }

    /**
     * Each product is compared only with the one before it, so only adjacent repeats collapse. A,
     * A, B, A yields all, A, B, A, and the caller's distinct() handles the rest.
     */
    private fun getSubCategories(productList: List<ProductDetail>): ArrayList<SubCategory> {
        val res = arrayListOf<SubCategory>()
        res.add(SubCategory("همه", true))
        var previousStr = ""
        productList.forEach { product ->
            if (product.category_name != previousStr) {
                previousStr = product.category_name
                res.add(SubCategory(previousStr, false))
            }
        }
        return res
    }

    /**
     * brandList is recomputed only while changeBrandList is true. Otherwise the brands from the
     * last rebuild are reused, even if the list passed in has changed since.
     */
    private fun initBrandRecycler(brandRecycler: RecyclerView, productList: List<ProductDetail>) {
        if (changeBrandList) {
            brandList = getBrands(productList).distinct()
            changeBrandList = false
        }

        brandRecycler.layoutManager = GridLayoutManager(this, 3)
        brandRecycler.adapter = brandsAdapter
        brandsAdapter.addAll(brandList!!)
        brandsAdapter.listener = createBrandsListener()
    }

    /**
     * Skips null titles without updating previousStr, so brands A, null, A produce a single A.
     * Only adjacent duplicates collapse.
     */
    private fun getBrands(productList: List<ProductDetail>): java.util.ArrayList<Brand> {
        val res = arrayListOf<Brand>()
        var previousStr = ""
        productList.forEach { productListModel ->
            val brandTitle = productListModel.brand_title
            if (brandTitle != null) {
                if (brandTitle != previousStr) {
                    previousStr = brandTitle
                    res.add(Brand(previousStr, false))
                }
            }
        }
        return res
    }

    private fun showFilterDialog(mProductItems: List<ProductDetail>) {
        val bottomSheetDialog = BottomSheetDialog(this, R.style.ThemeOverlay_App_BottomSheetDialog)
        bottomSheetDialog.setContentView(R.layout.dialog_filter_product)
        val etBrandSearch = bottomSheetDialog.findViewById<EditText>(R.id.brandSearch)
        val rvBrand = bottomSheetDialog.findViewById<RecyclerView>(R.id.brandRecyclerView)
        val swInventory = bottomSheetDialog.findViewById<SwitchCompat>(R.id.switchInventory)
        val swDiscount = bottomSheetDialog.findViewById<SwitchCompat>(R.id.switchDiscount)
        val expand = bottomSheetDialog.findViewById<AppCompatImageView>(R.id.expand)
        val brandSection = bottomSheetDialog.findViewById<LinearLayout>(R.id.brandSection)

        // The switches start from the last submitted values. Toggling them changes nothing until
        // submit.
        swInventory?.isChecked = filterUnavailableProduct
        swDiscount?.isChecked = filterDiscountProduct
        initBrandRecycler(rvBrand!!, mProductItems)

        // isEnabled serves as the expand toggle state. Starting false means the first tap on the
        // brand section shows the list and the search box.
        expand?.isEnabled = false

        etBrandSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The match uses String.contains with its default ignoreCase of false, so it is
                // case-sensitive. Clearing the text restores the full brandList.
                if (s.isNotEmpty()) {
                    brandsAdapter.updateList(
                        ArrayList(brandList).filter { item ->
                            item.brandName.contains(s)
                        }
                    )
                } else {
                    brandsAdapter.updateList(brandList!!)
                }
            }
        })

        etBrandSearch?.addTextChangedListener()

        brandSection?.let {
            it.setOnClickListener {
                if (expand?.isEnabled!!) {
                    rvBrand?.visibility = View.INVISIBLE
                    etBrandSearch?.visibility = View.GONE
                } else {
                    rvBrand?.visibility = View.VISIBLE
                    etBrandSearch?.visibility = View.VISIBLE
                }
                expand?.isEnabled = !expand?.isEnabled!!
            }
        }

        val cvSubmit = bottomSheetDialog.findViewById<Button>(R.id.submit)
        cvSubmit?.setOnClickListener {
            // The filters run in a fixed order: category, inventory, discount, brand, then the
            // saved sort. Each step narrows the previous step's output, and all of them start from
            // productList.
            filterUnavailableProduct = swInventory!!.isChecked
            filterDiscountProduct = swDiscount!!.isChecked
            val categoryFiltered = FilterProduct.filterByCategory(productList, subCategoryAdapter.selectedItem)
            val filterInventory : List<ProductDetail> = FilterProduct.filterByInventory(categoryFiltered, filterUnavailableProduct)
            val listDiscount = FilterProduct.filterByDiscount(filterInventory, filterDiscountProduct)
            val filterByBrand = FilterProduct.filterByBrands(listDiscount, brandsAdapter.getSelectedBrands(brandList!!))
            val sortedList = SortProduct.sortProduct(filterByBrand, sortType)
            updateProductRecyclerView(sortedList)
            // A category choice alone does not mark the filter as active. Only a switch that is on
            // or at least one selected brand does.
            filterActive.value =
                swInventory.isChecked || swDiscount.isChecked || brandsAdapter.getSelectedBrands(
                    brandList!!
                ).size > 0
            bottomSheetDialog.cancel()
        }

        val cvCancel = bottomSheetDialog.findViewById<Button>(R.id.cancel)
        cvCancel?.setOnClickListener {
            // Cancel clears the saved flags and shows the current category slice, or everything.
            // The saved sort is not applied to this list.
            resetFilter()
            if (isNotNullAndEmpty(subCategoryAdapter.selectedItem)) {
                updateProductRecyclerView(FilterProduct.filterByCategory(productList, subCategoryAdapter.selectedItem))
            } else {
                updateProductRecyclerView(productList)
            }
            bottomSheetDialog.cancel()
        }

        // Opens the sheet fully expanded instead of at the peek height.
        bottomSheetDialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetDialog.show()
    }

    /**
     * Leaves sortType and the selected sub-category untouched. Only the filter flags and the brand
     * rebuild marker change.
     */
    fun resetFilter() {
        changeBrandList = true
        filterUnavailableProduct = false
        filterDiscountProduct = false
        filterActive.value = false
    }

    /**
     * The adapter always takes the list, so sort and filter start from what is shown; an empty
     * list swaps in the empty view. The empty animation runs only while that view is shown.
     */
    private fun updateProductRecyclerView(productList: List<ProductDetail>) {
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
