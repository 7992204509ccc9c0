/*
 * Drives ProductActivity under Robolectric after chooseGroceryStore(), opening each product
 * through an intent whose only extra is the product id. Each test waits for the title before
 * reading views by id, then checks prices and discount, the cart line and badge after adding, the
 * stored favourite, the specification rows, the sold-out bar, or the message and finish for an id
 * the store lacks.
 */
package ir.norlavia.modules.productDetail

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import ir.norlavia.R
import ir.norlavia.customs.BadgeImageButton
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.modules.cartLine
import ir.norlavia.modules.chooseGroceryStore
import ir.norlavia.modules.repository
import ir.norlavia.modules.waitFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProductActivityTest {
    /**
     * Builds the activity, takes it through create, start and resume with setup(), and returns it.
     */
    private fun open(productId: String) = Robolectric.buildActivity(
        ProductActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ProductActivity::class.java)
            .putExtra(BundleKeys.PRODUCT_ID, productId)
    ).setup().get()

    private fun ProductActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test fun discountedProductIsShownLikedAddedToCartAndSpecified() {
        chooseGroceryStore()
        val activity = open("1001")
        // The assertions below run only after this exact title appears, so they never read the
        // views before the product is shown.
        waitFor("the product") { activity.text(R.id.txt_big_title) == "شیر کم چرب میهن یک لیتری" }
        assertEquals("16,000تومان", activity.text(R.id.txt_price))
        assertEquals("18,000", activity.text(R.id.txt_old_price))
        // The discount shown is the old price minus the new one: 18,000 − 16,000 = 2,000.
        assertEquals("2,000 تومان", activity.text(R.id.edtDiscountCodeInput))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.discount_section).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.sold_out).visibility)

        activity.findViewById<View>(R.id.addToBasket).performClick()
        waitFor("the cart line and the badge") {
            // Both the stored cart line for 1001 and the badge count must reach one; checking only
            // one could pass before the other catches up.
            cartLine("1001")?.count == 1 && activity.findViewById<BadgeImageButton>(R.id.btn_cart).count == 1
        }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.quantity).visibility)

        activity.findViewById<View>(R.id.like).performClick()
        // The favourite lookup runs inside runBlocking on Dispatchers.IO, so it stays off the main
        // thread while the condition still gets a plain value.
        waitFor("the favourite") { runBlocking(Dispatchers.IO) { repository().getFavoriteItem("1001") } != null }

        activity.findViewById<View>(R.id.detailButton).performClick()
        waitFor("the specifications") {
            // The specifications show in a fragment tagged ProductActivity; any missing link in
            // this chain gives 0 through the elvis, so the condition stays false until rows exist.
            activity.supportFragmentManager.findFragmentByTag("ProductActivity")?.view
                ?.findViewById<RecyclerView>(R.id.rcvSpecification)?.adapter?.itemCount ?: 0 > 0
        }
    }

    @Test fun specificationsOpenedTwiceListTheKindsOnce() {
        chooseGroceryStore()
        val activity = open("2001")
        waitFor("the product") { activity.text(R.id.txt_big_title).isNotEmpty() }
        fun rows(): Int {
            activity.findViewById<View>(R.id.detailButton).performClick()
            var count = 0
            waitFor("the specifications") {
                count = activity.supportFragmentManager.findFragmentByTag("ProductActivity")?.view
                    ?.findViewById<RecyclerView>(R.id.rcvSpecification)?.adapter?.itemCount ?: 0
                count > 0
            }
            // dismissNow() removes the dialog at once, so the second call opens a fresh one
            // instead of finding the old one by tag.
            activity.productSpecificationsDialogFragment!!.dismissNow()
            return count
        }
        // two features, the barcode, the colour and the warranty
        assertEquals(5, rows())
        // Opening the specifications again must not add rows: the count stays 5 rather than
        // growing with each opening.
        assertEquals(5, rows())
    }

    @Test fun soldOutProductShowsTheSoldOutBar() {
        chooseGroceryStore()
        val activity = open("1004")
        waitFor("the product") { activity.text(R.id.txt_big_title).isNotEmpty() }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.sold_out).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.price_section).visibility)
    }

    @Test fun productMissingFromTheStoreSaysSoAndCloses() {
        chooseGroceryStore()
        val activity = open("9999")
        // Id 9999 is one the store lacks: a message is shown and the activity finishes.
        waitFor("the message") { ShadowToast.getTextOfLatestToast() == "اطلاعات محصول در دسترس نیست!" }
        assertTrue(activity.isFinishing)
    }
}
