/*
 * Opens LoginRegisterActivity with the action edit_profile after loggedIn(), waits for the
 * user-info destination, then pauses and resumes the activity before reading the form. The form is
 * expected to be prefilled with the user's name, national code and email, to hide the password
 * field and to label its button for editing. A bad email is refused with a message; a good one
 * saves and finishes the activity, after which the repository's active user carries the new last
 * name and email.
 */
package ir.norlavia.modules.registration

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.navigation.fragment.NavHostFragment
import ir.norlavia.R
import ir.norlavia.model.repositories.UserInfoRepository
import ir.norlavia.modules.app
import ir.norlavia.modules.idleUntil
import ir.norlavia.modules.freshApp
import ir.norlavia.modules.loggedIn
import ir.norlavia.server.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UserInfoFragmentTest {

    @Test
    fun editProfileIsPrefilledAndSaved() {
        ShopServer.ensureStarted()
        freshApp()
        loggedIn()
        val intent = Intent(app, LoginRegisterActivity::class.java).putExtra("action", "edit_profile")
        val controller = Robolectric.buildActivity(LoginRegisterActivity::class.java, intent).setup()
        val host = controller.get().supportFragmentManager.findFragmentById(R.id.fragmentLogin) as NavHostFragment
        idleUntil("edit form") { host.navController.currentDestination?.id == R.id.userInfoFragment }
        // the activity coming back to the front must not break the form
        controller.pause().stop().restart().start().resume()
        // The form is read again from the primary navigation fragment after the cycle, so the
        // checks run on the view shown now.
        idleUntil("form shown") { host.childFragmentManager.primaryNavigationFragment?.view != null }
        val form = host.childFragmentManager.primaryNavigationFragment!!.requireView()

        assertEquals("ویرایش", form.findViewById<Button>(R.id.btn_register).text.toString())
        assertEquals(View.GONE, form.findViewById<View>(R.id.et_password).visibility)
        assertEquals("علی", form.findViewById<EditText>(R.id.et_first_name).text.toString())
        assertEquals("0012345678", form.findViewById<EditText>(R.id.et_national_code).text.toString())
        assertEquals("ali@example.com", form.findViewById<EditText>(R.id.et_email).text.toString())

        form.findViewById<EditText>(R.id.et_last_name).setText("رضوانی")
        // An email without an @ is refused; the last name changed above goes in again with the
        // next, valid click.
        form.findViewById<EditText>(R.id.et_email).setText("ali.example.com")
        form.findViewById<View>(R.id.btn_register).performClick()
        assertEquals("ورودی ایمیل معتبر نیست!", ShadowToast.getTextOfLatestToast())

        form.findViewById<EditText>(R.id.et_email).setText("ali@example.org")
        form.findViewById<View>(R.id.btn_register).performClick()
        // The repository's values are checked only after the activity has finished.
        idleUntil("saved") { controller.get().isFinishing }
        val user = UserInfoRepository.getInstance(app).getActiveUser().value!!
        assertEquals("رضوانی", user.lastName)
        assertEquals("ali@example.org", user.email)
    }
}
