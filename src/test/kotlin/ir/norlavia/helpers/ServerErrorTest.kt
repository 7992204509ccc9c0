package ir.norlavia.helpers

import android.app.Activity
import android.widget.TextView
import ir.norlavia.R
import ir.norlavia.model.entities.User
import ir.norlavia.model.repositories.UserPreferences
import ir.norlavia.modules.registration.LoginRegisterActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** What every repository callback does with a failed answer: Consts.showRequestResponseError. */
@RunWith(RobolectricTestRunner::class)
class ServerErrorTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun body(message: String) = """{"data":{"message":"$message"}}""".toResponseBody("application/json".toMediaType())

    private fun answer(code: Int, message: String): TextView {
        Consts.showRequestResponseError(code, body(message), app)
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(message, dialog.findViewById<TextView>(R.id.txtMessage).text.toString())
        return dialog.findViewById(R.id.txtSubmit)
    }

    @Test fun otherCodesToastTheServerMessage() {
        Consts.showRequestResponseError(500, body("خطای سرور"), app)
        ShadowLooper.idleMainLooper()
        assertEquals("خطای سرور", ShadowToast.getTextOfLatestToast())
    }

    @Test fun wrongTokenLogsOutAndOpensLogin() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        UserPreferences.getInstance(app).saveUserInfo(User(1, "a", "b", "09120000000", null, 0, null, null, "token"))
        answer(403, "دوباره وارد شوید").performClick()
        assertEquals("", UserPreferences.getInstance(app).loadUserInfo()?.token)
        assertEquals(LoginRegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test fun oldVersionOpensTheStorePage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        answer(404, "نسخه جدید را نصب کنید").performClick()
        assertEquals("com.farsitel.bazaar", shadowOf(activity).nextStartedActivity.`package`)
    }
}
