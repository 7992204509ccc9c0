/*
 * Jet variant of the city map screen: it writes its own no-service text, loads the stores for a
 * tapped polygon through getStoresInPolygon into the shared list, and clears the
 * scheduled-delivery flag whenever a warehouse is picked.
 */
package ir.norlavia.modules.selectCity

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.StorePolygon
import ir.norlavia.model.entities.Warehouse

class CityMapJetFragment : CityMapFragment() {
    override fun setMessageDialog() {
        requireView().findViewById<TextView>(R.id.txtNoService).text =
            "در این مکان امکان سرویس دهی برای تحویل سریع 2 ساعته وجود ندارد."
    }

    override fun requestStoresInPolygon(polygon: StorePolygon) {
        requireView().findViewById<ProgressBar>(R.id.prgs).visibility = View.VISIBLE
        // A polygon without meta sends 0 as the name; the spinner shown above is hidden only once
        // the observed result arrives.
        addressViewModel.getStoresInPolygon(polygon.meta?.name ?: 0)
            .observe(viewLifecycleOwner, {
                requireView().findViewById<ProgressBar>(R.id.prgs).visibility = View.GONE
                showStoreInList(it)
            })
    }

    override fun changedDeliveryTime(warehouse: Warehouse): Warehouse {
        Consts.setScheduleDelivery(requireContext(), false)
        return warehouse
    }
}
