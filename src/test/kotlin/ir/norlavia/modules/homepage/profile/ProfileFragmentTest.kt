/*
 * Opens the profile tab with and without a logged-in user. A logged-out user gets the unauthorized
 * view, whose button starts LoginRegisterActivity. A logged-in user gets the name, phone, wallet
 * balances and last transactions loaded from the server, and logging out, once the dialog is
 * confirmed, returns to the unauthorized view. setUp only chooses a store, and each test sets the
 * login state itself before the activity is built.
 */
package ir.norlavia.modules.homepage.profile

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import ir.norlavia.R
import ir.norlavia.model.repositories.UserInfoRepository
import ir.norlavia.modules.app
import ir.norlavia.modules.homepage.MainActivity
import ir.norlavia.modules.idleUntil
import ir.norlavia.modules.loggedIn
import ir.norlavia.modules.registration.LoginRegisterActivity
import ir.norlavia.modules.storeChosen
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class ProfileFragmentTest {

    @Before
    fun setUp() = storeChosen()

    /**
     * Only switches the tab; callers wait for the views their own state should produce.
     */
    private fun openProfile(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil("tabs") { main.findViewById<View>(R.id.content_list) != null }
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.navigation_profile
        return main
    }

    @Test
    fun loggedOutProfileLeadsToLogin() {
        // Logging out before the activity is built makes the profile start in the unauthorized
        // state.
        UserInfoRepository.getInstance(app).logout()
        val main = openProfile()
        // The unauthorized view is inflated asynchronously, so the test waits for its button
        // before clicking.
        idleUntil("login page") { main.findViewById<View>(R.id.unauthorized_view_btn_retry) != null }
        main.findViewById<View>(R.id.unauthorized_view_btn_retry).performClick()
        assertEquals(LoginRegisterActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
    }

    @Test
    fun loggedInProfileShowsBalancesAndTransactionsAndLogsOut() {
        loggedIn()
        val main = openProfile()
        idleUntil("profile") { main.findViewById<View>(R.id.txt_full_name) != null }
        val name = main.findViewById<TextView>(R.id.txt_full_name)
        // The name arrives from the server after the view exists, so the test waits for the text,
        // not just the view.
        idleUntil("user info") { name.text.toString() == "علی رضایی" }
        assertEquals("09120000001", main.findViewById<TextView>(R.id.txt_phone_number).text.toString())
        // 500,000 charged and 120,000 paid, in rial; Bahar 2,000,000 rial shown in toman
        idleUntil("balances") {
            // 500,000 − 120,000 = 380,000 rial; 2,000,000 rial ÷ 10 = 200,000 toman.
            main.findViewById<TextView>(R.id.txt_balance).text.toString() == "380,000 ریال" &&
                main.findViewById<TextView>(R.id.txt_balance_bahar).text.toString() == "200,000 تومان"
        }
        idleUntil("transactions") { main.findViewById<TextView>(R.id.txt_last_trans_title).text.toString() == "نمایش 2 گردش آخر" }
        main.findViewById<View>(R.id.btn_show_last_transactions).performClick()
        // Opening the list shows as many rows as the title counts, 2.
        idleUntil("rows") { main.findViewById<RecyclerView>(R.id.wallet_trans_list).childCount == 2 }

        main.findViewById<View>(R.id.btn_logout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil("logged out page") { main.findViewById<View>(R.id.unauthorized_view_btn_retry) != null }
        // The elvis accepts either a null user or an empty token.
        assertEquals("", UserInfoRepository.getInstance(app).getActiveUser().value?.token ?: "")
    }
}
