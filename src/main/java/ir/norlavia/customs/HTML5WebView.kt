/*
 * Wraps a WebView in a frame built from a custom layout, so that HTML5 video can go full screen
 * and pages can use JavaScript, DOM storage and geolocation. init builds the frame, sets up the
 * WebView and puts it into the frame's main content area, so callers place the layout property on
 * screen rather than the WebView itself. The inner chrome client swaps the WebView for a
 * full-screen custom view and back. It shares mCustomView, its callback and its container with
 * inCustomView, hideCustomView and onKeyDown, and also sends page titles, load progress and
 * location prompts to the hosting Activity.
 */
package ir.norlavia.customs

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import ir.norlavia.R

class HTML5WebView : WebView {

    var layout: FrameLayout? = null
    private set

    private var mContent: FrameLayout? = null
    private lateinit var mContext: Context
    private var mBrowserFrameLayout: FrameLayout? = null
    private var mCustomView: View? = null
    private var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null
    private var mCustomViewContainer: FrameLayout? = null
    private var mWebChromeClient: MyWebChromeClient? = null

    companion object {
        /**
         * One params object, shared by every instance, that makes a child fill its parent.
         */
        val COVER_SCREEN_PARAMS = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        const val LOGTAG = "HTML5WebView"
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    private fun init(context: Context) {
        mContext = context
        // The context must be an Activity; the cast throws otherwise, and the title, progress and
        // dialog code below relies on it.
        val activity = context as Activity

        // Inflate our custom layout.
        layout = FrameLayout(context)

        val inflater = LayoutInflater.from(activity)
        mBrowserFrameLayout = inflater.inflate(R.layout.custom_screen, null) as FrameLayout
        mContent = mBrowserFrameLayout!!.findViewById(R.id.main_content) as FrameLayout
        mCustomViewContainer = mBrowserFrameLayout!!.findViewById(R.id.fullscreen_custom_content) as FrameLayout
        layout!!.addView(mBrowserFrameLayout, COVER_SCREEN_PARAMS)

        // Configure the webview
        val s = settings
        s.builtInZoomControls = true
        s.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        s.useWideViewPort = true
        s.loadWithOverviewMode = true
        s.saveFormData = true
        s.javaScriptEnabled = true

        // enable navigator.geolocation
        mWebChromeClient = MyWebChromeClient()

        setWebChromeClient(mWebChromeClient)

        setWebViewClient(WebViewClient())


        // enable Web Storage: localStorage, sessionStorage
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY)
        s.domStorageEnabled = true

        // Adding the WebView here ties it to the frame, so it is seen only through layout.
        mContent!!.addView(this)
    }

    private inner class MyWebChromeClient : WebChromeClient() {
        private var mVideoProgressView: View? = null
        private var mDefaultVideoPoster: Bitmap? = null

        override fun onShowCustomView(view: View?, callback: CustomViewCallback) {
            this@HTML5WebView.setVisibility(View.GONE)

            // Only one custom view is held; a second request is turned down at once by reporting
            // it hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden()
                return
            }
            mCustomViewContainer?.addView(view)
            mCustomView = view
            mCustomViewCallback = callback
            mCustomViewContainer?.setVisibility(View.VISIBLE)
        }

        override fun onHideCustomView() {
            println("customview hideeeeeeeeeeeeeeeeeeeeeeeeeee")

            if (mCustomView == null)
                return

            mCustomView?.setVisibility(View.GONE)

            // Removes the custom view, clears the shared state so inCustomView turns false, tells
            // the page the view is gone, shows the WebView again and steps back one history entry.
            mCustomViewContainer?.removeView(mCustomView)
            mCustomView = null
            mCustomViewContainer?.setVisibility(View.GONE)
            mCustomViewCallback?.onCustomViewHidden()
            this@HTML5WebView.visibility = View.VISIBLE

            goBack()
        }

        override fun getVideoLoadingProgressView(): View? {
            // Inflated on the first request and reused after that.
            if (mVideoProgressView == null) {
                val inflater = LayoutInflater.from(mContext)
                mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null)
            }
            return mVideoProgressView
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            (mContext as Activity?)?.title = title
        }

        /**
         * WebView reports progress from 0 to 100, while the window progress feature takes 0 to
         * 10000, so 50 becomes 5000.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            (mContext as Activity?)?.window?.setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100)
        }

        /**
         * OK grants access, while Cancel or dismissing the dialog denies it; the false retain flag
         * means the choice is not remembered.
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
            AlertDialog.Builder(mContext)
                .setTitle(origin)
                .setMessage("$origin wants to use your location.")
                .setPositiveButton(android.R.string.ok) { _, _ -> callback.invoke(origin, true, false) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> callback.invoke(origin, false, false) }
                .setOnCancelListener { callback.invoke(origin, false, false) }
                .show()
        }

    }

    fun inCustomView(): Boolean {
        return mCustomView != null
    }

    /**
     * Does nothing when no custom view is shown, because onHideCustomView returns early.
     */
    fun hideCustomView() {
        mWebChromeClient?.onHideCustomView()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through page history only when no custom view is open and there is history to
        // go to; otherwise the default key handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && mCustomView == null && canGoBack()) {
            goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
