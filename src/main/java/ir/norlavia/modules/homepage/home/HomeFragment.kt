/*
 * Runs the home screen: a search field with a greeting, store and sale-type buttons, cart and
 * favorite badge counts, a horizontal category strip and a vertical list of home rows.
 * onViewCreated wires the views and calls requestHomeData, which subscribes again to cart,
 * favorite and home LiveData on each call, and each home emission rebuilds HomeAdapter. A result
 * from the city or store picker saves the new selection in Consts, then reloads the screen. Flags
 * set before opening cart, favorites or a product tell onResume which adapter refresh to run. The
 * help prompts chain from sale type to store, then category, then cart, each starting when the one
 * before is dismissed.
 */
package ir.norlavia.modules.homepage.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ir.norlavia.R
import ir.norlavia.customs.BadgeImageButton
import ir.norlavia.helpers.Consts
import ir.norlavia.helpers.ShowCaseManager
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.model.entities.RowItem
import ir.norlavia.model.entities.ShoppingCart
import ir.norlavia.model.entities.StorePolygon
import ir.norlavia.model.entities.Warehouse
import ir.norlavia.model.repositories.UserPreferences
import ir.norlavia.modules.cart.CartActivity
import ir.norlavia.modules.favorite.FavoriteActivity
import ir.norlavia.modules.homepage.adapter.HomeAdapter
import ir.norlavia.modules.menu.CategoryFragment
import ir.norlavia.modules.menu.CategoryProductsActivity
import ir.norlavia.modules.menu.HorizontalCategoryListAdapter
import ir.norlavia.modules.menu.TagProductsActivity
import ir.norlavia.modules.productDetail.ProductActivity
import ir.norlavia.modules.search.SearchActivity
import ir.norlavia.modules.selectCity.SelectCityActivity
import ir.norlavia.modules.selectType.SelectStoreActivity
import ir.norlavia.viewModel.CartViewModel
import ir.norlavia.viewModel.FavoriteViewModel
import ir.norlavia.viewModel.ProductViewModel
import ir.norlavia.viewModel.ProfileViewModel

class HomeFragment : Fragment() {
    /**
     * These three flags are set just before another activity is launched and are read by onResume
     * on return; onResume handles only the first set flag, in the order product, basket, favorite,
     * and clears only that one, so the others stay set until a later resume.
     */
    private var updateFavoriteItems = false
    private var updateBasketItems = false
    private var updateProduct = false
    // What requestHomeData observes; a new request drops the observers of the one before.
    private val observed = mutableListOf<LiveData<*>>()
    /**
     * Starts empty; requestMainCategoryList fills it through setItemsList once the category
     * LiveData emits a non-empty list.
     */
    private val categoryListAdapter = HorizontalCategoryListAdapter(emptyList())
    // Initialize ViewModel
    private val favoriteViewModel by lazy { ViewModelProvider(this).get(FavoriteViewModel::class.java) }
    private val profileViewModel by lazy { ViewModelProvider(this).get(ProfileViewModel::class.java) }
    private val productViewModel by lazy { ViewModelProvider(this).get(ProductViewModel::class.java) }
    /**
     * Each view model is scoped to this fragment through ViewModelProvider(this), not to the host
     * activity, and lazy delays the lookup until first use in onViewCreated.
     */
    private val homeViewModel by lazy { ViewModelProvider(this).get(HomeViewModel::class.java) }
    val cartViewModel: CartViewModel by lazy { ViewModelProvider(this).get(CartViewModel::class.java) }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    /**
     * Assigned only in showHomeData, so it exists only after the first home data emission;
     * onResume checks isInitialized because a resume can come before that.
     */
    private lateinit var adapter: HomeAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Show/hide sale type button
        if (Consts.isBothSaleAvailable(requireContext())) {
            // The button shows the label of the currently saved sale type; onActivityResult
            // refreshes it after a new pick.
            requireView().findViewById<Button>(R.id.btnSaleType).text = Consts.getSelectedSaleType(requireContext())
            requireView().findViewById<Button>(R.id.btnSaleType).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button>(R.id.btnSaleType).visibility = View.GONE
        }
        // Observe user login status
        profileViewModel.isUserLoggedIn.observe(viewLifecycleOwner) { isLoggedIn ->
            if (isLoggedIn) {
                // Get user info if logged in
                val user = UserPreferences.getInstance(requireActivity().application).loadUserInfo()
                // Logged in but with no stored user info falls back to the same guest greeting as
                // the logged-out branch.
                if (user != null) {
                    requireView().findViewById<TextView>(R.id.txtSearchView).text = "\"${user.firstName} ${user.lastName}\" عزیز ${requireContext().resources.getString(R.string.home_search_hint)}"
                } else {
                    requireView().findViewById<TextView>(R.id.txtSearchView).text = "\"مهمان عزیز\" ${requireContext().resources.getString(R.string.home_search_hint)}"
                }
            } else {
                requireView().findViewById<TextView>(R.id.txtSearchView).text = "\"مهمان عزیز\" ${requireContext().resources.getString(R.string.home_search_hint)}"
            }
        }
        // Changes the store button label only when a warehouse is saved; otherwise the layout's
        // text stays.
        setStoreName()

        requireView().findViewById<RecyclerView>(R.id.rcvCategory).adapter = categoryListAdapter
        requireView().findViewById<RecyclerView>(R.id.rcvCategory).layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        initCategoryList()
        // The clicked item is ignored; every category tap opens the same CategoryFragment dialog.
        categoryListAdapter.onItemClicked { item ->
            val dialog = CategoryFragment()
            dialog.show(requireActivity().supportFragmentManager, "CategoryFragment")
        }
        // Pull-to-refresh reruns the whole load; the spinner stops only when the home data
        // observer in requestHomeData fires.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener {
            requestHomeData()
        }
        // The listener goes on the inner imgIcon of the badge button, and the flag is set before
        // launch so onResume calls updateBasketItems on return.
        requireView().findViewById<BadgeImageButton>(R.id.btn_cart).findViewById<AppCompatImageButton>(R.id.imgIcon).setOnClickListener {
            updateBasketItems = true
            requireContext().startActivity(Intent(requireContext(), CartActivity::class.java))
        }
        requireView().findViewById<BadgeImageButton>(R.id.btn_favorite).findViewById<AppCompatImageButton>(R.id.imgIcon).setOnClickListener {
            updateFavoriteItems = true
            requireContext().startActivity(Intent(requireContext(), FavoriteActivity::class.java))
        }

        // A scene transition animates the search card into SearchActivity, using the card as the
        // shared view under the transition name from resources.
        requireView().findViewById<CardView>(R.id.btn_search).setOnClickListener {
            val searchIntent = Intent(requireActivity(), SearchActivity::class.java)
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                requireActivity(),
                requireView().findViewById<CardView>(R.id.btn_search),
                getString(R.string.search_view_transition_name)
            )
            startActivity(searchIntent, options.toBundle())
        }
        requireView().findViewById<Button>(R.id.btnStoreList).setOnClickListener {
            // Both pickers use the same request code, so onActivityResult handles a store pick and
            // a sale-type pick the same way.
            startActivityForResult(Intent(requireActivity(), SelectCityActivity::class.java), Consts.REQUEST_CODE_SELECT_CITY)
        }
        requireView().findViewById<Button>(R.id.btnSaleType).setOnClickListener {
            startActivityForResult(Intent(requireActivity(), SelectStoreActivity::class.java), Consts.REQUEST_CODE_SELECT_CITY)
        }

        // Load user info and home data
        profileViewModel.userInfo
        requestHomeData()
        // Starts the help prompt chain at the sale-type button.
        showSaleTypeCase()
    }

    private fun initCategoryList() {
        val selectedSaleType = Consts.getSelectedSaleType(requireContext())
        // Only this one fixed sale-type label shows the category strip and requests categories;
        // any other type hides the strip. onActivityResult calls this again, so switching type
        // shows or hides it.
        if (selectedSaleType == "سوپرمارکتی") {
            requireView().findViewById<RecyclerView>(R.id.rcvCategory).visibility = View.VISIBLE
            requestMainCategoryList()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcvCategory).visibility = View.GONE
        }


    }

    /**
     * The third prompt in the chain, after the store prompt; dismissing it opens the cart prompt.
     * activity?.let skips the prompt when the fragment is not attached.
     */
    private fun showCategoryCase() {
        activity?.let {
            val prefs = requireContext().getSharedPreferences("show_case_prefs", AppCompatActivity.MODE_PRIVATE)
            val showCase = ShowCaseManager(it, prefs).setOnDismissListener(object: ShowCaseManager.OnPromptDismiss {
                override fun onDismiss() {
                    showCartCase()
                }
            })
            showCase.show("CATEGORY", R.id.rcvCategory, getString(R.string.categoryTitle), "در این قسمت می‌توانید دسته‌بندی کالاها را ببینید.")
        }
    }

    /**
     * Last prompt in the chain: it sets no dismiss listener, so nothing follows it.
     */
    private fun showCartCase() {
        activity?.let {
            val prefs = requireContext().getSharedPreferences("show_case_prefs", AppCompatActivity.MODE_PRIVATE)
            val showCase = ShowCaseManager(it, prefs)
            showCase.show("CART", R.id.btn_cart, getString(R.string.shoppingCartHelpTitel), "لیست سفارش‌های خود را در قسمت سبد خرید ببینید.")
        }
    }

    private fun showSaleTypeCase() {
        activity?.let {
            val prefs = requireContext().getSharedPreferences("show_case_prefs", AppCompatActivity.MODE_PRIVATE)
            val showCase = ShowCaseManager(it, prefs).setOnDismissListener(object: ShowCaseManager.OnPromptDismiss {
                override fun onDismiss() {
                    showStoreCase()
                }
            })
            showCase.show("SALE_TYPE", R.id.btnSaleType, "نوع کالا", "در این بخش انواع کالاهای سوپرمارکتی و لوازم خانگی، قابل تفکیک است.")
        }
    }
    /**
     * Second prompt, started when the sale-type prompt is dismissed; dismissing it starts the
     * category prompt.
     */
    private fun showStoreCase() {
        activity?.let {
            val prefs = requireContext().getSharedPreferences("show_case_prefs", AppCompatActivity.MODE_PRIVATE)
            val showCase = ShowCaseManager(it, prefs).setOnDismissListener(object: ShowCaseManager.OnPromptDismiss {
                override fun onDismiss() {
                    showCategoryCase()
                }
            })
            showCase.show("STORE", R.id.btnStoreList, "لیست فروشگاه‌ها", "در این قسمت، فروشگاه مورد نظر خود را در لیست شهرها انتخاب کنید.")
        }
    }
    private fun requestMainCategoryList() {
        // When getMainCategoryList returns null nothing is observed, and a null or empty emission
        // keeps the adapter's current items; null entries are dropped before the list reaches the
        // adapter.
        productViewModel.getMainCategoryList()?.observe(viewLifecycleOwner) {
            if (!it.isNullOrEmpty()) {
                categoryListAdapter.setItemsList(it.filterNotNull())
            }
        }
    }

    private fun showHomeData(homeData: List<RowItem>) {
        // A new adapter and layout manager are made on every home emission, so the callbacks below
        // are registered again each time on the fresh adapter.
        adapter = HomeAdapter(this, homeData.toMutableList())
        val layoutManger = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.content_list).layoutManager = layoutManger

        requireView().findViewById<RecyclerView>(R.id.content_list).adapter = adapter
        adapter.setOnCountChanged(object : HomeAdapter.OnCountChange {
            override fun onChange(item: ProductDetail, oldValue: Int, newValue: Int, type: String) {
                // Builds a cart entry from the changed product, putting defaults in place of null
                // fields (empty strings, price "0", max order 0, is_fmcg 1). The entry's own count
                // argument is fixed at 1, and the real new count goes separately to
                // updateItemCount; a change from 2 to 3 calls updateItemCount(cartItem, 3).
                val cartItem = ShoppingCart(
                    item.product_kind_price_id ?: "",
                    item.product_id,
                    1,
                    item.max_order?.toInt() ?: 0,
                    item.product_title ?: "",
                    item.sale_price ?: "0",
                    item.promotion_price ?: "0",
                    item.sale_price_gift ?: "0",
                    type,
                    item.product_main_photo ?: "",
                    item.is_fresh,
                    item.is_fmcg ?: 1
                )
                cartViewModel.updateItemCount(cartItem, newValue)
            }
        })
        // Sets updateProduct so the product rows refresh through onResume after ProductActivity
        // closes; the product goes in the intent both whole and as its id and FMCG flag.
        adapter.onItemClicked { it, v, type ->
            updateProduct = true
            val i = Intent(requireContext(), ProductActivity::class.java)
            i.putExtra("itemProduct", it)
            i.putExtra(BundleKeys.PRODUCT_ID, it.product_id)
            i.putExtra(BundleKeys.IS_FMCG, it.is_fmcg)
            startActivity(i)
        }
        // Product list, banner and slide taps all carry a value, type and FMCG flag and share one
        // routing method.
        adapter.onProductListClicked { value, type, isFmcg ->
            actionOnClickType(value, type, isFmcg)
        }
        adapter.onBannerClicked { value, type, isFmcg ->
            actionOnClickType(value, type, isFmcg)
        }
        adapter.onSlideClick { value, type, isFmcg ->
            actionOnClickType(value, type, isFmcg)
        }


        requireView().findViewById<RecyclerView>(R.id.content_list).getLayoutManager()
    }

    /**
     * The value means a query, tag id, URL or category id depending on type; the "url" case sends
     * no FMCG flag, and any other type does nothing.
     */
    private fun actionOnClickType(value: String, type: String, isFmcg: Int?) {
        when (type) {
            "search" -> {
                val i = Intent(requireContext(), SearchActivity::class.java)
                i.putExtra(BundleKeys.SEARCH, value)
                i.putExtra(BundleKeys.IS_FMCG, isFmcg)
                startActivity(i)
            }

            "tag" -> {
                val i = Intent(requireContext(), TagProductsActivity::class.java)
                i.putExtra(BundleKeys.TAGID, value)
                i.putExtra(BundleKeys.IS_FMCG, isFmcg)
                startActivity(i)
            }
            "url" -> {
                val i = Intent(requireContext(), TicketActivity::class.java)
                i.putExtra(BundleKeys.URL, value)
                startActivity(i)
            }
            "category" -> {
                val i = Intent(requireContext(), CategoryProductsActivity::class.java)
                i.putExtra(BundleKeys.CATEGORY_ID, value)
                i.putExtra(BundleKeys.IS_FMCG, isFmcg)
                startActivity(i)
            }
        }
    }

    private fun requestHomeData() {
        // The loader is shown at once and hidden only by the home data observer below.
        requireView().findViewById<View>(R.id.loading).visibility = View.VISIBLE
        // Removes the observers from the previous call before subscribing again, so refreshes and
        // store changes do not stack duplicate callbacks on the same LiveData.
        observed.forEach { it.removeObservers(viewLifecycleOwner) }
        observed.clear()
        // Observe cart count
        cartViewModel.getCartLive(Consts.getSelectedSaleTypeId(requireContext())).also { observed.add(it) }.observe(viewLifecycleOwner) { cartItems ->
            var totalCount = 0
            // The cart badge adds up item counts rather than entries: two entries with counts 2
            // and 3 show 5, and a null list shows 0.
            cartItems?.forEach { item ->
                totalCount += item.count
            }
            requireView().findViewById<BadgeImageButton>(R.id.btn_cart).count = totalCount
        }

        // Observe favorite count
        favoriteViewModel.getItemsLive(Consts.getSelectedSaleTypeId(requireContext())).also { observed.add(it) }.observe(viewLifecycleOwner) { favoriteItems ->
            if (favoriteItems != null) {
                // The favorite badge counts entries, one per favorite item.
                requireView().findViewById<BadgeImageButton>(R.id.btn_favorite).count = favoriteItems.size
            } else {
                requireView().findViewById<BadgeImageButton>(R.id.btn_favorite).count = 0
            }

        }

        // Observe home data
        homeViewModel.getHomeData().also { observed.add(it) }.observe(viewLifecycleOwner) { homeData ->
            requireView().findViewById<View>(R.id.loading).visibility = View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
            showHomeData(homeData ?: emptyList())
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or other results change nothing.
        if (requestCode == Consts.REQUEST_CODE_SELECT_CITY && resultCode == Activity.RESULT_OK) {
            requireView().findViewById<Button>(R.id.btnSaleType).text = Consts.getSelectedSaleType(requireContext())
            // Runs after the button text is updated, so the strip follows the newly saved sale
            // type.
            initCategoryList()
            // Saved warehouse and store data are cleared before the extras are read, so only
            // values present in this result are saved again.
            Consts.clearWarehouseAndStoreInfo(requireContext())
            // A missing "type" extra reads as -1 and is skipped.
            data?.getIntExtra("type", -1)?.let {
                if (it != -1) Consts.saveSelectedStoreType(requireContext(), it)
            }
            // A new warehouse also empties the cart; a result without one leaves the cart as it
            // was.
            data?.getParcelableExtra<Warehouse>("warehouse")?.let { warehouse ->
                Consts.saveSelectedCity(requireContext(), warehouse)
                cartViewModel.clearCart()
            }
            data?.getParcelableExtra<StorePolygon>("polygon")?.let { polygon ->
                Consts.saveSelectedPolygon(requireContext(), polygon)
            }
            // Runs after the saves above so the label and the reload use the new selection.
            setStoreName()
            requestHomeData()
        }
    }
    private fun setStoreName() {
        val warehouse = Consts.getSelectedWarehouse(requireContext())
        // With no saved warehouse the button text is left unchanged.
        warehouse?.let {
            requireView().findViewById<Button>(R.id.btnStoreList).text = it.name.toString()
        }
    }

    override fun onResume() {
        super.onResume()
        // Skipped until showHomeData has created the adapter; after that, at most one update runs
        // per resume.
        if (::adapter.isInitialized) {
            if (updateProduct) {
                adapter.updateProduct()
                updateProduct = false
            } else if (updateBasketItems) {
                adapter.updateBasketItems()
                updateBasketItems = false
            } else if (updateFavoriteItems) {
                adapter.updateFavoriteItems()
                updateFavoriteItems = false
            }
        }
    }
}
