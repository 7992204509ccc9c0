package ir.norlavia.modules.selectCity

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import ir.norlavia.R

/**
 * Hosts the store picker from the city list, for the sale type already saved (CityListFragment
 * without "sale_type"; back closes the activity). Returns the same result as SelectStoreActivity.
 */
class SelectCityActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_city)
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }
}
