/*
 * Runs a product search screen where typing at least two characters loads category suggestions,
 * and picking one runs the full search in that category. Both requests go through ProductViewModel
 * and are observed as LiveData tied to this activity. The results fill a product list whose count
 * changes are passed to CartViewModel. Tapping a product opens ProductActivity, and its row is
 * redrawn on return through itemSelected. onResume wires the listeners, so onCreate must have
 * created productViewModel before the first resume.
 */
package ir.norlavia.modules.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import ir.jalnonex.helpers.applySoftInputAdjustResize
import ir.jalnonex.helpers.dismissKeyboard
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.helpers.isNotNullAndEmpty
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.model.entities.SearchSuggestion
import ir.norlavia.model.entities.ShoppingCart
import ir.norlavia.modules.productDetail.ProductActivity
import ir.norlavia.modules.productList.ProductListAdapter
import ir.norlavia.modules.productList.SuggestionListAdapter
import ir.norlavia.viewModel.CartViewModel
import ir.norlavia.viewModel.ProductViewModel
import kotlinx.android.synthetic.main.activity_search.*

class SearchActivity : FragmentActivity() {
    private lateinit var productViewModel: ProductViewModel
    private lateinit var productListAdapter: ProductListAdapter
    // Holds the tapped row's adapter position as a string, or null. onResume turns it back into an
    // Int to redraw that one row, then clears it so the next resume skips the redraw.
    var itemSelected: String? = null
    // Sale type read in onCreate and sent with both suggestion and search requests; it is not the
    // same as each product's own is_fmcg value.
    var isFmcg:Int?=null
    internal val cartViewModel: CartViewModel by lazy {
        ViewModelProvider(this).get(CartViewModel::class.java)
    }
    // Category filter for requestSearch. Null means no filter; a suggestion sets its category_id,
    // such as "0" from the extra entry. Every text edit resets it to null.
    var selectedCategoryId: String? = null
    // Guards against a second TextWatcher, since onResume runs again after each return from
    // ProductActivity.
    private var searchWatched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        isFmcg = Consts.getSelectedSaleTypeId(this)
        productViewModel = ViewModelProvider(this).get(ProductViewModel::class.java)
    }

    override fun onResume() {
        super.onResume()
        // itemSelected is only set from a product click, which happens after requestSearch has
        // built productListAdapter, so the lateinit adapter exists when this branch runs.
        if (isNotNullAndEmpty(itemSelected)) {
            productListAdapter.notifyItemChanged(itemSelected!!.toInt())
            itemSelected = null
        }
        applySoftInputAdjustResize(this, true)
        et_search.requestFocus()
        btn_back.setOnClickListener {
            dismissKeyboard(this)
            supportFinishAfterTransition()
        }
        btn_clear.setOnClickListener {
            et_search.setText("")
        }

        // The watcher is added on the first resume only, so each edit asks for suggestions once.
        if (!searchWatched) et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Clearing the category on each edit means a new term never reuses the category
                // chosen for the old one.
                selectedCategoryId = null
                // With a length of two or more, "ab" asks for suggestions, while "a" or an empty
                // field after btn_clear hides the suggestion card.
                if (s.toString().length >= 2) {
                  requestSearchSuggestion(s.toString())
                } else {
                    cardSuggestion.visibility = View.GONE
                }
            }
        })
        searchWatched = true
        // The swipe spinner is stopped at once, and requestSearch shows prgs as the only progress
        // indicator. The query is the current field text, together with whatever
        // selectedCategoryId is still set.
        srlProductsList.setOnRefreshListener {
            srlProductsList.isRefreshing = false
            requestSearch(et_search.text.toString())
        }
        val search = intent.getStringExtra(BundleKeys.SEARCH)
        if (isNotNullAndEmpty(search)) {
            // Setting the text fires the watcher, so an incoming term of two or more characters
            // loads suggestions as if typed. The term is taken once, so a later resume keeps the
            // user's own text.
            et_search.setText(search)
            intent.removeExtra(BundleKeys.SEARCH)
        }
    }

    private fun requestSearchSuggestion(search: String) {
        // Each call observes a new LiveData for this term. A null or empty list hides the card
        // rather than showing only the all-categories entry.
        productViewModel.getSearchSuggestionList(search,isFmcg).observe(this,
                { list ->
                    list?.run {
                        if (isNotEmpty()) {
                            cardSuggestion.visibility = View.VISIBLE
                            // Extra entry with category id "0" to search across all categories
                            val newList = this.plus(SearchSuggestion(null, "\u0647\u0645\u0647 \u062f\u0633\u062a\u0647 \u0628\u0646\u062f\u06cc \u0647\u0627", "0", ""))
                            // Both the adapter and the layout manager are rebuilt on every
                            // non-empty result, so the previous suggestion list is replaced in
                            // full.
                            val suggestionListAdapter = SuggestionListAdapter(newList, search)
                            suggestionListAdapter.setOnSelectListener(object : SuggestionListAdapter.OnSelectSuggestion {
                                override fun onSelect(suggestion: SearchSuggestion) {
                                    // The selected category is stored before requestSearch reads
                                    // it. The query comes from the field, not from the
                                    // suggestion's text.
                                    selectedCategoryId = suggestion.category_id
                                    requestSearch(et_search.text.toString())
                                    cardSuggestion.visibility = View.GONE
                                }
                            })
                            rclSuggestionsList.layoutManager = LinearLayoutManager(this@SearchActivity)
                            rclSuggestionsList.adapter = suggestionListAdapter
                        } else cardSuggestion.visibility = View.GONE
                    }?:run { cardSuggestion.visibility = View.GONE }
                })
    }
    override fun attachBaseContext(newBase: Context?) {
        // ViewPump wraps the base context so that its interceptors apply to views inflated by this
        // activity. newBase is asserted non-null here.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    // Shows prgs, then fetches results for the given term with the current selectedCategoryId and
    // isFmcg. prgs is hidden in the observer after both the result and empty cases.
    fun requestSearch(search: String) {
        prgs.visibility = View.VISIBLE
        productViewModel.getSearchList(selectedCategoryId, search, isFmcg).observe(this,
                { list ->
                    list?.run {
                        if (isNotEmpty()) {
                            empty_view_animation_view.pauseAnimation()
                            llEmptyList.visibility = View.GONE
                            srlProductsList.visibility = View.VISIBLE
                            // A fresh adapter replaces productListAdapter on each non-empty
                            // result. Positions stored in itemSelected therefore refer to the most
                            // recent list.
                            productListAdapter = ProductListAdapter(this@SearchActivity, this)
                            productListAdapter.setOnCountChanged(object : ProductListAdapter.OnCountChange {
                                override fun onChange(item: ProductDetail, itemPosition: Int, oldValue: Int, newValue: Int) {
                                    // Builds the cart entry from the product with fallbacks for
                                    // null fields: "" for ids and text, "0" for the product id and
                                    // prices, 0 for max_order, and 1 for is_fmcg. The new count
                                    // goes as a separate argument, and the third constructor value
                                    // is always 1.
                                    cartViewModel.updateItemCount(
                                            ShoppingCart(
                                                    item.product_kind_price_id ?: "",
                                                    item.product_id ?: "0",
                                                    1,
                                                    item.max_order?.toInt()
                                                            ?: 0,
                                                    item.product_title
                                                            ?: "",
                                                    item.sale_price
                                                            ?: "0",
                                                    item.promotion_price
                                                            ?: "0",
                                                    item.sale_price_gift
                                                            ?: "0",
                                                    null,
                                                    item.product_main_photo
                                                            ?: "",
                                                    item.is_fresh,
                                                    item.is_fmcg?:1),
                                            newValue)
                                }
                            })
                            productListAdapter.setOnClickListener(object : ProductListAdapter.OnClickListener {
                                override fun onClick(position: Int, item: ProductDetail) {
                                    // Stored as a string so onResume can test it with
                                    // isNotNullAndEmpty and then redraw the row, which may show a
                                    // count changed in the detail screen.
                                    itemSelected = position.toString()
                                    val intent = Intent(this@SearchActivity, ProductActivity::class.java)
                                    // The whole ProductDetail travels under a literal key, while
                                    // the id and is_fmcg use BundleKeys constants.
                                    intent.putExtra("itemProduct", item)
                                    intent.putExtra(BundleKeys.PRODUCT_ID, item.product_id)
                                    intent.putExtra(BundleKeys.IS_FMCG, item.is_fmcg)
                                    startActivity(intent)
                                }
                            })
                            rclProductsList.layoutManager = LinearLayoutManager(this@SearchActivity)
                            rclProductsList.adapter = productListAdapter
                        } else {
                            // A non-empty check failing and a null result lead to the same empty
                            // state. The list is hidden and the empty animation is resumed, and
                            // that animation is paused again when results arrive.
                            srlProductsList.visibility = View.GONE
                            llEmptyList.visibility = View.VISIBLE
                            empty_view_animation_view.resumeAnimation()
                        }
                    }?:run {
                        srlProductsList.visibility = View.GONE
                        llEmptyList.visibility = View.VISIBLE
                        empty_view_animation_view.resumeAnimation()
                    }
                    prgs.visibility = View.GONE
                })
    }
}
