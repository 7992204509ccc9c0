/*
 * Seeds three favourites through the repository on the IO dispatcher, then opens FavoriteActivity
 * and checks it end to end. Tapping a card starts ProductActivity, tapping that card's like icon
 * removes the item from both the adapter and the repository, and the clear button with its
 * confirmation empties the list and shows the empty view. The seeding is wrapped in runBlocking
 * and finishes before the activity is built, so its first load already holds all three items. The
 * test waits on each asynchronous step before acting on the result.
 */
package ir.norlavia.modules.favorite

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.norlavia.R
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.model.entities.FavoriteItem
import ir.norlavia.modules.chooseGroceryStore
import ir.norlavia.modules.productDetail.ProductActivity
import ir.norlavia.modules.repository
import ir.norlavia.modules.rows
import ir.norlavia.modules.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class FavoriteActivityTest {
    @Test fun favouritesOpenProductsAreRemovedAndCleared() {
        chooseGroceryStore()
        runBlocking(Dispatchers.IO) {
            // Each item gets the same last argument, 1, that getFavoriteItems(1) is queried with
            // at the end.
            listOf("1001" to "شیر کم چرب میهن یک لیتری", "1003" to "ماست همزده کاله ۹۰۰ گرمی", "1005" to "برنج هاشمی طبیعت ۵ کیلویی")
                .forEach { (id, title) -> repository().updateFavoriteItem(FavoriteItem("", id, title, "", 1)) }
        }
        val activity = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.favoriteRecyclerView)
        // Polls because the adapter fills asynchronously after setup.
        waitFor("the favourites") { grid.adapter?.itemCount == 3 }
        assertEquals(2, (grid.layoutManager as GridLayoutManager).spanCount)

        // The click goes to the parent of the name text, the card view, not to the text itself.
        grid.rows(R.id.txtProductName)[0].let { it.parent as View }.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ProductActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra(BundleKeys.FROM_FAVORITE, false))
        // This id is used at the removal step to prove that the like icon in row 0 removed the
        // same product that was just opened.
        val opened = next.getStringExtra(BundleKeys.PRODUCT_ID)!!

        grid.rows(R.id.like)[0].performClick()
        // Both conditions are needed: the adapter drops from 3 to 2 rows, and the repository no
        // longer returns the opened id.
        waitFor("the removal") { grid.adapter?.itemCount == 2 && runBlocking(Dispatchers.IO) { repository().getFavoriteItem(opened) } == null }

        activity.findViewById<View>(R.id.clearFavorites).performClick()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the empty view") { activity.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        // The repository must also be empty, not just the screen.
        assertTrue(runBlocking(Dispatchers.IO) { repository().getFavoriteItems(1) }.isEmpty())
    }
}
