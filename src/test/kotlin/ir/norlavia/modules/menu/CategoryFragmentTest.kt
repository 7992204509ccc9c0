/*
 * Checks the category drawer: CategoryFragment is shown as a dialog over a bare FragmentActivity
 * for the grocery store, and its tree list is read once three top rows load. Tapping a top title
 * expands its child list, and tapping a leaf starts CategoryProductsActivity with the category id
 * and fmcg flag. The second test checks that an expanded row holder comes back collapsed when it
 * is bound to another category.
 */
package ir.norlavia.modules.menu

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import ir.norlavia.R
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.modules.chooseGroceryStore
import ir.norlavia.modules.rowTexts
import ir.norlavia.modules.rows
import ir.norlavia.modules.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CategoryFragmentTest {
    /**
     * Returns the host, whose started intents the tests read, together with the tree list.
     */
    private fun openTree(): Pair<FragmentActivity, RecyclerView> {
        chooseGroceryStore()
        // MainActivity's FAB shows the drawer the same way
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.setTheme(R.style.AppTheme)
        val drawer = CategoryFragment()
        drawer.show(host.supportFragmentManager, "CategoryFragment")
        waitFor("the category tree") {
            drawer.view?.findViewById<RecyclerView>(R.id.rclCategoryChildList)?.adapter?.itemCount == 3
        }
        val tree = drawer.requireView().findViewById<RecyclerView>(R.id.rclCategoryChildList)
        return host to tree
    }

    @Test fun groceryTreeOpensTheListOfATappedLeaf() {
        val (host, tree) = openTree()
        val titles = tree.rows(R.id.txt_title).map { it as TextView }
        assertEquals(listOf("لبنیات", "نوشیدنی", "خواربار"), titles.map { it.text.toString() })

        titles[0].performClick()
        // The expanded children sit in the first row's own rclChildList.
        val children = tree.rows(R.id.rclChildList)[0] as RecyclerView
        val milk = children.rows(R.id.txt_title).map { it as TextView }.first { it.text == "شیر" }
        milk.performClick()

        // Tapping the leaf opened the product list for category 11, marked as fmcg.
        val next = shadowOf(host).nextStartedActivity
        assertEquals(CategoryProductsActivity::class.java.name, next.component?.className)
        assertEquals("11", next.getStringExtra(BundleKeys.CATEGORY_ID))
        assertTrue(next.getBooleanExtra(BundleKeys.IS_FMCG, false))
    }

    @Test fun anExpandedRowRecycledForAnotherCategoryStartsCollapsed() {
        val (_, tree) = openTree()
        tree.rows(R.id.txt_title)[0].performClick()
        val holder = tree.findViewHolderForAdapterPosition(0) as TreeCategoryListAdapter.TreeCategoryViewHolder
        assertEquals(View.VISIBLE, holder.rclChildList.visibility)

        // scrolled away, the holder is bound to the drinks row
        (tree.adapter as TreeCategoryListAdapter).bindViewHolder(holder, 1)
        // After the rebind the child list must be hidden, although this holder was expanded for
        // row 0.
        assertEquals(View.GONE, holder.rclChildList.visibility)
        holder.txtTitle.performClick()
        // Expanding again shows only the second category's child, with none left over from the
        // first.
        assertEquals(listOf("آبمیوه"), holder.rclChildList.rowTexts(R.id.txt_title))
    }
}
