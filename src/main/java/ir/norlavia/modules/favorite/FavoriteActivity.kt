/*
 * Lists the user's favorite items for the currently selected sale type in a two-column grid, or
 * shows an empty view and hides the clear button when there are none. Items are loaded in a
 * lifecycle coroutine on create, on every resume and after a confirmed clear, and each load builds
 * a fresh adapter. Tapping an item opens the product page marked as coming from favorites. Tapping
 * its like control removes it from the grid, passes it to the view model, and switches to the
 * empty view once the last item is gone.
 */
package ir.norlavia.modules.favorite

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.model.entities.FavoriteItem
import ir.norlavia.modules.productDetail.ProductActivity
import ir.norlavia.viewModel.FavoriteViewModel
import kotlinx.coroutines.launch

class FavoriteActivity : FragmentActivity() {

    private val favoriteViewModel: FavoriteViewModel by lazy {
        ViewModelProvider(this).get(FavoriteViewModel::class.java)
    }

    /**
     * Wrapping the base context routes this activity's view inflation through ViewPump.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)
        // The buttons are wired before the first load. Because onResume also calls initItems, the
        // first start loads the list twice.
        initData()

        initItems()
    }

    private fun initData() {
        findViewById<AppCompatImageButton>(R.id.backPress).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.backToProductList).setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.clearFavorites).apply {
            setOnClickListener {
                AlertDialog.Builder(this@FavoriteActivity).apply {
                    setMessage("آیا از خالی کردن لیست علاقه‌مندی‌ها مطمئن هستید؟")
                    setPositiveButton("بله") { dialog, which ->
                        favoriteViewModel.clearAll()
                        // Handler() binds to the main looper here, and the reload is posted 100 ms
                        // after clearAll returns; that delay is the only thing placing the reload
                        // after the clear.
                        Handler().postDelayed({
                            initItems()
                        }, 100)
                    }
                    setNegativeButton("خیر") { dialog, which ->

                    }
                    show()
                }
            }
        }
    }

    private fun initItems() {
        lifecycleScope.launch {
            // The sale type id is read anew on each load, so a change to it takes effect on the
            // next resume.
            val items = favoriteViewModel.getItems(Consts.getSelectedSaleTypeId(this@FavoriteActivity))
            if (items.isNotEmpty()) {
                setRecyclerVisibility(true)
                initialRecyclerView(items)
            } else {
                setRecyclerVisibility(false)
            }
        }
    }

    private fun initialRecyclerView(items: List<FavoriteItem>) {
        findViewById<RecyclerView>(R.id.favoriteRecyclerView).layoutManager = LinearLayoutManager(this)
        // The grid of two vertical columns replaces the linear manager set on the line above.
        findViewById<RecyclerView>(R.id.favoriteRecyclerView).layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        // The cast throws ClassCastException if getItems returns any List that is not an
        // ArrayList.
        val adapter = FavoriteListAdapter(items as ArrayList<FavoriteItem>)
        findViewById<RecyclerView>(R.id.favoriteRecyclerView).adapter = adapter
        adapter.setOnclickListener(object : FavoriteListAdapter.OnClickListener {
            override fun onClick(position: Int, item: FavoriteItem) {
                Intent(this@FavoriteActivity, ProductActivity::class.java).apply {
                    putExtra(BundleKeys.PRODUCT_ID, item.product_id)
                    putExtra(BundleKeys.IS_FMCG, item.isFmcg)
                    putExtra(BundleKeys.FROM_FAVORITE, true)
                    startActivity(this)
                }
            }
        })
        adapter.setLikeListener(object : FavoriteListAdapter.OnClickListener {
            override fun onClick(position: Int, item: FavoriteItem) {
                // The item is removed from the adapter before the view model is told. itemCount is
                // then checked after the removal, so deleting the only remaining item gives 0 and
                // shows the empty view.
                adapter.removeItem(position)
                favoriteViewModel.updateData(item)
                if (adapter.itemCount == 0) {
                    setRecyclerVisibility(false)
                }
            }
        })
    }

    /**
     * Toggles the list, clear button and empty view together, so the clear button is only visible
     * while the list is.
     */
    private fun setRecyclerVisibility(visibility: Boolean) {
        if (visibility) {
            findViewById<RecyclerView>(R.id.favoriteRecyclerView).visibility = View.VISIBLE
            findViewById<Button>(R.id.clearFavorites).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.emptyView).visibility = View.GONE
        } else {
            findViewById<RecyclerView>(R.id.favoriteRecyclerView).visibility = View.GONE
            findViewById<Button>(R.id.clearFavorites).visibility = View.GONE
            findViewById<LinearLayout>(R.id.emptyView).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to this screen, so items changed in the product page opened from
        // here appear on coming back.
        initItems()
    }
}
