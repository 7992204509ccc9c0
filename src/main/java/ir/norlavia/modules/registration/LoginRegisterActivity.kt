/*
 * Hosts the login and registration navigation graph. When it is started from an intent whose
 * extras carry the action "edit_profile", it jumps straight to the user info screen with empty
 * token and mobile arguments.
 */
package ir.norlavia.modules.registration

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import ir.norlavia.R

class LoginRegisterActivity : FragmentActivity() {

    var host:NavHostFragment?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login_register)

    }


    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with ViewPump so layout inflation in this activity passes through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    override fun onStart() {
        super.onStart()
        if (this.intent != null && this.intent.extras != null) {
            val action = this.intent.extras!!.getString("action")
            if (action != null) {
                // This runs on every onStart, so the edit_profile navigation is attempted each
                // time the activity starts while that extra is present.
                host = supportFragmentManager.findFragmentById(R.id.fragmentLogin) as NavHostFragment?
                val navController = host?.navController
                if (action == "edit_profile") {
                    navController?.navigate(RegisterPhoneFragmentDirections.actionUserInfoFragment())
                }
            }
        }
    }
}
