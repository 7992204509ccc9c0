/*
 * Lets the user pick a delivery point on a map inside the chosen city and returns a matching store
 * to the calling activity. The map loads asynchronously, then gets locked to the city's rectangle
 * and centred on it. Whenever the camera settles, its centre goes to the view model to find the
 * service polygon that contains it. The polygon is handed to a subclass, which supplies the
 * stores, and the filtered stores are listed for the user to pick from. A neighbourhood search and
 * the device location can also move the camera, and every such move ends in the same polygon
 * lookup.
 */
package ir.norlavia.modules.selectCity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineProvider
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.android.core.location.LocationEngineResult
import com.mapbox.android.core.permissions.PermissionsListener
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style

import ir.map.sdk_map.maps.MapView
import ir.jalnonex.helpers.isNotNullAndEmpty
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.helpers.isNotNullAndEmpty
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.model.entities.City
import ir.norlavia.model.entities.StorePolygon
import ir.norlavia.model.entities.SuggestNeighbourhood
import ir.norlavia.model.entities.SuggestNeighbourhoodRequest
import ir.norlavia.model.entities.Warehouse
import ir.norlavia.viewModel.AddressViewModel

import java.util.HashMap

/**
 * Subclasses supply the message dialog, the store request for a polygon and the warehouse
 * adjustment applied before returning. The base class owns the map, location, search and result
 * flow. The map view's lifecycle is driven by hand from this fragment's own callbacks, each
 * looking the view up again and skipping it if absent.
 */
abstract class CityMapFragment : Fragment(), OnMapReadyCallback {
    /**
     * Created in onViewCreated and shared by every location engine this fragment starts, so
     * removing updates with it stops them.
     */
    private lateinit var callback: MyLocationCallback
    /**
     * Set only in the style-loaded callback; enableLocationComponent dereferences it, so the
     * location component can only start after the style is ready.
     */
    private var mapStyle: Style? = null
    val addressViewModel: AddressViewModel by viewModels()
    var map: MapboxMap? = null
    var city: City? = null
    private var saleType: String? = null
    /**
     * One adapter is kept for the fragment's lifetime and refilled on each search result instead
     * of being rebuilt.
     */
    private val suggestionAdapter: SuggestNeighbourhoodAdapter by lazy {
        SuggestNeighbourhoodAdapter()
    }
    /**
     * Polygon that contains the last looked-up camera centre; it is returned with the chosen
     * warehouse and cleared when the lookup finds none.
     */
    private var selectedPolygon: StorePolygon? = null

    private var expandedSuggestRecycler = false
    /**
     * Makes only the first fix after enabling location trigger a polygon lookup; the location
     * button resets it so the next fix does so again.
     */
    private var isUserLocationFound: Boolean = false

    /**
     * Replaced every time location is enabled; kept so its updates can be removed on re-enable and
     * in onDestroyView.
     */
    private var locationEngine: LocationEngine? = null
    private var permissionsManager: PermissionsManager? = null
    /**
     * Both values are in milliseconds: updates every 1000 ms, batched for at most 5 × 1000 = 5000
     * ms.
     */
    private val DEFAULT_INTERVAL_IN_MILLISECONDS = 1000L
    private val DEFAULT_MAX_WAIT_TIME = DEFAULT_INTERVAL_IN_MILLISECONDS * 5


    /**
     * The sale type must be present in the arguments before a store is chosen, because
     * sendAndFinishWarehouse dereferences it with !!.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            saleType = it.getString(BundleKeys.SALE_TYPE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_city_map, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before any map or search setup, so the subclass's dialog is in place first.
        setMessageDialog()

        callback = MyLocationCallback()

        // Falls back to the saved JSON copy only when the shared value is null; a city whose JSON
        // was written as null stays null.
        city = Consts.selectedCity ?: savedInstanceState?.getString("city")
            ?.let { Gson().fromJson(it, City::class.java) }

        // The shared value is read once into city and then cleared; a recreated view (e.g. after
        // rotation) takes it from the saved state. Search needs city to be non-null because it
        // uses city!!.
        Consts.selectedCity = null
        // Bound to this fragment's lifecycle, so the back press only navigates up while the
        // fragment is at least started.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            findNavController().navigateUp()
        }

        // The map view must get onCreate with the saved state before getMapAsync, or it cannot
        // restore its camera and has no map to hand back.
        with(requireView().findViewById<MapView>(R.id.map_view)) {
            if (this != null) {
                onCreate(savedInstanceState)
            }
        }
        // onMapReady is called back on this fragment once the map object exists.
        with(requireView().findViewById<MapView>(R.id.map_view)) {
            if (this != null) {
                getMapAsync(this@CityMapFragment)
            }
        }

        // Unlike the system back press, this button pops the back stack instead of navigating up.
        requireView().findViewById<AppCompatImageButton>(R.id.btnBackToList).setOnClickListener {
            findNavController().popBackStack()
        }

        searchListener()
    }

    /**
     * Runs when a store row is tapped: it stores the sale type, clears the saved city, polygon and
     * store type, returns the result and closes the host activity.
     */
    private fun sendAndFinishWarehouse(warehouse: Warehouse) {
        setSelectType(saleType!!)
        val intent: Intent = Intent()
        // The warehouse sent back is the one the subclass's changedDeliveryTime returns.
        intent.putExtra("warehouse", changedDeliveryTime(warehouse))
        // Latitude and longitude are the current camera centre, which is the point the polygon
        // lookup used; with no map these extras are null.
        intent.putExtra("lat", map?.cameraPosition?.target?.latitude)
        intent.putExtra("lng", map?.cameraPosition?.target?.longitude)
        // May be null if the last successful lookup found no polygon.
        intent.putExtra("polygon", selectedPolygon)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    /**
     * Each lifecycle override below forwards the same event to the map view, which needs every one
     * of them to manage its rendering and resources.
     */
    override fun onStart() {
        super.onStart()
        with(requireView().findViewById<MapView>(R.id.map_view)) {
            if (this != null) {
                onStart()
            }
        }
    }

    public override fun onResume() {
        super.onResume()
        with(requireView().findViewById<MapView>(R.id.map_view)) {
            if (this != null) {
                onResume()
            }
        }
    }

    public override fun onPause() {
        super.onPause()
        with(requireView().findViewById<MapView>(R.id.map_view)) {
            if (this != null) {
                onPause()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        with(requireView().findViewById<MapView>(R.id.map_view)) {
            if (this != null) {
                onStop()
            }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        with(requireView().findViewById<MapView>(R.id.map_view)) {
            if (this != null) {
                onLowMemory()
            }
        }
    }

    /**
     * Uses view? rather than requireView, so teardown does not throw if the view is already null.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The view still exists here; once it is gone the location callback must not run.
        locationEngine?.removeLocationUpdates(callback)
        with(view?.findViewById<MapView>(R.id.map_view)) {
            if (this != null) {
                onDestroy()
            }
        }
    }

    /**
     * The city is saved as JSON so that onViewCreated can rebuild it when the shared value has
     * already been cleared.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("city", Gson().toJson(city))
        with(requireView().findViewById<MapView>(R.id.map_view)) {
            if (this != null) {
                onSaveInstanceState(outState)
            }
        }
    }

    /**
     * Keeps the map for later camera and location calls, then does all the setup that needs the
     * style inside the style-loaded callback.
     */
    override fun onMapReady(mapboxMap: MapboxMap) {
        map = mapboxMap

        // Everything in the trailing lambda waits for the remote style to load; until then the map
        // has no style and the location component cannot start.
        map?.setStyle(
            Style.Builder().fromUri(
                "https://map.ir/vector/styles/main/main_mobile_style.json?fresh=true"
            )
        ) { style: Style ->
            mapStyle = style
            // Without a city the camera keeps its default position and bounds, but location and
            // the polygon lookup still run.
            city?.let { city ->
                try {
                    setBoundaryToMap(
                        city.lat1?.toDouble() ?: 0.0,
                        city.lng1?.toDouble() ?: 0.0,
                        city.lat2?.toDouble() ?: 0.0,
                        city.lng2?.toDouble() ?: 0.0
                    )
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
                // Centres on the midpoint of the two corners, e.g. lat1 35.5 and lat2 35.8 give
                // latitude 35.65, at zoom 11; a missing corner value counts as 0.0.
                animateCameraWithZoom(
                    ((city.lat1?.toDouble() ?: 0.0) + (city.lat2?.toDouble() ?: 0.0)) / 2,
                    ((city.lng1?.toDouble() ?: 0.0) + (city.lng2?.toDouble() ?: 0.0)) / 2
                )
            }
            // Changing the camera position does not wait for the location setup.
            map?.uiSettings?.isLogoEnabled = false
            // This can show the GPS dialog or a permission request before any fix arrives.
            enableLocationComponent()
            // Looks up the polygon at the camera's current target right away, so stores are listed
            // even before the user touches the map or a fix comes in.
            requestPolygon(map?.cameraPosition?.target)
            // Clearing the flag first makes the next fix from the restarted engine trigger a new
            // polygon lookup.
            requireView().findViewById<ImageButton>(R.id.imbUserLocation).setOnClickListener { _ ->
                isUserLocationFound = false
                enableLocationComponent()
            }
        }
        // The touch listener is set straight away, not in the style callback, so it exists before
        // the style has loaded.
        with(requireView().findViewById<MapView>(R.id.map_view)) {
            if (this != null) {

                // Any touch hides the guide, alert and store cards and shows the location button.
                setOnTouchListener { v, event ->

                    requireView().findViewById<ImageButton>(R.id.imbUserLocation)
                        .visibility = View.VISIBLE
                    requireView().findViewById<CardView>(R.id.cardUsageGuideOnMap).visibility =
                        View.GONE
                    requireView().findViewById<CardView>(R.id.mapAlert).visibility = View.GONE
                    requireView().findViewById<CardView>(R.id.cardStoreDetailOnMap).visibility =
                        View.GONE
                    // Only the finger lift triggers a lookup, so a drag costs one request and not
                    // one per move event.
                    if (event.action == MotionEvent.ACTION_UP) onMapScrolled()
                    // Returning false leaves the event to the map view, so panning and zooming
                    // still work.
                    return@setOnTouchListener false
                }
            }
        }
    }

    /**
     * The builder includes both points, so the corners can come in either order and still yield
     * the same rectangle.
     */
    private fun setBoundaryToMap(lat1: Double, lng1: Double, lat2: Double, lng2: Double) {
        val latLng1 = LatLng(lat1, lng1)
        val latLng2 = LatLng(lat2, lng2)
        val latLngBounds = LatLngBounds.Builder()
            .include(latLng1)
            .include(latLng2)
            .build()
        // Restricts only where the camera's centre may go, not the zoom level.
        map?.setLatLngBoundsForCameraTarget(latLngBounds)
    }

    private fun onMapScrolled() {
        requestPolygon(map?.cameraPosition?.target)
    }

    /**
     * A null target does nothing, so neither the progress bar nor the list changes.
     */
    private fun requestPolygon(latLng: LatLng?) {
        if (latLng != null) {
            // The keys are lat and lon, with each coordinate written by Double.toString.
            val parameters = HashMap<String, String>()
            parameters["lat"] = latLng.latitude.toString()
            parameters["lon"] = latLng.longitude.toString()

            requireView().findViewById<ProgressBar>(R.id.prgs)?.visibility = View.VISIBLE
            // Each call starts a new request and a new observer tied to the view lifecycle; the
            // progress bar is hidden when a result arrives.
            addressViewModel.getPolygon(getString(R.string.mapir_key), parameters).observe(viewLifecycleOwner) {
                requireView().findViewById<ProgressBar>(R.id.prgs)?.visibility = View.GONE
                if (it != null) {
                    // Only the first polygon in the result is used, even when several are
                    // returned.
                    if (it.count > 0) {
                        requestStoresInPolygon(it.list[0])
                        selectedPolygon = it.list[0]
                    } else {
                        showStoreInList(null)
                        selectedPolygon = null
                    }
                } else {
                    showStoreInList(null)
                }

            }
        }
    }

    /**
     * Called with the first polygon found for the camera centre; showStoreInList is the public way
     * to show stores or the no-service state.
     */
    abstract fun requestStoresInPolygon(polygon: StorePolygon)

    /**
     * Stores are kept only if active and flagged for the chosen sale type: fmcg for the supermarket
     * type, notfmcg for all others. A null list takes the no-service branch.
     */
    fun showStoreInList(storeList: List<Warehouse>?) {
        val filteredStores =
            if (saleType == "سوپرمارکتی") {
                storeList?.filter { it.status == "active" && it.fmcg == 1 }
            } else {
                storeList?.filter { it.status == "active" && it.notfmcg == 1 }

            }

        // The detail card is shown in both branches; only its contents differ.
        requireView().findViewById<CardView>(R.id.cardStoreDetailOnMap).visibility = View.VISIBLE
        // True only for a non-null list with at least one store left after filtering.
        if (filteredStores.isNotNullAndEmpty) {
            requireView().findViewById<CardView>(R.id.cardNoServiceMessage).visibility =
                View.GONE
            requireView().findViewById<RecyclerView>(R.id.rclJetStoresList).visibility =
                View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rclJetStoresList).layoutManager =
                LinearLayoutManager(
                    requireContext()
                )

            requireView().findViewById<RecyclerView>(R.id.rclJetStoresList).adapter = JetStoresListOnMapAdapter(filteredStores ?: listOf())
                .setOnClickListener(object : JetStoresListOnMapAdapter.OnClickListener {
                    override fun onClick(warehouse: Warehouse) {
                        sendAndFinishWarehouse(warehouse)
                    }
                })
        } else {
            // Adapter and layout manager are removed so the hidden list keeps no rows from an
            // earlier polygon.
            requireView().findViewById<RecyclerView>(R.id.rclJetStoresList).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rclJetStoresList).adapter = null
            requireView().findViewById<RecyclerView>(R.id.rclJetStoresList).layoutManager =
                null
            requireView().findViewById<CardView>(R.id.cardNoServiceMessage).visibility =
                View.VISIBLE
        }
    }

    /**
     * Despite the name this uses moveCamera, so the jump is immediate and the zoom is always 11.
     */
    private fun animateCameraWithZoom(lat: Double, lng: Double) {
        map?.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(lat, lng),
                11.0
            )
        )
    }

    /**
     * Checks only the GPS provider; the network provider is not considered.
     */
    private fun statusCheck() {
        val manager = requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps()
        } else {
            Log.d("gps status", "gps is enable.")
        }
    }

    /**
     * Runs again on every location button tap, so the GPS check and its dialog can come back each
     * time.
     */
    @SuppressLint("MissingPermission", "UseCompatLoadingForDrawables")
    private fun enableLocationComponent() {

        statusCheck()

        // With permission missing it asks for it and returns; the listener calls this method again
        // once permission is granted.
        if (!PermissionsManager.areLocationPermissionsGranted(activity)) {

            permissionsManager = PermissionsManager(object : PermissionsListener {
                override fun onExplanationNeeded(permissionsToExplain: List<String>) {}
                override fun onPermissionResult(granted: Boolean) {
                    if (granted) {
                        enableLocationComponent()
                    } else {
                        Toast.makeText(activity, "مجوز دریافت نشد!", Toast.LENGTH_LONG).show()
                    }
                }
            })
            // Asked by the fragment, so the answer reaches onRequestPermissionsResult below; 0 is
            // the request code PermissionsManager answers to.
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 0)
            return
        }
        // The catch covers the mapStyle!! and requireActivity dereferences in this block.
        try {
            val locationComponentOptions = LocationComponentOptions.builder(requireActivity())
                .elevation(5f)
                .accuracyAlpha(.6f)
                .accuracyColor(Color.RED)
                .build()


            // The activation options need the loaded style, which is why this can only run after
            // the style callback has set mapStyle.
            val locationComponent = map?.locationComponent
            val locationComponentActivationOptions = LocationComponentActivationOptions.builder(
                requireActivity(),
                mapStyle!!
            )
                .locationComponentOptions(locationComponentOptions)
                .build()
            locationComponent?.activateLocationComponent(locationComponentActivationOptions)

            // The same permission test as above, repeated right before enabling the component.
            if (ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            // TRACKING makes the camera follow each fix, which moves the centre that the polygon
            // lookup reads.
            locationComponent?.isLocationComponentEnabled = true
            locationComponent?.cameraMode = CameraMode.TRACKING
            locationComponent?.renderMode = RenderMode.COMPASS
            initLocationEngine()
            locationComponent?.addOnLocationClickListener {
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    /**
     * The fragment asked for the permissions itself, so the answer reaches here and is passed on
     * to the Mapbox manager and its listener.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionsManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    @SuppressLint("MissingPermission")
    private fun initLocationEngine() {
        // Updates are requested every 1000 ms with a 5000 ms maximum wait, delivered on the main
        // looper so the callback can touch views. getLastLocation below can give a fix before the
        // first update arrives. The location button comes back here, so the previous engine's
        // updates stop first.
        locationEngine?.removeLocationUpdates(callback)
        locationEngine = LocationEngineProvider.getBestLocationEngine(requireActivity())
        val request: LocationEngineRequest =
            LocationEngineRequest
                .Builder(DEFAULT_INTERVAL_IN_MILLISECONDS)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .setMaxWaitTime(DEFAULT_MAX_WAIT_TIME).build()

        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        locationEngine?.requestLocationUpdates(request, callback, Looper.getMainLooper())
        locationEngine?.getLastLocation(callback)
    }

    /**
     * Inner class, so it can reach the map and the found flag of the fragment that owns it.
     */
    inner class MyLocationCallback : LocationEngineCallback<LocationEngineResult> {
        override fun onSuccess(result: LocationEngineResult) {
            // Results without a location are ignored.
            if (result.lastLocation != null) {
                map?.locationComponent?.forceLocationUpdate(result.lastLocation)
                // The first fix after enabling location looks up the polygon at the camera centre,
                // which TRACKING has moved to the user.
                if (!isUserLocationFound) {
                    isUserLocationFound = true
                    onMapScrolled()
                }
            }
        }

        /**
         * Failures are ignored; the marker keeps its last position.
         */
        override fun onFailure(exception: java.lang.Exception) {
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it; one button opens system location
     * settings and the other only cancels.
     */
    private fun buildAlertMessageNoGps() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage("موقعیت مکانی شما غیر فعال است .آیا مایلید آن را فعال کنید؟")
            .setCancelable(false)
            .setPositiveButton("بله") { _, _ ->
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(intent)
            }
            .setNegativeButton("خیر") { dialog, _ -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Called first thing in onViewCreated, before the map or search is set up.
     */
    abstract fun setMessageDialog()

    /**
     * The sale type is saved, while the saved city and polygon are set to null and the store type
     * to -1.
     */
    private fun setSelectType(type: String) {
        Consts.saveSelectedSaleType(requireContext(), type)
        Consts.saveSelectedCity(requireContext(), null)
        Consts.saveSelectedPolygon(requireContext(), null)
        Consts.saveSelectedStoreType(requireContext(), -1)
    }

    /**
     * Whatever this returns is the warehouse put into the result intent, not the row the user
     * tapped.
     */
    abstract fun changedDeliveryTime(warehouse: Warehouse): Warehouse

    /**
     * The shared adapter is given the new list and a fresh click listener each time, replacing the
     * old one.
     */
    private fun initSuggestRecycler(
        recyclerView: RecyclerView,
        list: List<SuggestNeighbourhood>
    ) {
        // The third argument reverses the layout, so items are stacked from the bottom.
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, true)

        recyclerView.adapter = suggestionAdapter

        suggestionAdapter.updateList(list)
        // A click hides the suggestions, jumps the camera to the item and looks up the polygon
        // there.
        suggestionAdapter.listener = object : SuggestNeighbourhoodAdapter.AdapterListener {
            override fun onItemClick(position: Int, item: SuggestNeighbourhood) {
                requireView().findViewById<RecyclerView>(R.id.suggestRecycler).visibility =
                    View.GONE
                // The coordinates are read in [longitude, latitude] order, so index 1 is latitude
                // and index 0 is longitude.
                animateCameraWithZoom(
                    item.geom?.coordinates!![1].toDouble(),
                    item.geom.coordinates[0].toDouble()
                )
                onMapScrolled()
            }

        }

    }

    /**
     * Sets up the query field, the clear button and the search button; typing and the search
     * button both send a suggestion request.
     */
    private fun searchListener() {
        requireView().findViewById<EditText>(R.id.searchQuery)?.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Each text change sends a new request, so typing a word makes one request per
            // keystroke.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    requireView().findViewById<AppCompatImageView>(R.id.cancelBtn).visibility =
                        View.GONE

                    requireView().findViewById<RecyclerView>(R.id.suggestRecycler).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<CardView>(R.id.cardUsageGuideOnMap).visibility =
                        View.GONE
                    requireView().findViewById<CardView>(R.id.mapAlert).visibility = View.GONE
                    requireView().findViewById<AppCompatImageView>(R.id.cancelBtn).visibility =
                        View.VISIBLE

                    // Needs a non-null city, taken in onViewCreated from the shared value or the
                    // saved state.
                    getSuggestNeighbourhood(city!!, s.toString())
                }

            }

            override fun afterTextChanged(s: Editable) {

            }

        })

        // The spinner and suggestion list are reset before clearing the text.
        requireView().findViewById<AppCompatImageView>(R.id.cancelBtn).setOnClickListener {
            searchViewState(false)
            requireView().findViewById<RecyclerView>(R.id.suggestRecycler).visibility = View.GONE
            expandedSuggestRecycler = false
            // Clearing the text calls onTextChanged with empty text, which also hides the clear
            // button.
            requireView().findViewById<EditText>(R.id.searchQuery).setText("")
        }

        // The search button checks for empty text first, so an empty query shows a message instead
        // of sending a request.
        requireView().findViewById<AppCompatImageView>(R.id.searchBtn).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.searchQuery).text.toString()
                    .isNotNullAndEmpty
            ) {
                getSuggestNeighbourhood(
                    city!!,
                    requireView().findViewById<EditText>(R.id.searchQuery).text.toString()
                )

            } else {
                Toast.makeText(requireContext(), "لطفا نام محله خود را وارد کنید", Toast.LENGTH_LONG)
                    .show()
            }

        }
    }

    /**
     * The spinner replaces the search button until the response arrives; a null response shows a
     * "not found" toast.
     */
    private fun getSuggestNeighbourhood(city: City, neighbourhood: String) {
        searchViewState(true)

        // The request carries the city's city value and the raw query text.
        val request = SuggestNeighbourhoodRequest(city.city, neighbourhood)

        // Like the polygon lookup, each call registers its own observer on a new LiveData.
        addressViewModel.getSuggestionNeighbourhood(getString(R.string.mapir_key), request).observe(viewLifecycleOwner) {
                searchViewState(false)
                if (it != null) {
                    showSuggestionNeighbourhood(it.list)
                } else {
                    Toast.makeText(requireContext(), "محله ای یافت نشد", Toast.LENGTH_LONG).show()

                }

            }
    }

    /**
     * An empty list hides the suggestions and shows a toast; any other list fills and shows the
     * recycler.
     */
    private fun showSuggestionNeighbourhood(list: List<SuggestNeighbourhood>?) {

        // Only an empty, non-null list takes this branch.
        if (list != null && list.size == 0) {
            requireView().findViewById<RecyclerView>(R.id.suggestRecycler).visibility =
                View.GONE
            Toast.makeText(requireContext(), "محله ای یافت نشد", Toast.LENGTH_LONG).show()

        } else {

            initSuggestRecycler(requireView().findViewById<RecyclerView>(R.id.suggestRecycler), list!!)
            requireView().findViewById<RecyclerView>(R.id.suggestRecycler).visibility =
                View.VISIBLE
            expandedSuggestRecycler = true
        }
    }

    /**
     * The spinner and the search button never show together; true shows the spinner and false
     * shows the button.
     */
    private fun searchViewState(isSearching: Boolean) {
        if (isSearching) {
            requireView().findViewById<ProgressBar>(R.id.suggestProgress).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.searchBtn).visibility = View.GONE
        } else {
            requireView().findViewById<ProgressBar>(R.id.suggestProgress).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.searchBtn).visibility = View.VISIBLE
        }
    }


}
