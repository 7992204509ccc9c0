/*
 * Runs MainActivity's home tab as a guest on a tall w360dp-h2000dp screen so that more rows get
 * laid out and bound. setUp chooses a store and logs out before each test. openHome waits until
 * the outer content_list has rows. rowsOf collects the HomeItemAdapter of every nested
 * RecyclerView that `all` finds under that list. The tests cover the greeting and badges, how
 * HomeAdapter treats empty and rebound rows, observers after refresh, the gift minimum, and a
 * slide that opens a URL.
 */
package ir.norlavia.modules.homepage

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import ir.norlavia.R
import ir.norlavia.customs.QuantityViewPicker
import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.model.entities.RowItem
import ir.norlavia.model.repositories.UserInfoRepository
import ir.norlavia.modules.all
import ir.norlavia.modules.app
import ir.norlavia.modules.homepage.adapter.HomeAdapter
import ir.norlavia.modules.homepage.adapter.HomeItemAdapter
import ir.norlavia.modules.homepage.home.HomeFragment
import ir.norlavia.modules.homepage.home.TicketActivity
import ir.norlavia.modules.idleUntil
import ir.norlavia.modules.row
import ir.norlavia.modules.storeChosen
import ir.norlavia.viewModel.CartViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class HomeFragmentTest {

    @Before
    fun setUp() {
        storeChosen()
        // Logging out makes every test start as a guest, which the greeting check depends on.
        UserInfoRepository.getInstance(app).logout()
    }

    private fun openHome(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The safe call and the 0 fallback keep polling while the list or its adapter is not there
        // yet.
        idleUntil("home rows") { (main.findViewById<RecyclerView?>(R.id.content_list)?.adapter?.itemCount ?: 0) > 0 }
        return main
    }

    private fun rowsOf(list: RecyclerView) =
        list.all(RecyclerView::class.java).mapNotNull { it.adapter as? HomeItemAdapter }

    @Test
    fun homeShowsGuestGreetingRowsAndCountsTheCartAndFavourites() {
        val main = openHome()
        // The cart is cleared after the activity opens, so the badge counts from zero.
        CartViewModel(app).clearCart()
        assertTrue(main.findViewById<TextView>(R.id.txtSearchView).text.contains("مهمان عزیز"))
        val list = main.findViewById<RecyclerView>(R.id.content_list)
        assertTrue(list.adapter is HomeAdapter)
        // 55701 gets slider, special offers, banner, gift vitrine and best sellers
        assertEquals(5, list.adapter!!.itemCount)
        idleUntil("product cards") { rowsOf(list).any { it.type == "products" && it.itemCount > 0 } }

        // Finds the first products adapter, then the RecyclerView holding that exact instance
        // (===), and takes its first card.
        val card = rowsOf(list).first { it.type == "products" }.let { a ->
            list.all(RecyclerView::class.java).first { it.adapter === a }.getChildAt(0)
        }
        card.findViewById<QuantityViewPicker>(R.id.productQuantity).findViewById<ImageView>(R.id.btnPlus).performClick()
        card.findViewById<ImageView>(R.id.like).performClick()
        val cart = main.findViewById<android.view.View>(R.id.btn_cart).findViewById<TextView>(R.id.txtCount)
        val fav = main.findViewById<android.view.View>(R.id.btn_favorite).findViewById<TextView>(R.id.txtCount)
        // The cart badge must read exactly 1 after one plus. Favourites are not cleared here, so
        // that badge only has to be at least 1.
        idleUntil("badges") { cart.text == "1" && fav.text.toString().toInt() >= 1 }
    }

    @Test
    fun emptyRowsDropOutAndReboundRowsKeepOneInnerAdapter() {
        val main = openHome()
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }
        val list = main.findViewById<RecyclerView>(R.id.content_list)
        // a special offer without a promotion price, a banner and a gift vitrine with nothing in them
        val plain = ProductDetail("1002", "5002", "شیر پرچرب کاله یک لیتری", null, "190000", null, "0", "5", null, "3",
            1, 0, "شیر", "11", null, null, null, null, null, null, null, null)
        // The adapter is built by hand with three rows, so its behaviour does not depend on what
        // the server returns.
        val adapter = HomeAdapter(home, mutableListOf(RowItem(listOf(plain), "ویژه", clickid = "special_offer", type = "products"),
            RowItem(emptyList(), type = "banner"), RowItem(emptyList(), type = "gift")))
        list.adapter = adapter
        // Three rows were given; the count settling at 2 shows that one empty row drops out.
        idleUntil("the empty gift row dropped") { adapter.itemCount == 2 }
        // Each pass rebinds every row and forces row 1 to be laid out again; both passes must
        // leave a single product adapter.
        repeat(2) { adapter.notifyDataSetChanged(); list.row(1) }
        assertEquals(1, adapter.productAdapters.size)
        val card = list.row(0).findViewById<RecyclerView>(R.id.rcvHomeItems).row(0)
        // With no promotion price, the discount label stays hidden.
        assertEquals(View.GONE, card.findViewById<View>(R.id.txtDiscountPercentage).visibility)
    }

    @Test
    fun pullingToRefreshLeavesOneSetOfObservers() {
        val main = openHome()
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }
        // Baseline observer count on the view lifecycle, taken before any refresh.
        val observers = (home.viewLifecycleOwner.lifecycle as LifecycleRegistry).observerCount
        val srl = main.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        // the pull gesture's listener, as SwipeRefreshLayout calls it
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(srl) as SwipeRefreshLayout.OnRefreshListener
        // Calling the listener directly runs the refresh logic twice without a touch gesture; an
        // unchanged count means no observers were added.
        repeat(2) { pull.onRefresh() }
        assertEquals(observers, (home.viewLifecycleOwner.lifecycle as LifecycleRegistry).observerCount)
    }

    @Test
    fun giftNeedsACartOfAtLeast150000Toman() {
        val main = openHome()
        // An empty cart totals 0, below the 150000 the gift requires.
        CartViewModel(app).clearCart()
        val list = main.findViewById<RecyclerView>(R.id.content_list)
        // The gift vitrine is row index 3 (slider, offers, banner, gift, best sellers), so
        // scrolling there makes it bind.
        list.scrollToPosition(3)
        idleUntil("gift vitrine") { rowsOf(list).any { it.type == "gift" && it.itemCount > 0 } }
        val giftList = list.all(RecyclerView::class.java).first { (it.adapter as? HomeItemAdapter)?.type == "gift" }
        idleUntil("gift card") { giftList.childCount > 0 }
        giftList.getChildAt(0).findViewById<QuantityViewPicker>(R.id.productQuantity)
            .findViewById<ImageView>(R.id.btnPlus).performClick()
        // The gift is refused with a toast; the test waits for its text.
        idleUntil("gift refused") { ShadowToast.getTextOfLatestToast()?.contains("کمتر از") == true }
        // The refused gift's quantity stays at 0.
        assertEquals(0, giftList.getChildAt(0).findViewById<QuantityViewPicker>(R.id.productQuantity).quantity)
    }

    @Test
    fun aUrlSlideOpensTheWebPageInTicketActivity() {
        val main = openHome()
        val list = main.findViewById<RecyclerView>(R.id.content_list)
        idleUntil("slides") { list.all(ViewPager::class.java).isNotEmpty() }
        // the third slide of the grocery slider has clicktype url
        list.all(ViewPager::class.java).first().currentItem = 2
        // After the jump to index 2, the test waits until at least two slider images exist.
        idleUntil("third slide") { list.all(ImageView::class.java).count { it.id == R.id.imgSlider } >= 2 }
        val slides = list.all(ImageView::class.java).filter { it.id == R.id.imgSlider }
        // Every slider image is clicked, so several activities may start; draining them all and
        // requiring a single TicketActivity checks that only one started.
        slides.forEach { it.performClick() }
        // generateSequence stops at the first null, so this collects every intent started so far.
        val opened = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        val web = opened.single { it.component?.className == TicketActivity::class.java.name }
        assertEquals("https://shop.example/about", web.getStringExtra("url"))
        val ticket = Robolectric.buildActivity(TicketActivity::class.java, web).setup().get()
        // The WebView's shadow records the last loaded URL, which shows that TicketActivity loaded
        // the address from the extra.
        assertEquals("https://shop.example/about", shadowOf(ticket.mWebView).lastLoadedUrl)
    }
}
