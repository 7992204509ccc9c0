/*
 * Picks a store through SelectStoreActivity's grocery province and city lists, and through
 * SelectCityActivity for a sale type already saved in user_prefs. Each pick must end with
 * RESULT_OK and the chosen Warehouse under the warehouse extra; the grocery path also saves its
 * sale type, and the city search narrows the two provinces to one.
 */
package ir.norlavia.modules.selectType

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import ir.norlavia.R
import ir.norlavia.model.entities.Warehouse
import ir.norlavia.modules.idleUntil
import ir.norlavia.modules.row
import ir.norlavia.modules.selectCity.SelectCityActivity
import ir.norlavia.server.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectStoreActivityTest {
    @Before
    fun server() {
        ShopServer.ensureStarted()
    }

    // J5: grocery → provinces (search narrows them) → city → its store; the store comes back as the result.
    @Test
    fun pickGroceryStoreFromCityList() {
        val picker = Robolectric.buildActivity(SelectStoreActivity::class.java).setup().get()
        idleUntil("sale types") { picker.findViewById<View>(R.id.prgs).visibility == View.GONE }
        picker.findViewById<View>(R.id.btnGrocery).performClick()
        idleUntil("provinces") { picker.findViewById<RecyclerView>(R.id.rclProvinceList)?.adapter?.itemCount == 2 }
        val provinces = picker.findViewById<RecyclerView>(R.id.rclProvinceList)
        // Typing a city name filters the province list at once, from two rows to one.
        picker.findViewById<EditText>(R.id.edtSearchCity).setText("کرج")
        assertEquals(1, provinces.adapter!!.itemCount)

        provinces.row(0).performClick()
        val cities = provinces.row(0).findViewById<RecyclerView>(R.id.rclChildList)
        cities.row(0).performClick()
        // The store row sits in a list nested in the city row, which is itself nested in the
        // province row.
        cities.row(0).findViewById<RecyclerView>(R.id.rclStoreList).row(0).performClick()

        // Choosing the store finishes the activity with store 201 as its result and saves the
        // grocery sale type.
        assertTrue(picker.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(201, shadowOf(picker).resultIntent.getParcelableExtra<Warehouse>("warehouse")!!.code)
        val prefs = picker.getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
        assertEquals("سوپرمارکتی", prefs.getString("user_selected_sale_type", ""))
    }

    // J5 from the store-name button: the saved sale type (home appliances) → the online store.
    @Test
    fun pickOnlineStoreForSavedSaleType() {
        // commit() writes synchronously, so the saved sale type is in place before the activity
        // below is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit()
            .putString("user_selected_sale_type", "لوازم خانگی").commit()
        // Starts at SelectCityActivity directly, so the saved sale type stands in place of the
        // sale-type choice.
        val picker = Robolectric.buildActivity(SelectCityActivity::class.java).setup().get()
        idleUntil("provinces") { picker.findViewById<RecyclerView>(R.id.rclProvinceList).adapter?.itemCount == 2 }
        val provinces = picker.findViewById<RecyclerView>(R.id.rclProvinceList)
        provinces.row(0).performClick()
        // The online-store button in the expanded province row returns store 55701 without
        // choosing a city.
        provinces.row(0).findViewById<View>(R.id.btnOnlineStore).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        assertEquals(55701, shadowOf(picker).resultIntent.getParcelableExtra<Warehouse>("warehouse")!!.code)
    }
}
