/*
 * Launches SplashActivity normally and through payment deep links. A normal start must show the
 * version, rewrite the stored version code, clear the saved sale type and save the free-shipping
 * price, then open IntroActivity only after two seconds of main-looper time. An order link shows a
 * dialog whose message depends on its status, and with status ok the cart is also emptied.
 */
package ir.norlavia.modules.splash

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import ir.norlavia.R
import ir.norlavia.model.entities.ShoppingCart
import ir.norlavia.model.localadata.AppDataBase
import ir.norlavia.modules.idleUntil
import ir.norlavia.modules.intro.IntroActivity
import ir.norlavia.server.ShopServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before
    fun server() {
        ShopServer.ensureStarted()
    }

    // J1: version shown, old prefs cleared, free-shipping price fetched and saved, Intro after 2 s.
    @Test
    fun startSavesFreeShippingPriceAndOpensIntro() {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
        // Seeds an older version code and a sale type so the start can be seen to update the one
        // and clear the other.
        prefs.edit().putInt("version_code_prefs", 30).putString("user_selected_sale_type", "سوپرمارکتی").commit()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals("نسخه : 1.9.7", splash.findViewById<TextView>(R.id.txtVersionName).text.toString())
        assertEquals(36, prefs.getInt("version_code_prefs", 0))
        assertEquals("", prefs.getString("user_selected_sale_type", ""))

        idleUntil("free-shipping price") { prefs.getInt("shipping_price", 0) == 5_000_000 }
        // Nothing has started yet because Intro opens only after the delay, which idleFor then
        // advances on the main looper.
        assertEquals(null, shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(IntroActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }

    // J2: a paid order clears the cart and shows the tracking code; another status shows the failure.
    @Test
    fun paymentReturnShowsResultThenIntro() {
        val dao = AppDataBase.getDatabase(RuntimeEnvironment.getApplication()).shoppingDao()
        runBlocking(Dispatchers.IO) {
            // One cart row is stored so the paid result has something to clear.
            dao.insert(ShoppingCart("1", "p1", 2, 5, "شیر", "100000", "90000", "10", null, "", 0, 1))
        }
        val ok = deepLink("https://shop.example/?type=order&status=ok&trackingcode=TR-77")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.txtMessage).text.endsWith("کد پیگیری: TR-77"))
        // getAllCartItems(1) must come back empty once the paid result has been handled.
        idleUntil("cart cleared") { runBlocking(Dispatchers.IO) { dao.getAllCartItems(1).isEmpty() } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(IntroActivity::class.java.name, shadowOf(ok).nextStartedActivity.component?.className)

        deepLink("https://shop.example/?type=order&status=nok&trackingcode=TR-78")
        val failed: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("خرید شما شکست خورد. لطفا مجددا تلاش کنید.", failed.findViewById<TextView>(R.id.txtMessage).text.toString())
    }

    /**
     * Each call builds a new SplashActivity from an ACTION_VIEW intent with the link as its data
     * and returns it resumed.
     */
    private fun deepLink(url: String) = Robolectric.buildActivity(
        SplashActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(url))
    ).setup().get()
}
