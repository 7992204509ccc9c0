/*
 * Walks LoginRegisterActivity's navigation from the phone page through the code page to the
 * new-user form, or straight to a login for a known number, using ShopServer.smsCode to learn the
 * right code. setUp() starts ShopServer, calls freshApp() and logs the active user out before
 * building the activity, so each test begins on the phone page. Views are looked up through
 * screen(), because navigation replaces the current fragment at each step.
 */
package ir.norlavia.modules.registration

import android.view.View
import android.widget.EditText
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import ir.norlavia.R
import ir.norlavia.model.repositories.UserInfoRepository
import ir.norlavia.modules.app
import ir.norlavia.modules.idleUntil
import ir.norlavia.modules.freshApp
import ir.norlavia.modules.touchUp
import ir.norlavia.modules.typeOn
import ir.norlavia.server.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginRegisterActivityTest {
    private lateinit var activity: LoginRegisterActivity
    private lateinit var host: NavHostFragment
    private val nav: NavController get() = host.navController
    /**
     * Returns the view of the fragment the NavHostFragment shows right now; callers re-fetch it
     * after each step instead of holding a view that navigation replaces.
     */
    private fun screen(): View = host.childFragmentManager.primaryNavigationFragment!!.requireView()

    @Before
    fun setUp() {
        ShopServer.ensureStarted()
        freshApp()
        UserInfoRepository.getInstance(app).logout()
        activity = Robolectric.buildActivity(LoginRegisterActivity::class.java).setup().get()
        host = activity.supportFragmentManager.findFragmentById(R.id.fragmentLogin) as NavHostFragment
    }

    private fun sendPhone(afterZeroNine: String) {
        // Clearing first means a second call, after going back to the phone page, types into an
        // empty field instead of after the earlier digits.
        screen().findViewById<EditText>(R.id.txt_phone_number).setText("")
        typeOn(screen().findViewById(R.id.phoneKeyboard), afterZeroNine)
        touchUp(screen().findViewById(R.id.btn_send_mobile))
        idleUntil("code page") { nav.currentDestination?.id == R.id.verifyPhoneFragment }
    }

    private fun sendCode(code: String) {
        typeOn(screen().findViewById(R.id.codeKeyboard), code)
        touchUp(screen().findViewById(R.id.btnSendCode))
    }

    /**
     * Picks whichever of 1111 and 2222 differs from the code ShopServer holds for this number, so
     * the code sent is wrong; with no code held, 1111 is used.
     */
    private fun wrongCodeFor(mobile: String) = if (ShopServer.smsCode(mobile) == "1111") "2222" else "1111"

    @Test
    fun newPhoneGetsACodeAndRegisters() {
        // A random nine-digit tail makes a number unlikely to be registered already; with 09 in
        // front it has 11 digits.
        val digits = (100000000..999999999).random().toString()
        val mobile = "09$digits"
        // Dropping one digit leaves an eight-digit tail, which is refused with a message while the
        // phone page stays current.
        typeOn(screen().findViewById(R.id.phoneKeyboard), digits.dropLast(1))
        touchUp(screen().findViewById(R.id.btn_send_mobile))
        assertEquals("شماره تلفن همراه به درستی وارد نشده!", ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.registerPhoneFragment, nav.currentDestination?.id)

        sendPhone(digits)
        sendCode(wrongCodeFor(mobile))
        // A wrong code empties the code field and keeps the code page.
        idleUntil("wrong code cleared") { screen().findViewById<EditText>(R.id.otp_view).text.isEmpty() }
        assertEquals(R.id.verifyPhoneFragment, nav.currentDestination?.id)
        sendCode(ShopServer.smsCode(mobile)!!)
        idleUntil("new user form") { nav.currentDestination?.id == R.id.registerUserInfoFragment }

        fun fill(first: String, last: String, national: String, email: String) {
            screen().findViewById<EditText>(R.id.et_first_name).setText(first)
            screen().findViewById<EditText>(R.id.et_last_name).setText(last)
            screen().findViewById<EditText>(R.id.et_national_code).setText(national)
            screen().findViewById<EditText>(R.id.et_email).setText(email)
            screen().findViewById<View>(R.id.btn_register).performClick()
        }
        // In turn: a three-digit national code is refused, then the email "sara@", and with the
        // national code empty and a full email the form goes through.
        fill("سارا", "کریمی", "123", "")
        assertEquals("کد ملی باید دقیقا 10 کاراکتر باشد!", ShadowToast.getTextOfLatestToast())
        fill("سارا", "کریمی", "", "sara@")
        assertEquals("ورودی ایمیل معتبر نیست!", ShadowToast.getTextOfLatestToast())
        fill("سارا", "کریمی", "", "sara@example.com")
        idleUntil("registered") { activity.isFinishing }
        val user = UserInfoRepository.getInstance(app).getActiveUser().value!!
        assertEquals(mobile, user.mobile)
        assertEquals("سارا", user.firstName)
        assertTrue(!user.token.isNullOrEmpty())
    }

    @Test
    fun existingUserGoesBackAfterThreeWrongCodesThenLogsIn() {
        val mobile = "09120000002"
        sendPhone("120000002")
        // After the third wrong code the screen goes back to the phone page; the destination check
        // comes first so that, once there, the lookup of a field that page lacks is never reached.
        repeat(3) {
            sendCode(wrongCodeFor(mobile))
            idleUntil("wrong code ${it + 1}") {
                nav.currentDestination?.id == R.id.registerPhoneFragment ||
                    screen().findViewById<EditText>(R.id.otp_view).text.isEmpty()
            }
        }
        assertEquals(R.id.registerPhoneFragment, nav.currentDestination?.id)

        sendPhone("120000002")
        sendCode(ShopServer.smsCode(mobile)!!)
        idleUntil("logged in") { activity.isFinishing }
        val user = UserInfoRepository.getInstance(app).getActiveUser().value!!
        assertEquals("مریم", user.firstName)
        assertTrue(UserInfoRepository.getInstance(app).isUserLoggedIn().value == true)
    }

    @Test
    fun newUserNamesNeedThreeLetters() {
        // Navigates straight to the form with a mobile and a code as arguments, skipping the phone
        // and code pages.
        nav.navigate(R.id.registerUserInfoFragment, RegisterUserInfoFragmentArgs("09121111111", "1234").toBundle())
        idleUntil("form") { nav.currentDestination?.id == R.id.registerUserInfoFragment }
        // A two-letter first name is refused even though the last name is long enough.
        screen().findViewById<EditText>(R.id.et_first_name).setText("Al")
        screen().findViewById<EditText>(R.id.et_last_name).setText("Karimi")
        screen().findViewById<View>(R.id.btn_register).performClick()
        assertEquals("نام و نام خانوادگی حداقل 3 کاراکتر باشد!", ShadowToast.getTextOfLatestToast())
    }
}
