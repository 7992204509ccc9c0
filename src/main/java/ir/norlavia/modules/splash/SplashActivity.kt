/*
 * Shows the splash screen and then sends the user to IntroActivity by one of two routes. In
 * onCreate, an https link on the expected host is read from the launching intent. If its "type" is
 * "order", the activity marks itself as handling a payment result, clears the cart on success and
 * shows a DialogSuccess whose dismissal opens IntroActivity. Other types only show the "message"
 * parameter as a toast. onStart fetches the shipping price only when no payment result is being
 * handled, and it resets "user_prefs" once when the app's version code goes up.
 */
package ir.norlavia.modules.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import ir.norlavia.BuildConfig
import ir.norlavia.R
import ir.norlavia.model.repositories.UserPreferences
import ir.norlavia.modules.intro.IntroActivity
import ir.norlavia.modules.invoice.DialogSuccess
import ir.norlavia.viewModel.CartViewModel

class SplashActivity : FragmentActivity() {
    /**
     * Set in onCreate and read in onStart, which runs after it, so the flag is already decided
     * when onStart chooses whether to fetch the shipping price.
     */
    private var isInPaymentResponse: Boolean = false
    private lateinit var cartViewModel: CartViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        cartViewModel = ViewModelProvider(this).get(CartViewModel::class.java)

        val txtVersionName = findViewById<TextView>(R.id.txtVersionName)
        txtVersionName?.text = "نسخه : 1.9.7"

        val uri = intent.data
        if (uri != null && uri.scheme == "https" && uri.host == "shop.example") {
            try {
                // Calling toString on a missing parameter gives the text "null", so a link without
                // "type" falls through to the last else branch.
                if (uri.getQueryParameter("type").toString() == "charge") {
                    // Double quotes are removed from the message, and a missing message is shown
                    // as the text "null".
                    val message = uri.getQueryParameter("message").toString().replace("\"", "")
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                } else if (uri.getQueryParameter("type").toString() == "order") {
                    isInPaymentResponse = true
                    // Both outcomes route through the dialog's dismiss listener, so IntroActivity
                    // opens only after the user closes the dialog.
                    if (uri.getQueryParameter("status").toString() == "ok") {
                        cartViewModel.clearCart()
                        val dialogSuccess = DialogSuccess(this, true, "خرید شما با موفقیت انجام شد. کد پیگیری: ${uri.getQueryParameter("trackingcode")}")
                        dialogSuccess.setOnDismissListener {
                            startActivity(Intent(this, IntroActivity::class.java))
                            finish()
                        }
                    } else {
                        val dialogSuccess = DialogSuccess(this, false)
                        dialogSuccess.setOnDismissListener {
                            startActivity(Intent(this, IntroActivity::class.java))
                            finish()
                        }
                    }
                } else {
                    val message = uri.getQueryParameter("message").toString().replace("\"", "")
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
                }
            }catch (ex:Exception){
                ex.printStackTrace()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        if (!isInPaymentResponse) {
            getShippingPrice()
        }
        // A missing key reads as 0, so a fresh install counts as older than any positive build
        // version code, gets cleared and then records the current code; later starts of the same
        // build skip this block.
        if (getSharedPreferences("user_prefs", Context.MODE_PRIVATE).getInt("version_code_prefs", 0) < BuildConfig.VERSION_CODE) {
            // The clear is issued before the put, so it does not erase the version code written on
            // the next line.
            getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().clear().apply()
            getSharedPreferences("user_prefs", Context.MODE_PRIVATE).edit().putInt("version_code_prefs", BuildConfig.VERSION_CODE).apply()
        }
    }

    private fun getShippingPrice() {
        // With no saved user, mobile and token are both sent as the text "null"; the result is
        // observed with this activity as lifecycle owner.
        cartViewModel.getShippingPrice(UserPreferences.getInstance(application).loadUserInfo()?.mobile.toString(), UserPreferences.getInstance(application).loadUserInfo()?.token.toString()).observe(this) {
            try {
                if (it.priceFree != null) {
                    UserPreferences.getInstance(application).saveShippingPrice(it.priceFree!!)
                    // Navigation happens only once priceFree is saved, after a 2000 ms delay; when
                    // it is null, only an error toast is shown and the activity stays open.
                    Handler().postDelayed({
                        startActivity(Intent(this, IntroActivity::class.java))
                        finish()
                    }, 2000)
                } else
                    Toast.makeText(
                        this,
                        "خطایی در دریافت اطلاعات از سرور رخ داده لطفا مجدد تلاش نمایید",
                        Toast.LENGTH_LONG
                    ).show()
            } catch (e: Exception) {
                Toast.makeText(this, "خطایی در دریافت اطلاعات از سرور رخ داده لطفا مجدد تلاش نمایید", Toast.LENGTH_LONG).show()
                e.printStackTrace()
            }
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with ViewPump so that view inflation in this activity passes
        // through its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }
}
