/*
 * With a chosen store and a logged-in user, opens MainActivity, switches to the profile tab and
 * taps the charge-wallet button. ChargeWalletFragment then appears in the profile fragment's child
 * fragment manager under its tag. The test checks how the amount is formatted, the preset amount
 * button and the payment button. Paying must start an ACTION_VIEW intent for the local
 * ShopServer's /pay/charge/ path and then remove the drawer.
 */
package ir.norlavia.modules.homepage

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import ir.norlavia.R
import ir.norlavia.modules.homepage.profile.ProfileFragment
import ir.norlavia.modules.idleUntil
import ir.norlavia.modules.loggedIn
import ir.norlavia.modules.storeChosen
import ir.norlavia.server.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChargeWalletFragmentTest {

    @Test
    fun presetAmountOpensThePaymentPage() {
        storeChosen()
        loggedIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // content_list appearing means the main tabs are inflated and the bottom navigation can be
        // used.
        idleUntil("tabs") { main.findViewById<View>(R.id.content_list) != null }
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.navigation_profile
        idleUntil("profile") { main.findViewById<View>(R.id.btn_charge_wallet) != null }
        main.findViewById<View>(R.id.btn_charge_wallet).performClick()

        val profile = main.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()
        var drawer: Fragment? = null
        // drawer is assigned inside the lambda so the last lookup survives the wait; a non-null
        // view means the fragment's view has been created.
        idleUntil("charge drawer") {
            drawer = profile.childFragmentManager.findFragmentByTag("ChargeWalletFragment"); drawer?.view != null
        }
        val view = drawer!!.requireView()
        val amount = view.findViewById<EditText>(R.id.et_amount)
        amount.setText("75000")
        // Typed digits are reformatted with a thousands separator, so 75000 reads 75,000.
        assertEquals("75,000", amount.text.toString())
        assertTrue(view.findViewById<View>(R.id.btn_payment).isEnabled)
        view.findViewById<View>(R.id.txt_amount_2).performClick()
        // The preset replaces the typed 75,000 instead of adding to it.
        assertEquals("100,000", amount.text.toString())

        view.findViewById<View>(R.id.btn_payment).performClick()
        var page: Intent? = null
        // nextStartedActivity hands out each intent only once, so the polled value is kept in
        // page.
        idleUntil("payment page") { page = shadowOf(main).nextStartedActivity; page != null }
        assertEquals(Intent.ACTION_VIEW, page!!.action)
        // The payment address is built from the running ShopServer's port on 127.0.0.1.
        assertTrue(page!!.dataString!!.startsWith("http://127.0.0.1:${ShopServer.port}/pay/charge/"))
        // The drawer removes itself from the child fragment manager once the payment page is
        // started.
        idleUntil("drawer closed") { profile.childFragmentManager.findFragmentByTag("ChargeWalletFragment") == null }
    }
}
