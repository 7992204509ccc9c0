/*
 * Gives the chosen store two phone numbers separated by a slash, opens the support tab and checks
 * its two buttons. The full text is displayed, the call button dials only the first number, and
 * the chat button opens TicketActivity with the chat_url string resource.
 */
package ir.norlavia.modules.homepage

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.modules.app
import ir.norlavia.modules.homepage.home.TicketActivity
import ir.norlavia.modules.idleUntil
import ir.norlavia.modules.storeChosen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SupportFragmentTest {

    @Test
    fun supportTabDialsTheStoresFirstNumberAndOpensTheChat() {
        storeChosen()
        // copy changes only the phone, and the warehouse is saved again before MainActivity reads
        // it.
        Consts.saveSelectedCity(app, Consts.getSelectedWarehouse(app)!!.copy(phone = "02122000101/02122000102"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil("tabs") { main.findViewById<View>(R.id.content_list) != null }
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.navigation_info
        idleUntil("support tab") { main.findViewById<View>(R.id.btn_call) != null }

        // The label shows both numbers unchanged.
        assertEquals("02122000101/02122000102", main.findViewById<TextView>(R.id.txt_phone_number).text.toString())
        main.findViewById<View>(R.id.btn_call).performClick()
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // Dialing uses only the part before the slash.
        assertEquals("tel:02122000101", dial.data.toString())

        main.findViewById<View>(R.id.btn_chat).performClick()
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(TicketActivity::class.java.name, chat.component?.className)
        // The chat address comes from the string resource, so the test reads it the same way.
        assertEquals(main.getString(R.string.chat_url), chat.getStringExtra("url"))
    }
}
