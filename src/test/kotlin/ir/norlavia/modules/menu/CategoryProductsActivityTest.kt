/*
 * Checks the product list opened for a category id: loading, sub-category titles, the sort dialog,
 * the filter sheet, the quantity stepper that writes to the Room cart, and opening a product. Each
 * test picks the grocery store, builds the activity with the id as an extra, and waits on the list
 * count. The last two tests cover empty results. One comes from a stock filter followed by a sort,
 * and the other from a category with no grocery items.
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
import ir.norlavia.modules.productDetail.ProductActivity
import ir.norlavia.modules.rowTexts
import ir.norlavia.modules.rows
import ir.norlavia.modules.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CategoryProductsActivityTest {
    /**
     * Builds and resumes CategoryProductsActivity with only the category id in its intent.
     */
    private fun open(categoryId: String) = Robolectric.buildActivity(
        CategoryProductsActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), CategoryProductsActivity::class.java)
            .putExtra(BundleKeys.CATEGORY_ID, categoryId)
    ).setup().get()

    @Test fun dairyListSortsFiltersAddsToCartAndOpensTheProduct() {
        chooseGroceryStore()
        val activity = open("10")
        val list = activity.findViewById<RecyclerView>(R.id.rcvMenu)
        waitFor("the dairy products") { list.adapter?.itemCount == 3 }
        // Sub-category titles are compared as a set, so their order is not checked.
        assertEquals(setOf("همه", "شیر", "ماست"),
            activity.findViewById<RecyclerView>(R.id.subCategoryRecycler).rowTexts(R.id.txtTitle).toSet())

        activity.findViewById<View>(R.id.sort).performClick()
        // The sort dialog is the latest dialog; choosing cheapest also updates the sort label.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cheapest).performClick()
        assertEquals(activity.getString(R.string.cheapest), activity.findViewById<TextView>(R.id.txtSortString).text.toString())
        assertEquals(listOf("شیر کم چرب میهن یک لیتری", "شیر پرچرب کاله یک لیتری", "ماست همزده کاله ۹۰۰ گرمی"),
            list.rowTexts(R.id.product_view_txt_title))

        // brand filter "کاله" keeps the chosen order
        activity.findViewById<View>(R.id.filterProduct).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        val brands = sheet.findViewById<RecyclerView>(R.id.brandRecyclerView)
        // Picks the brand row by its title and ticks it before the sheet is submitted.
        brands.rows(R.id.frameClick).first { (it.findViewById<TextView>(R.id.txtTitle)).text == "کاله" }.performClick()
        sheet.findViewById<View>(R.id.submit).performClick()
        assertEquals(listOf("شیر پرچرب کاله یک لیتری", "ماست همزده کاله ۹۰۰ گرمی"), list.rowTexts(R.id.product_view_txt_title))
        // The filter button stays selected while a filter is active.
        assertEquals(true, activity.findViewById<View>(R.id.filterProduct).isSelected)

        // the first row's plus writes the count to the Room cart
        list.rows(R.id.product_view_quantity)[0].findViewById<View>(R.id.btnPlus).performClick()
        // After filtering, the first row is product 1002; one plus tap writes count 1 to its cart
        // line, and since the Room write is asynchronous, it is polled.
        waitFor("the cart line") { cartLine("1002")?.count == 1 }

        list.rows(R.id.product_view_root_view)[1].performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ProductActivity::class.java.name, next.component?.className)
        // The second filtered row opens ProductActivity for product 1003.
        assertEquals("1003", next.getStringExtra(BundleKeys.PRODUCT_ID))
    }

    @Test fun sortingAnEmptyFilterResultKeepsItEmpty() {
        chooseGroceryStore()
        val activity = open("21")
        val list = activity.findViewById<RecyclerView>(R.id.rcvMenu)
        // Category 21 holds a single product.
        waitFor("the juices") { list.adapter?.itemCount == 1 }
        // the only juice is sold out
        activity.findViewById<View>(R.id.filterProduct).performClick()
        ShadowDialog.getLatestDialog().findViewById<SwitchCompat>(R.id.switchInventory).isChecked = true
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.submit).performClick()
        activity.findViewById<View>(R.id.sort).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cheapest).performClick()
        // The stock filter leaves nothing, and sorting afterwards must not bring rows back.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llEmptyList).visibility)
        assertEquals(0, list.adapter?.itemCount)
    }

    @Test fun categoryWithoutGroceriesShowsTheEmptyView() {
        chooseGroceryStore()
        val activity = open("50")
        waitFor("the empty view") { activity.findViewById<View>(R.id.llEmptyList).visibility == View.VISIBLE }
        // The filter section is hidden when the category has nothing to filter.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.filterSection).visibility)
    }
}
