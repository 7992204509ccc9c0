/*
 * Shows the URL passed in the launching intent inside an HTML5WebView that fills the activity. Web
 * view state is saved and restored when the activity is recreated, and loading stops when the
 * activity stops. The back key first closes any custom view before normal back handling.
 */
package ir.norlavia.modules.homepage.home

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import ir.norlavia.customs.HTML5WebView
import ir.norlavia.model.entities.BundleKeys

class TicketActivity :FragmentActivity() {

    var mWebView: HTML5WebView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val url = intent.getStringExtra(BundleKeys.URL)
        mWebView = HTML5WebView(this)
        // On recreation the saved page state is restored instead of loading the URL again. A
        // missing URL extra loads the text "null".
        if (savedInstanceState != null) {
            mWebView!!.restoreState(savedInstanceState)
        } else {
            mWebView!!.loadUrl(url.toString())
        }


        setContentView(mWebView?.layout)
    }

    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context with ViewPump, so view inflation in this activity goes through
        // its interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mWebView?.saveState(outState)
    }

    override fun onStop() {
        super.onStop()
        mWebView?.stopLoading()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The != false test treats a null mWebView as being in a custom view. In that case
            // back is consumed and the activity stays open.
            if (mWebView?.inCustomView() != false) {
                mWebView?.hideCustomView()
            } else {
                return super.onKeyDown(keyCode, event)
            }
            true
        } else super.onKeyDown(keyCode, event)
    }


}
