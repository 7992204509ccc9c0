/*
 * Covers the map step of store selection: openMap() goes through SelectStoreActivity's grocery
 * province and city lists to the jet or scheduled button, then the tests pick a store on the map,
 * follow the location permission until the map closes, and recreate the activity. Results come
 * from the shadow's result intent and code, and the scheduled flag from the user_prefs
 * preferences. ShopServer.ensureStarted() runs before each test.
 */
package ir.norlavia.modules.selectCity

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.map.sdk_map.maps.MapView
import ir.norlavia.R
import ir.norlavia.model.entities.StorePolygon
import ir.norlavia.model.entities.Warehouse
import ir.norlavia.modules.idleUntil
import ir.norlavia.modules.row
import ir.norlavia.modules.selectType.SelectStoreActivity
import ir.norlavia.server.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CityMapFragmentTest {
    /**
     * A getter, so each read fetches the preferences afresh after the activity has written them.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", Context.MODE_PRIVATE)

    @Before
    fun server() {
        ShopServer.ensureStarted()
    }

    /** A first pick, nothing saved: grocery → Tehran (a city with a map) → its jet or scheduled button → the map screen. */
    private fun openMap(button: Int, controller: ActivityController<SelectStoreActivity> =
        Robolectric.buildActivity(SelectStoreActivity::class.java)): Activity {
        // The controller is a parameter so turnedMapStillSearches can keep it and recreate the
        // same activity; setup() takes it to resumed.
        val picker = controller.setup().get()
        idleUntil("sale types") { picker.findViewById<View>(R.id.prgs).visibility == View.GONE }
        picker.findViewById<View>(R.id.btnGrocery).performClick()
        // Two provinces are expected before the first one is expanded.
        idleUntil("provinces") { picker.findViewById<RecyclerView>(R.id.rclProvinceList)?.adapter?.itemCount == 2 }
        val provinces = picker.findViewById<RecyclerView>(R.id.rclProvinceList)
        // Clicking a province row expands it to show its cities in rclChildList; clicking the
        // first city shows its buttons, and the chosen one opens the map.
        provinces.row(0).performClick()
        val cities = provinces.row(0).findViewById<RecyclerView>(R.id.rclChildList)
        cities.row(0).performClick()
        cities.row(0).findViewById<View>(button).performClick()
        idleUntil("map") { picker.findViewById<View>(R.id.map_view) != null }
        return picker
    }

    // J6: the city centre has no jet store (no-service card); an empty search is refused; the searched
    // neighbourhood's polygon has one, and picking it returns store, polygon and map centre.
    @Test
    fun pickJetStoreOnMap() {
        val picker = openMap(R.id.btnJet)
        // The map opens on the city centre, where no jet store serves, so the no-service card
        // shows first.
        idleUntil("no-service card") { picker.findViewById<View>(R.id.cardNoServiceMessage).visibility == View.VISIBLE }
        assertEquals("در این مکان امکان سرویس دهی برای تحویل سریع 2 ساعته وجود ندارد.",
            picker.findViewById<TextView>(R.id.txtNoService).text.toString())

        // An empty neighbourhood search gives a message instead of suggestions.
        picker.findViewById<View>(R.id.searchBtn).performClick()
        assertEquals("لطفا نام محله خود را وارد کنید", ShadowToast.getTextOfLatestToast())
        picker.findViewById<EditText>(R.id.searchQuery).setText("ونک")
        picker.findViewById<RecyclerView>(R.id.suggestRecycler).row(0).performClick()
        val stores = picker.findViewById<RecyclerView>(R.id.rclJetStoresList)
        stores.row(0).findViewById<View>(R.id.btnSelectStore).performClick()

        val result = shadowOf(picker).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // The result carries store 101, the picked polygon and the map centre 35.757, 51.41, each
        // coordinate checked within 1e-6.
        assertEquals(101, result.getParcelableExtra<Warehouse>("warehouse")!!.code)
        assertEquals(1, result.getParcelableExtra<StorePolygon>("polygon")!!.meta!!.name)
        assertEquals(35.757, result.getDoubleExtra("lat", 0.0), 1e-6)
        assertEquals(51.41, result.getDoubleExtra("lng", 0.0), 1e-6)
    }

    // A scheduled pick returns the central store as not-jet and saves scheduled delivery.
    @Test
    fun scheduledPickIsNotJet() {
        val picker = openMap(R.id.btnScheduled)
        val stores = picker.findViewById<RecyclerView>(R.id.rclJetStoresList)
        stores.row(0).findViewById<View>(R.id.btnSelectStore).performClick()
        val store = shadowOf(picker).resultIntent.getParcelableExtra<Warehouse>("warehouse")!!
        assertEquals(55701, store.code)
        // The central store 55701 comes back with isJet 0, and SCHEDULE_DELIVERY is saved as true.
        assertEquals(0, store.isJet)
        assertEquals(true, prefs.getBoolean("SCHEDULE_DELIVERY", false))
    }

    // Location granted in the system dialog turns the user's location on; leaving the map stops the
    // location updates and destroys the map view.
    @Test
    fun grantedLocationIsFollowedUntilTheMapCloses() {
        val picker = openMap(R.id.btnJet) as SelectStoreActivity
        idleUntil("location asked") { shadowOf(picker).lastRequestedPermission != null }
        val request = shadowOf(picker).lastRequestedPermission
        // Robolectric records a permission request without answering it, so the test grants the
        // permissions on the shadow application and then calls onRequestPermissionsResult itself
        // with every entry granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        // The map fragment is the nav host's primary navigation fragment; its map must exist by
        // now with the location component on.
        val fragment = picker.supportFragmentManager.findFragmentById(R.id.nav_host_select_store)!!
            .childFragmentManager.primaryNavigationFragment as CityMapFragment
        assertTrue(fragment.map!!.locationComponent.isLocationComponentEnabled)
        val locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java))
        assertTrue(locations.locationUpdateListeners.isNotEmpty())

        // The map view is held before going back so it can still be used after it leaves the
        // layout.
        val mapView = picker.findViewById<MapView>(R.id.map_view)
        picker.findViewById<View>(R.id.btnBackToList).performClick()
        idleUntil("store list") { picker.findViewById<View>(R.id.map_view) == null }
        assertTrue(locations.locationUpdateListeners.isEmpty())
        // A map view torn down with its fragment must not run a getMapAsync callback, even after
        // the main looper drains its queued tasks.
        var handedOver = false
        mapView.getMapAsync { handedOver = true }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(handedOver)
    }

    // A turned screen keeps the map's city: the neighbourhood search still answers.
    @Test
    fun turnedMapStillSearches() {
        val controller = Robolectric.buildActivity(SelectStoreActivity::class.java)
        openMap(R.id.btnJet, controller)
        // recreate() destroys and rebuilds the activity as a screen turn would, and the map is
        // waited for again in the new instance.
        val picker = controller.recreate().get()
        idleUntil("map") { picker.findViewById<View>(R.id.searchQuery) != null }
        picker.findViewById<EditText>(R.id.searchQuery).setText("ونک")
        // The test passes only if a suggestion row can be read after typing; there is no further
        // assertion.
        picker.findViewById<RecyclerView>(R.id.suggestRecycler).row(0)
    }
}
