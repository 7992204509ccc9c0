/*
 * A fresh MainActivity with no store chosen fetches sale types from the local ShopServer, stores
 * them in user_prefs and starts SelectStoreActivity for a result. The test acts as the picker: it
 * writes the sale type and delivers a Warehouse result. It then checks the stored store fields and
 * the routing of the tabs and the floating button. ShopServer must be running before each test
 * because the activity's first request goes to it.
 */
package ir.norlavia.modules.homepage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import ir.norlavia.R
import ir.norlavia.model.entities.Warehouse
import ir.norlavia.modules.idleUntil
import ir.norlavia.modules.homepage.home.HomeFragment
import ir.norlavia.modules.homepage.profile.ProfileFragment
import ir.norlavia.modules.selectType.SelectStoreActivity
import ir.norlavia.server.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun server() {
        ShopServer.ensureStarted()
    }

    // J4: sale type fetched and saved; nothing picked yet → store picker for result 100; a picked
    // store is saved and Home shows; the tabs and the FAB route; a double back press exits.
    @Test
    fun picksStoreThenShowsTabs() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val prefs = main.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
        // The coordinator becomes visible only after the sale type request completes.
        idleUntil("sale type") { main.findViewById<View>(R.id.coordinator).visibility == View.VISIBLE }
        assertTrue(prefs.getString("sale_types_key", "")!!.contains("fmcg"))
        // The picker must be started with startActivityForResult, not as a plain start.
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(SelectStoreActivity::class.java.name, pick.intent.component?.className)
        assertEquals(100, pick.requestCode)

        // what the picker leaves behind: the sale type in the prefs, the store in the result
        prefs.edit().putString("user_selected_sale_type", "سوپرمارکتی").commit()
        // Only code and phone are checked below; they should end up as 201 and 02634000201 in the
        // prefs.
        val store = Warehouse(
            cityId = 310, cityName = "karaj", cityNameFa = "کرج", code = 201, name = "فروشگاه - کرج گوهردشت",
            phone = "02634000201", address = null, id = 3, imageUrl = null, status = "active", hasMap = 0,
            isWalletInFmcg = 0, isWalletInNotFmcg = 0, fmcg = 1, notfmcg = 0, isJet = 0
        )
        // receiveResult calls the activity's result handler with the original request, so the
        // request code must match.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("warehouse", store))
        // The store's code is saved as the city code.
        assertEquals(201, prefs.getInt("user_selected_city_code", -1))
        assertEquals("02634000201", prefs.getString("user_selected_city_support_phone", ""))
        idleUntil("home") { main.supportFragmentManager.findFragmentById(R.id.main_container) is HomeFragment }

        val tabs = main.findViewById<BottomNavigationView>(R.id.bottom_nav)
        tabs.selectedItemId = R.id.navigation_info
        idleUntil("support tab") { main.supportFragmentManager.findFragmentById(R.id.main_container) is SupportFragment }
        tabs.selectedItemId = R.id.navigation_profile
        idleUntil("profile tab") { main.supportFragmentManager.findFragmentById(R.id.main_container) is ProfileFragment }
        main.findViewById<View>(R.id.fab_menu).performClick()
        // The floating button opens the category drawer as a tagged fragment, not in
        // main_container.
        idleUntil("category drawer") { main.supportFragmentManager.findFragmentByTag("CategoryFragment") != null }
        assertNotNull(main.supportFragmentManager.findFragmentByTag("CategoryFragment"))

        main.onBackPressed()
        // The first back press does not finish the activity; only the second one does.
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
