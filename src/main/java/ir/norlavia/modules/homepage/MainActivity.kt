/*
 * Hosts the home screen and decides what it shows at start-up. On creation it shows a progress GIF
 * and asks HomeViewModel for the available sale types. It reconciles the sale-type selection
 * stored in Consts with that answer, then either installs the bottom-navigation fragments or opens
 * SelectStoreActivity for a result. That result returns through onActivityResult, which stores the
 * chosen store type, warehouse and polygon and then reaches the same decision. Consts is the
 * persisted state that both paths write and initMainPages reads. Leaving the activity takes two
 * back presses within two seconds.
 */
package ir.norlavia.modules.homepage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.cunoraz.gifview.library.GifView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.StorePolygon
import ir.norlavia.model.entities.Warehouse
import ir.norlavia.modules.homepage.home.HomeFragment
import ir.norlavia.modules.homepage.home.HomeViewModel
import ir.norlavia.modules.homepage.profile.ProfileFragment
import ir.norlavia.modules.menu.CategoryFragment
import ir.norlavia.modules.selectType.SelectStoreActivity

class MainActivity : FragmentActivity() {
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable; a second press
     * while it is still true finishes the activity.
     */
    var isBackPressed = false
    /**
     * Created on first access and scoped to this activity through ViewModelProvider, so the same
     * instance is returned across configuration changes.
     */
    private val homeViewModel: HomeViewModel by lazy {
        ViewModelProvider(this).get(HomeViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        getSaleType()
    }

    private fun getSaleType() {
        findViewById<GifView>(R.id.prgs).visibility = View.VISIBLE
        // Each emission hides the GIF, reveals the coordinator and re-runs the reconciliation and
        // initMainPages, so the main content stays hidden until the first result arrives.
        homeViewModel.getSaleType().observe(this) {
            findViewById<GifView>(R.id.prgs).visibility = View.GONE
            findViewById<CoordinatorLayout>(R.id.coordinator).visibility = View.VISIBLE
            // A null result skips all bookkeeping and goes straight to initMainPages with whatever
            // selection is already stored.
            if (it != null) {
                Consts.saveSaleTypes(this, it)
                // When the available sale type switches, the previously selected store no longer applies
                if (it.fmcg == 1 && it.notfmcg == 0) {
                    // City, polygon and store type are reset (null, null, -1) only when the stored
                    // label is the other one; if the label already matches, they are kept.
                    if (Consts.getSelectedSaleType(this) == "لوازم خانگی") {
                        Consts.saveSelectedCity(
                            this,
                            null
                        )
                        Consts.saveSelectedPolygon(
                            this,
                            null
                        )
                        Consts.saveSelectedStoreType(
                            this,
                            -1
                        )
                    }
                    Consts.saveSelectedSaleType(this, "سوپرمارکتی")
                } else if (it.fmcg == 0 && it.notfmcg == 1) {
                    // Mirror of the branch above, with the two labels swapped.
                    if (Consts.getSelectedSaleType(this) == "سوپرمارکتی") {
                        Consts.saveSelectedCity(
                            this,
                            null
                        )
                        Consts.saveSelectedPolygon(
                            this,
                            null
                        )
                        Consts.saveSelectedStoreType(
                            this,
                            -1
                        )
                    }
                    Consts.saveSelectedSaleType(this, "لوازم خانگی")
                } else if (it.fmcg == 0 && it.notfmcg == 0) {
                    // When neither flag is 1, the first label is stored but city, polygon and
                    // store type are left untouched; other combinations, such as both flags being
                    // 1, change nothing.
                    Consts.saveSelectedSaleType(this, "سوپرمارکتی")
                }
                initMainPages()
            } else
                initMainPages()
        }
    }

    private fun initMainPages() {
        // Both a city and a store type must be stored; if either is missing, the selection screen
        // opens instead and its result comes back through onActivityResult.
        if (Consts.isSelectedCity(this) && Consts.isSelectedType(this))
            setupFragments()
        else
            startSelectTypeActivity()
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with ViewPump before the activity uses it; newBase!! throws if
        // null is passed.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    private fun setupFragments() {
        // A var, because every navigation tap needs a fresh transaction and a committed
        // transaction cannot be committed again.
        var transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.main_container, HomeFragment())
        transaction.commit()

        // Each tap puts a new fragment instance in the container, so returning to a tab rebuilds
        // it; an unmatched id commits an empty transaction, and returning true marks the item as
        // selected.
        findViewById<BottomNavigationView>(R.id.bottom_nav).setOnNavigationItemSelectedListener { item ->
            transaction = supportFragmentManager.beginTransaction()
            when (item.itemId) {
                R.id.navigation_home -> transaction.replace(R.id.main_container, HomeFragment())
                R.id.navigation_info -> transaction.replace(R.id.main_container, SupportFragment())
                R.id.navigation_profile -> transaction.replace(
                    R.id.main_container,
                    ProfileFragment()
                )
            }
            transaction.commit()
            true
        }

        findViewById<FloatingActionButton>(R.id.fab_menu).setOnClickListener {
            // Shown as a dialog over the current page under a fixed tag.
            CategoryFragment().show(supportFragmentManager, "CategoryFragment")
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the store selection screen
        if (requestCode == Consts.REQUEST_CODE_SELECT_CITY) {
            if (resultCode == Activity.RESULT_OK) {
                // Stored warehouse and store info are cleared first, and a missing "type" extra
                // (read as -1) is not saved.
                Consts.clearWarehouseAndStoreInfo(this)
                if (data != null) {
                    val type = data.getIntExtra("type", -1)
                    if (type != -1) {
                        Consts.saveSelectedStoreType(this, type)
                    }
                }

                // With a warehouse, it is saved and the fragments are set up directly; without
                // one, the elvis falls back to initMainPages. The polygon is stored only after
                // this step, so it is saved after setupFragments has already run.
                data?.getParcelableExtra<Warehouse>("warehouse")?.let {
                    Consts.saveSelectedCity(
                        this,
                        it
                    )
                    setupFragments()
                }
                    ?: initMainPages()
                if (data != null) {
                    data.getParcelableExtra<StorePolygon>("polygon")?.let {
                        Consts.saveSelectedPolygon(this, it)
                    }
                }
            } else
                initMainPages()
        }
    }

    private fun startSelectTypeActivity() {
        // Uses the same request code that onActivityResult checks, so the result is routed back to
        // that branch.
        startActivityForResult(Intent(this, SelectStoreActivity::class.java), Consts.REQUEST_CODE_SELECT_CITY)
    }

    override fun onBackPressed() {
        if (isBackPressed)
            finish()
        else {
            isBackPressed = true
            Toast.makeText(this, "برای خروج دوباره دکمه بازگشت را بزنید", Toast.LENGTH_LONG).show()
            // Resets the flag after 2000 ms, so a later press starts the two-press sequence over.
            Handler().postDelayed({ isBackPressed = false }, 2000)
        }
    }
}
