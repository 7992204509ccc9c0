package ir.norlavia.modules.selectType

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import ir.norlavia.R

/**
 * Hosts the store picker from its first page: SelectSaleTypeFragment → CityListFragment →
 * CityMapJetFragment / CityMapScheduleFragment. The fragments set RESULT_OK with "warehouse"
 * (and "polygon", "lat", "lng" from the map) and finish.
 */
class SelectStoreActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_store)
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }
}
