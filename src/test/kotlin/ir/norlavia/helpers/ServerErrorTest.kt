/*
 * Calls Consts.showRequestResponseError directly with JSON bodies that carry the server text in
 * data.message. Each test then runs the main looper and reads the toast or dialog. A 500 toasts
 * the message. A 403 or 404 shows a dialog whose submit button either logs out to the login screen
 * or opens a store page. Four repository callbacks are also given 502 bodies that are not that
 * JSON.
 */
package ir.norlavia.helpers

import android.app.Activity
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import ir.norlavia.R
import ir.norlavia.model.entities.User
import ir.norlavia.model.remote.RetrofitClient
import ir.norlavia.model.repositories.BaharSendSmsCallback
import ir.norlavia.model.repositories.BaharSmsCallback
import ir.norlavia.model.repositories.CheckBasketItemsCallback
import ir.norlavia.model.repositories.SubmitCartMessageCallback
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
import retrofit2.Call
import retrofit2.Response

/** What every repository callback does with a failed answer: Consts.showRequestResponseError. */
@RunWith(RobolectricTestRunner::class)
class ServerErrorTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Builds the error shape the handler reads, with the message nested under data.
     */
    private fun body(message: String) = """{"data":{"message":"$message"}}""".toResponseBody("application/json".toMediaType())

    /**
     * Shared path for the dialog codes: txtMessage must show the server message unchanged. It
     * returns txtSubmit so the test can click it and check what follows.
     */
    private fun answer(code: Int, message: String): TextView {
        Consts.showRequestResponseError(code, body(message), app)
        // Runs pending main-looper work before the latest dialog is read.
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
        // The started login intent is read back through this activity's shadow.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Saves a user with a non-empty token, so clearing it on 403 can be seen.
        UserPreferences.getInstance(app).saveUserInfo(User(1, "a", "b", "09120000000", null, 0, null, null, "token"))
        answer(403, "دوباره وارد شوید").performClick()
        // Logout leaves a stored user whose token is empty, not a missing user: a null record
        // would fail against "".
        assertEquals("", UserPreferences.getInstance(app).loadUserInfo()?.token)
        assertEquals(LoginRegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test fun oldVersionOpensTheStorePage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        answer(404, "نسخه جدید را نصب کنید").performClick()
        // A 404 is treated as an outdated app: the click starts an intent aimed at the store's
        // package.
        assertEquals("com.farsitel.bazaar", shadowOf(activity).nextStartedActivity.`package`)
    }

    @Test fun anErrorBodyThatIsNotTheErrorJsonIsPassedOver() {
        // Any real Call from the Retrofit service serves as the call argument, cast unchecked to
        // each callback's type.
        val anyCall = RetrofitClient.getAPIService()!!.getMainCategoryList()
        @Suppress("UNCHECKED_CAST") fun <T> call() = anyCall as Call<T>
        // An empty body and an HTML body, neither of them the error JSON. The test passes if no
        // callback throws on them.
        for (text in listOf("", "<html>Bad Gateway</html>")) {
            fun <T> error() = Response.error<T>(502, text.toResponseBody("text/html".toMediaType()))
            SubmitCartMessageCallback(MutableLiveData()).onResponse(call(), error())
            BaharSmsCallback(MutableLiveData()).onResponse(call(), error())
            BaharSendSmsCallback(MutableLiveData()).onResponse(call(), error())
            CheckBasketItemsCallback(MutableLiveData()).onResponse(call(), error())
        }
    }
}
