/*
 * Checks the product list opened for a tag id. The sort chosen in the dialog must survive a pass
 * through the filter sheet, and the plus button must write to the Room cart. An empty filter
 * result must stay empty after sorting. Each test picks the grocery store, builds
 * TagProductsActivity with the tag id extra, and waits for three products.
 */
package ir.norlavia.modules.menu

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import ir.norlavia.R
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.modules.cartLine
import ir.norlavia.modules.chooseGroceryStore
import ir.norlavia.modules.rowTexts
import ir.norlavia.modules.rows
import ir.norlavia.modules.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TagProductsActivityTest {
    @Test fun tagListKeepsItsSortThroughTheFilterAndAddsToCart() {
        chooseGroceryStore()
        val activity = Robolectric.buildActivity(
            TagProductsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), TagProductsActivity::class.java)
                .putExtra(BundleKeys.TAGID, "1")
        ).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rcvMenu)
        waitFor("the tag's products") { list.adapter?.itemCount == 3 }

        activity.findViewById<View>(R.id.sort).performClick()
        // The latest dialog is the sort dialog just opened.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mostExpensive).performClick()
        val mostExpensiveFirst = listOf("برنج هاشمی طبیعت ۵ کیلویی", "ماست همزده کاله ۹۰۰ گرمی", "شیر کم چرب میهن یک لیتری")
        // The tagged products come from different categories and are ordered by price alone.
        assertEquals(mostExpensiveFirst, list.rowTexts(R.id.product_view_txt_title))

        activity.findViewById<View>(R.id.filterProduct).performClick()
        // Submitting the filter sheet unchanged must not reorder the sorted rows.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.submit).performClick()
        assertEquals(mostExpensiveFirst, list.rowTexts(R.id.product_view_txt_title))

        list.rows(R.id.product_view_quantity)[0].findViewById<View>(R.id.btnPlus).performClick()
        // The first row is the most expensive product, id 1005, and its plus writes count 1 to the
        // cart asynchronously.
        waitFor("the cart line") { cartLine("1005")?.count == 1 }
    }

    @Test fun sortingAnEmptyFilterResultKeepsItEmpty() {
        chooseGroceryStore()
        val activity = Robolectric.buildActivity(
            TagProductsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), TagProductsActivity::class.java)
                .putExtra(BundleKeys.TAGID, "2")
        ).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rcvMenu)
        waitFor("the tag's products") { list.adapter?.itemCount == 3 }
        // the juice is sold out, so juice in stock is nothing
        activity.findViewById<RecyclerView>(R.id.subCategoryRecycler).rows(R.id.frameClick)
            .first { it.findViewById<TextView>(R.id.txtTitle).text == "آبمیوه" }.performClick()
        // Narrowed to the juice sub-category, the stock filter leaves nothing.
        activity.findViewById<View>(R.id.filterProduct).performClick()
        ShadowDialog.getLatestDialog().findViewById<SwitchCompat>(R.id.switchInventory).isChecked = true
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.submit).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llEmptyList).visibility)

        activity.findViewById<View>(R.id.sort).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.mostExpensive).performClick()
        // Sorting an empty result keeps the empty view and an adapter with zero rows.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llEmptyList).visibility)
        assertEquals(0, list.adapter?.itemCount)
    }
}
