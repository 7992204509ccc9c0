/*
 * Shows a searchable list of provinces, each with its cities and their shops, loaded from
 * MarketsViewModel for a sale-type id. onCreate sets saleType, saleTypeId and finishOnBack before
 * any view exists. onResume requests the list, and the observer stores it in cityList. The
 * observer and the search box's afterTextChanged both pass results to showCityList. showCityList
 * narrows the list for one sale type, gives it to ProvinceListAdapter and scrolls to the stored
 * warehouse's province. It then sends each adapter click either to a map screen or back to the
 * calling activity as a result.
 */
package ir.norlavia.modules.selectCity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cunoraz.gifview.library.GifView
import ir.jalnonex.helpers.isNotNullAndEmpty
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.model.entities.City
import ir.norlavia.model.entities.Province
import ir.norlavia.model.entities.Warehouse

class CityListFragment : Fragment() {
    /**
     * Created on first use and scoped to this fragment, so every onResume request goes to the same
     * view model instance.
     */
    private val marketsViewModel: MarketsViewModel by lazy {
        ViewModelProvider(this)[MarketsViewModel::class.java]
    }

    private lateinit var adapterLinear: ProvinceListAdapter
    /**
     * Last unfiltered list from the view model. It is null until the first result arrives, and the
     * search watcher does nothing while it is null.
     */
    private var cityList: List<Province>? = null
    private var saleType: String? = null
    private var saleTypeId: Int? = null
    private var finishOnBack = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            saleType = it.getString(BundleKeys.SALE_TYPE)
        }
        // Runs after arguments are read. When no sale type was passed, it loads the stored one and
        // sets finishOnBack, so back then closes the activity.
        saleTypeId = setSaleTypeId()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_city_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listeners()
        // Built before any list arrives. onCreate has already filled saleType from the arguments
        // or from Consts by this point.
        adapterLinear = ProvinceListAdapter(saleType!!)
        requireView().findViewById<EditText>(R.id.edtSearchCity).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Re-filters the cached list on every edit. A province is kept when its name, any of
            // its city names or any shop name in those cities contains the typed text. For
            // example, typing a shop's name keeps only the provinces that hold that shop. An empty
            // query keeps every province, because every string contains the empty string.
            override fun afterTextChanged(s: Editable?) {
                cityList?.let {
                    val citiesFiltered =
                        it.toList().filter { p ->
                            p.name.contains(requireView().findViewById<EditText>(R.id.edtSearchCity).text.toString()) ||
                                    isNotNullAndEmpty(p.cities?.filter { cc ->
                                        cc.city.contains(requireView().findViewById<EditText>(R.id.edtSearchCity).text.toString()) ||
                                                isNotNullAndEmpty(cc.shops?.filter { w ->
                                                    (w.name?.contains(
                                                        requireView().findViewById<EditText>(
                                                            R.id.edtSearchCity
                                                        ).text.toString()
                                                    ) == true)
                                                })
                                    })
                        }
                    showCityList(citiesFiltered)
                }
            }

        })

    }

    private fun listeners() {
        // Registered with viewLifecycleOwner, so the callback goes away with the view. It makes
        // the same finish-or-pop choice as the toolbar back button below.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // finishOnBack is true only when no sale type argument was given; back then
                    // finishes the activity instead of popping this fragment.
                    if (finishOnBack)
                        requireActivity().finish()
                    else
                        findNavController().popBackStack()
                }
            })

        requireView().findViewById<AppCompatImageButton>(R.id.backPress).setOnClickListener {
            if (finishOnBack)
                requireActivity().finish()
            else
                findNavController().popBackStack()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the list reloads when the user returns from a map screen.
        requestCityList()
    }

    private fun requestCityList() {
        requireView().findViewById<GifView>(R.id.prgs).visibility = View.VISIBLE
        // The observer hides the progress GIF, stores the full list and applies the current search
        // text before showing it. A query typed before the data arrived therefore still takes
        // effect.
        marketsViewModel.getAllCities(saleTypeId!!)
            .observe(viewLifecycleOwner) { list ->
                requireView().findViewById<GifView>(R.id.prgs).visibility = View.GONE
                // Stored before filtering, so later searches start from the full list. The stored
                // value can also be null.
                cityList = list
                list?.let {
                    var cities = it
                    if (requireView().findViewById<EditText>(R.id.edtSearchCity).text.toString()
                            .isNotEmpty()
                    ) {
                        cities = cities.filter { p ->
                            p.name.contains(requireView().findViewById<EditText>(R.id.edtSearchCity).text.toString()) ||
                                    isNotNullAndEmpty(p.cities?.filter { cc ->
                                        cc.city.contains(requireView().findViewById<EditText>(R.id.edtSearchCity).text.toString()) ||
                                                isNotNullAndEmpty(cc.shops?.filter { w ->
                                                    (w.name?.contains(
                                                        requireView().findViewById<EditText>(
                                                            R.id.edtSearchCity
                                                        ).text.toString()
                                                    ) == true)
                                                })
                                    })
                        }
                    }
                    showCityList(cities)
                }

            }
    }

    private fun showCityList(list: List<Province>) {
        // The stored warehouse, possibly null. It is passed to the adapter and also used to find
        // which province to scroll to.
        val selectedWarehouse = Consts.getSelectedWarehouse(requireContext())
        val position: Int
        // For this sale type, only provinces with FMCG shops are shown. The scroll position is
        // looked up in that same narrowed list, so it matches the adapter's indices.
        if (saleType == "سوپرمارکتی") {
            // only provinces that have at least one FMCG shop
            val citiesFiltered: List<Province> =
                list.filter { p ->
                    isNotNullAndEmpty(p.cities?.filter { cc ->
                        isNotNullAndEmpty(cc.shops?.filter { w ->
                            w.fmcg == 1
                        })
                    })
                }
            adapterLinear.setList(
                citiesFiltered,
                requireView().findViewById<EditText>(R.id.edtSearchCity).text.toString(),
                selectedWarehouse
            )
            position = findProvincePositionInList(citiesFiltered, selectedWarehouse)
        } else {
            adapterLinear.setList(
                list,
                requireView().findViewById<EditText>(R.id.edtSearchCity).text.toString(),
                selectedWarehouse
            )
            position = findProvincePositionInList(list, selectedWarehouse)
        }

        // The listener is replaced on every showCityList call. Map routes store the chosen city in
        // Consts.selectedCity and pass saleType in the bundle. The other routes save the selection
        // state and return the warehouse to the caller as RESULT_OK.
        adapterLinear.setOnClickListener(object : ProvinceListAdapter.OnClickListener {
            override fun onSelectFmcgJetTehran(city: City) {
                Consts.selectedCity = city
                val bundle = Bundle()
                bundle.putString(BundleKeys.SALE_TYPE, saleType)
                findNavController().navigate(
                    R.id.action_cityListFragment_to_cityMapJetFragment,
                    bundle
                )
            }

            override fun onSelectNotFmcg(warehouse: Warehouse) {
                // Saves the selection state before finishing, so the caller receives the warehouse
                // together with the updated stored settings.
                setSelectType(saleType!!)
                val intent = Intent().putExtra("warehouse", warehouse)
                activity?.setResult(Activity.RESULT_OK, intent);
                activity?.finish();
            }

            override fun onSelectFmcgJet(city: City, warehouse: Warehouse) {
                // A hasMap value of 1 sends the user to the jet map screen. Any other value
                // returns the warehouse at once, the same way onSelectNotFmcg does.
                if (warehouse.hasMap == 1) {
                    Consts.selectedCity = city
                    val bundle = Bundle()
                    bundle.putString(BundleKeys.SALE_TYPE, saleType)
                    findNavController().navigate(
                        R.id.action_cityListFragment_to_cityMapJetFragment,
                        bundle
                    )
                } else {
                    setSelectType(saleType!!)
                    val intent = Intent().putExtra("warehouse", warehouse)
                    activity?.setResult(Activity.RESULT_OK, intent);
                    activity?.finish();
                }
            }

            override fun onSelectFmcgScheduled(city: City, warehouse: Warehouse) {
                Consts.selectedCity = city
                val bundle = Bundle()
                bundle.putString(BundleKeys.SALE_TYPE, saleType)
                findNavController().navigate(
                    R.id.action_cityListFragment_to_cityMapScheduleFragment,
                    bundle
                )
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rclProvinceList).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rclProvinceList).adapter =
            adapterLinear
        // scroll to the selected warehouse's province once the list is laid out
        Handler().postDelayed({
            // Runs 10 ms later on a Handler. A value of -1 means no stored warehouse was found in
            // the shown list, so no scroll happens.
            if (position != -1)
                requireView().findViewById<RecyclerView>(R.id.rclProvinceList)
                    .scrollToPosition(position)
        }, 10)
    }

    /**
     * Returns the index of the first province that has a city with a shop whose id equals the
     * warehouse's id, or -1 if there is none. A null warehouse always gives -1, because the shop
     * test is then false. For example, if the warehouse's shop is in the third province, the
     * result is 2.
     */
    private fun findProvincePositionInList(
        list: List<Province>,
        warehouse: Warehouse?
    ): Int {
        val province =
            list.find { p ->
                isNotNullAndEmpty(p.cities?.filter { cc ->
                    isNotNullAndEmpty(cc.shops?.filter { w ->
                        warehouse != null && w.id == warehouse.id
                    })
                })
            }
        return if (province != null) list.indexOf(province) else -1
    }

    /**
     * Must run after the arguments are read. Turns the sale type into the id sent to getAllCities:
     * 1 for the one compared literal and 0 for any other value.
     */
    private fun setSaleTypeId(): Int {
        if (saleType == null) {
            saleType = Consts.getSelectedSaleType(requireContext())
            finishOnBack = true
        }
        return if (saleType == "سوپرمارکتی")
            1
        else
            0
    }

    /**
     * The parameter shadows the saleType field. It saves the chosen sale type and resets schedule
     * delivery, city, polygon and store type (-1), so later screens start without earlier choices.
     */
    private fun setSelectType(saleType: String) {
        Consts.setScheduleDelivery(requireContext(), false)
        Consts.saveSelectedSaleType(requireContext(), saleType)
        Consts.saveSelectedCity(requireContext(), null)
        Consts.saveSelectedPolygon(requireContext(), null)
        Consts.saveSelectedStoreType(requireContext(), -1)
    }

}
