/*
 * Scheduled variant of the city map screen: it asks getScheduledStoresInPolygon for the tapped
 * polygon's stores and, when a warehouse is picked, sets the scheduled-delivery flag and zeroes
 * the warehouse's jet field before handing it back.
 */
package ir.norlavia.modules.selectCity

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.StorePolygon
import ir.norlavia.model.entities.Warehouse

class CityMapScheduleFragment : CityMapFragment() {
    override fun setMessageDialog() {
        requireView().findViewById<TextView>(R.id.txtNoService).text =
            "در این مکان امکان سرویس\u200cدهی برای تحویل زمانبندی\u200cشده وجود ندارد."
    }

    override fun requestStoresInPolygon(polygon: StorePolygon) {
        requireView().findViewById<ProgressBar>(R.id.prgs).visibility = View.VISIBLE
        addressViewModel.getScheduledStoresInPolygon(polygon.meta?.name ?: 0)
            .observe(viewLifecycleOwner, {
                requireView().findViewById<ProgressBar>(R.id.prgs).visibility = View.GONE
                showStoreInList(it)
            })
    }

    /**
     * Writes jet on the passed object itself, so the caller's warehouse also ends up with jet 0.
     */
    override fun changedDeliveryTime(warehouse: Warehouse): Warehouse {
        Consts.setScheduleDelivery(requireContext(), true)
        warehouse.jet = 0
        return warehouse
    }
}
