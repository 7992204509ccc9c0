/*
 * Shows a payment screen for an AyandehGatewayResult passed in the intent. The screen has a QR
 * code built from its qrCodeValue, a button that opens its deepLink, and a button that asks
 * CartViewModel for the payment status. onCreate must load the result and the selected warehouse
 * before any click, because both listeners read them. A status with data clears the cart and shows
 * a success dialog whose dismissal finishes the activity. A status with errors shows a failure
 * dialog and keeps the screen open.
 */
package ir.norlavia.modules.invoice

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.graphics.Point
import android.view.Display
import android.view.View
import android.view.WindowManager

import androidmads.library.qrgenearator.QRGContents
import androidmads.library.qrgenearator.QRGEncoder

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.google.zxing.WriterException

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import ir.jalnonex.helpers.launchUrl
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.AyandehGatewayResult
import ir.norlavia.model.entities.Warehouse
import ir.norlavia.viewModel.CartViewModel

import kotlinx.android.synthetic.main.activity_ayandeh_gateway.*

class AyandehGatewayActivity : FragmentActivity() {
    private lateinit var cartViewModel: CartViewModel
    lateinit var ayandehGatewayResult: AyandehGatewayResult
    private lateinit var warehouse: Warehouse

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ayandeh_gateway)
        cartViewModel = ViewModelProvider(this)[CartViewModel::class.java]
        // The warehouse code is sent later with the payment-status check.
        Consts.getSelectedWarehouse(this)?.also { warehouse = it }

        // The activity needs the "ayandeh_result" extra and finishes without it, skipping the setup
        // below.
        intent?.extras?.getParcelable<AyandehGatewayResult>("ayandeh_result")?.also {
            ayandehGatewayResult = it
        } ?: run { finish(); return }
        val display: Display = (getSystemService(WINDOW_SERVICE) as WindowManager).defaultDisplay
        /* Getting width and height of a point */
        val point = Point()
        display.getSize(point)

        val width: Int = point.x
        val height: Int = point.y
        // QR code size: three quarters of the smaller screen dimension
        var smallerDimension = if (width < height) width else height
        // The math is integer: a 1080x2340 screen gives 1080 * 3 / 4 = 810 pixels, and 1081 also
        // gives 810 because the division truncates.
        smallerDimension = smallerDimension * 3 / 4
        // When the check is true the deep-link button is shown; otherwise a message takes its
        // place and the button is removed from the layout.
        if (Consts.appInstalledOrNot(this, "com.adpdigital.mbs.ayande")) {
            btnOpenAyandehApp.visibility = View.VISIBLE
        } else {
            txtAyandehIntentMessage.text =
                "متاسفانه شما اپ همراه کارت را نصب نکرده اید. برای پرداخت با اپ همراه کارت در همین دستگاه، ابتدا اپ همراه کارت را نصب کرده و دوباره تلاش کنید."
            btnOpenAyandehApp.visibility = View.GONE
        }
        btnOpenAyandehApp.setOnClickListener {
            launchUrl(this, ayandehGatewayResult.deepLink.toString())
        }
        btnCheckPayment.setOnClickListener {
            checkPaymentState()
        }
        // The QR bitmap is built half a second after onCreate, on the main thread. Encoding
        // failures are only logged, which leaves imgQr empty.
        Handler().postDelayed({
            val qrgEncoder = QRGEncoder(
                ayandehGatewayResult.qrCodeValue.toString(), null,
                QRGContents.Type.TEXT,
                smallerDimension
            )
            qrgEncoder.colorBlack = Color.BLACK
            qrgEncoder.colorWhite = Color.WHITE
            try {
                imgQr.setImageBitmap(qrgEncoder.bitmap)
            } catch (e: WriterException) {
                Log.v("GENERATING_ERROR", e.toString())
            }
        }, 500L)
    }

    // Each tap shows the progress bar and observes the LiveData that checkPaymentStatus returns
    // for the warehouse code and token. The observer hides the bar on every emission.
    private fun checkPaymentState() {
        prgs.visibility = View.VISIBLE
        cartViewModel.checkPaymentStatus(warehouse.code.toString(), ayandehGatewayResult.token)
            .observe(this) { wrapper ->
                prgs.visibility = View.GONE
                wrapper?.data?.also {
                    cartViewModel.clearCart()
                    DialogSuccess(
                        this,
                        true,
                        "خرید شما با موفقیت انجام شد. کد پیگیری: " + it.trackingcode
                    ).setOnDismissListener {
                        finish()
                    }
                    // Returning here skips the error branch, so a response that carries both data
                    // and errors is treated as a success.
                    return@observe
                }
                wrapper?.errors?.also {
                    DialogSuccess(this, false, it.message.toString())
                }
            }
    }


    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }
}
