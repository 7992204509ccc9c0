package ir.norlavia.modules.invoice

import android.content.Context
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import ir.norlavia.R

/**
 * Checkout host: its nav graph starts at DeliveryOptionsFragment and goes on to
 * InvoiceDetailFragment.
 */
class InvoiceActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice)
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }
}
