/*
 * Exercises SearchActivity: typing shows a suggestion card, picking a suggestion hides it and
 * lists products that can be added to the cart or opened in ProductActivity, and a term with no
 * match shows the empty view. A second test cycles the activity through stop and restart, checking
 * that the typed text survives and that one edit adds exactly one lifecycle observer.
 */
package ir.norlavia.modules.search

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ir.norlavia.R
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.modules.cartLine
import ir.norlavia.modules.chooseGroceryStore
import ir.norlavia.modules.productDetail.ProductActivity
import ir.norlavia.modules.rowTexts
import ir.norlavia.modules.rows
import ir.norlavia.modules.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    @Test fun suggestionSearchesThenAddsAndOpensAndNothingFoundShowsTheEmptyView() {
        chooseGroceryStore()
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val suggestions = activity.findViewById<RecyclerView>(R.id.rclSuggestionsList)
        activity.findViewById<EditText>(R.id.et_search).setText("شیر")
        waitFor("the suggestions") {
            activity.findViewById<View>(R.id.cardSuggestion).visibility == View.VISIBLE && suggestions.adapter != null
        }
        assertTrue(suggestions.rowTexts(R.id.txt_title).contains("شیر"))
        // The click goes to the title's parent view, the row around it, not to the title text.
        suggestions.rows(R.id.txt_title)[0].let { it.parent as View }.performClick()

        val results = activity.findViewById<RecyclerView>(R.id.rclProductsList)
        // The suggestion yields two products; their order is not checked, so the cart and start
        // checks below accept either 1001 or 1002.
        waitFor("the results") { results.adapter?.itemCount == 2 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.cardSuggestion).visibility)
        results.rows(R.id.product_view_quantity)[0].findViewById<View>(R.id.btnPlus).performClick()
        waitFor("the cart line") { cartLine("1001")?.count == 1 || cartLine("1002")?.count == 1 }
        results.rows(R.id.product_view_root_view)[0].performClick()
        // Robolectric records the started intent instead of launching ProductActivity, so its
        // class and product id are read from the shadow.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ProductActivity::class.java.name, next.component?.className)
        assertTrue(next.getStringExtra(BundleKeys.PRODUCT_ID) in setOf("1001", "1002"))

        // The refresh listener fired next runs the search for this term, which matches nothing.
        activity.findViewById<EditText>(R.id.et_search).setText("قهوه")
        activity.findViewById<SwipeRefreshLayout>(R.id.srlProductsList).let { srl ->
            // the pull gesture's listener, as SwipeRefreshLayout calls it
            (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
                .get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
        waitFor("the empty view") { activity.findViewById<View>(R.id.llEmptyList).visibility == View.VISIBLE }
    }

    @Test fun comingBackFromProductsKeepsTheTypedTextAndOneRequestPerEdit() {
        chooseGroceryStore()
        val controller = Robolectric.buildActivity(SearchActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java).putExtra(BundleKeys.SEARCH, "شیر")).setup()
        val activity = controller.get()
        val field = activity.findViewById<EditText>(R.id.et_search)
        assertEquals("شیر", field.text.toString())
        field.setText("ماست")
        // two products opened and closed
        repeat(2) { controller.pause().stop().restart().start().resume() }
        assertEquals("ماست", field.text.toString())

        // each suggestion request observes the activity once
        val lifecycle = activity.lifecycle as LifecycleRegistry
        // Counted after the restarts, so observers added by the lifecycle cycling are not mistaken
        // for the one this edit adds.
        val observers = lifecycle.observerCount
        field.setText("ماست همزده")
        assertEquals(observers + 1, lifecycle.observerCount)
    }
}
