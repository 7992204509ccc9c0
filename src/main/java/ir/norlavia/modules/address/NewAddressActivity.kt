/*
 * Collects the details of a delivery address and sends them to AddressViewModel, either as a new
 * address or as an update to an existing one, and finishes with RESULT_OK when the call reports
 * true. An Address passed in the intent extras puts the screen in edit mode: initViews fills the
 * form and looks up the warehouse asynchronously. Without one, the stored warehouse and polygon
 * and the saved user's name and mobile are used. When the selected warehouse has a map and the
 * sale type matches, a Mapbox map is shown; once its style loads it draws the stored polygon,
 * limits the camera and starts location tracking. Each lifted touch then asks the server for the
 * address text and polygon under the centre, and the first location fix asks for the polygon.
 */
package ir.norlavia.modules.address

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
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.cunoraz.gifview.library.GifView
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineProvider
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.android.core.location.LocationEngineResult
import com.mapbox.android.core.permissions.PermissionsListener
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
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
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import ir.norlavia.R
import ir.norlavia.customs.CustomMapView
import ir.norlavia.helpers.Boundary
import ir.norlavia.helpers.Consts
import ir.norlavia.helpers.ShowCaseManager
import ir.norlavia.helpers.isNotNullAndEmpty
import ir.norlavia.model.entities.Address
import ir.norlavia.model.entities.PolygonMeta
import ir.norlavia.model.entities.StorePolygon
import ir.norlavia.model.entities.Warehouse
import ir.norlavia.model.repositories.UserPreferences
import ir.norlavia.modules.selectCity.MarketsViewModel
import ir.norlavia.viewModel.AddressViewModel

/**
 * Acts as its own OnMapReadyCallback, so onMapReady runs only when onCreate decided to show the
 * map and called getMapAsync.
 */
class NewAddressActivity : FragmentActivity(), OnMapReadyCallback {
    /**
     * Non-null means edit mode; it decides between updateAddress and postNewAddress on submit and
     * supplies the coordinates the map first focuses on.
     */
    var address: Address? = null
        set(value) {
            field = value
        }
    private lateinit var addressViewModel: AddressViewModel
    private lateinit var marketsViewModel: MarketsViewModel

    /**
     * Coordinates sent with the address: loaded from a saved address in initViews, then replaced
     * by the camera target on submit whenever the map exists.
     */
    private var selectedLat: Double? = null
    private var selectedLng: Double? = null
    /**
     * Null until onMapReady runs and stays null when the map layout is hidden, which is why every
     * use goes through a safe call.
     */
    var map: MapboxMap? = null
    /**
     * Set once the style finishes loading; enableLocationComponent dereferences it with !!, so it
     * must not be called before then.
     */
    var mapStyle: Style? = null
    /**
     * Latch that lets only the first fix after a reset trigger a polygon lookup; the location
     * button clears it again.
     */
    private var isUserLocationFound = false

    interface OnInsertAddress {
        fun onSuccess()
    }

    private var onInsertAddress: OnInsertAddress? = null

    /**
     * Must be non-null before submit passes allRequiredFilled; in edit mode it is filled only when
     * the warehouse list returns a matching city.
     */
    private var selectedWarehouse: Warehouse? = null
    /**
     * Its meta.name is sent as polygonId; requestPolygon can overwrite it after map moves and
     * location fixes.
     */
    private var selectedPolygon: StorePolygon? = null

    /**
     * The polygon stored through Consts when the screen opened; used as the starting selection in
     * create mode.
     */
    var polygon: StorePolygon? = null

    /**
     * Flattened list of every coordinate of the stored polygon, built when the style loads; the
     * submit check tests the camera target against it.
     */
    var polygonPoints = mutableListOf<Point>()

    /**
     * Initialised only on the map path in onCreate, and shared by initLocationEngine and onDestroy
     * to add and remove the same listener.
     */
    private lateinit var callback: MyLocationCallback

    private var locationEngine: LocationEngine? = null

    /**
     * Created only when location permission is missing, so permission results are forwarded to it
     * only in that case.
     */
    private var permissionsManager: PermissionsManager? = null

    private val DEFAULT_INTERVAL_IN_MILLISECONDS = 1000L
    /**
     * With a 1000 ms interval this gives 1000 * 5 = 5000 ms as the longest time updates may be
     * batched.
     */
    private val DEFAULT_MAX_WAIT_TIME = DEFAULT_INTERVAL_IN_MILLISECONDS * 5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_address_jet)
        addressViewModel = ViewModelProvider(this).get(AddressViewModel::class.java)
        marketsViewModel = ViewModelProvider(this).get(MarketsViewModel::class.java)
        // Read before the map decision so create mode can use it as the initial selectedPolygon.
        polygon = Consts.getSelectedPolygon(this)

        address = intent.extras?.getParcelable("address")

        // Both conditions must hold: the selected warehouse's hasMap equals 1 and the stored sale
        // type equals the given string; otherwise the map is never created.
        val showMap =
            Consts.getSelectedWarehouse(this)?.hasMap == 1 && Consts.getSelectedSaleType(this) == "سوپرمارکتی"
        if (showMap) {
            findViewById<RelativeLayout>(R.id.rlMapLayout).visibility = View.VISIBLE
            callback = MyLocationCallback()
            // The map view needs the saved state before getMapAsync; the lifecycle overrides below
            // keep forwarding the later events.
            findViewById<CustomMapView>(R.id.map_view)?.onCreate(savedInstanceState)
            findViewById<CustomMapView>(R.id.map_view)?.getMapAsync(this)
        } else {
            findViewById<RelativeLayout>(R.id.rlMapLayout).visibility = View.GONE
        }

        if (address != null) {
            initViews(address!!)
        } else {
            // Create mode: the warehouse and polygon chosen elsewhere in the app are taken as they
            // are, and only the contact fields are prefilled.
            selectedWarehouse = Consts.getSelectedWarehouse(this)
            selectedPolygon = polygon
            val userInfo = UserPreferences.getInstance(application).loadUserInfo()
            if (userInfo != null) {
                findViewById<EditText>(R.id.txt_tel).setText(userInfo.mobile)
                findViewById<EditText>(R.id.txt_receiver_name).setText(
                    userInfo.firstName + " " + userInfo.lastName
                )
            }
        }

        findViewById<Button>(R.id.btn_submit).setOnClickListener {
            // The pin is fixed at the centre of the map, so the camera target is the chosen spot.
            // This overwrites any coordinates that initViews loaded from the saved address; when
            // the map is not shown those loaded coordinates are kept.
            selectedLat = map?.cameraPosition?.target?.latitude ?: selectedLat
            selectedLng = map?.cameraPosition?.target?.longitude ?: selectedLng

            // Checks run in a fixed order: required fields, mobile format, polygon containment,
            // then the request; each failure shows a toast and sends nothing.
            if (allRequiredFilled()) {
                if (!Consts.isValidMobile(findViewById<EditText>(R.id.txt_tel).text.toString())) {
                    Toast.makeText(
                        this,
                        "لطفا شماره تلفن همراه را به درستی وارد کنید!",
                        Toast.LENGTH_LONG
                    ).show()
                    return@setOnClickListener
                }

                if (findViewById<RelativeLayout>(R.id.rlMapLayout).visibility == View.VISIBLE && Consts.getSelectedPolygon(this) != null) {
                    // Only checked when the map is shown and a service area is stored.
                    // polygonPoints is filled once the map style loads, and Boundary().contains
                    // gets the camera target, which is null while the map is not ready.
                    if (!Boundary().contains(map?.cameraPosition?.target, polygonPoints)) {
                        Toast.makeText(
                            this,
                            "موقعیت شما در محدوده رنگی انتخاب نشده است!",
                            Toast.LENGTH_SHORT
                        ).show()
                        return@setOnClickListener
                    }
                }

                if (address != null) {
                    // selectedWarehouse is non-null here because allRequiredFilled checked it; a
                    // missing address id is sent as "0" and the postal code is always empty.
                    updateAddress(
                        addressId = address!!.id ?: "0",
                        cityId = selectedWarehouse?.cityId ?: 0,
                        title = findViewById<EditText>(R.id.txt_address_title).text.toString(),
                        address = findViewById<EditText>(R.id.txt_postal_address).text.toString(),
                        postalCode = "",
                        mobile = findViewById<EditText>(R.id.txt_tel).text.toString(),
                        receiver = findViewById<EditText>(R.id.txt_receiver_name).text.toString(),
                        lat = selectedLat,
                        lng = selectedLng,
                        polygonId = selectedPolygon?.meta?.name,
                        alley = findViewById<EditText>(R.id.txt_alley).text.toString(),
                        houseNumber = findViewById<EditText>(R.id.txt_house_number).text.toString(),
                        floor = findViewById<EditText>(R.id.txt_floor).text.toString(),
                    )
                } else {
                    // Same fields as the update, without an address id; the coordinates can still
                    // be null when there is no map and no saved location.
                    postNewAddress(
                        cityId = selectedWarehouse?.cityId ?: 0,
                        title = findViewById<EditText>(R.id.txt_address_title).text.toString(),
                        address = findViewById<EditText>(R.id.txt_postal_address).text.toString(),
                        postalCode = "",
                        mobile = findViewById<EditText>(R.id.txt_tel).text.toString(),
                        receiver = findViewById<EditText>(R.id.txt_receiver_name).text.toString(),
                        lat = selectedLat,
                        lng = selectedLng,
                        polygonId = selectedPolygon?.meta?.name,
                        alley = findViewById<EditText>(R.id.txt_alley).text.toString(),
                        houseNumber = findViewById<EditText>(R.id.txt_house_number).text.toString(),
                        floor = findViewById<EditText>(R.id.txt_floor).text.toString(),
                    )
                }
            } else {
                Toast.makeText(this, "لطفاً اطلاعات خود را کامل وارد کنید!", Toast.LENGTH_LONG)
                    .show()
            }
        }

        findViewById<Button>(R.id.btn_cancle).setOnClickListener {
            finish()
        }

        findViewById<AppCompatImageButton>(R.id.backPress).setOnClickListener {
            finish()
        }

        // Runs on the main looper one second after onCreate and resets the scroll view to its top.
        Handler().postDelayed({
            findViewById<ScrollView>(R.id.scrollview).scrollTo(0, 0)
        }, 1000)
    }

    /**
     * Shows the progress animation until the LiveData emits; only a true result sets RESULT_OK and
     * closes the screen, while false or null leaves the form as entered.
     */
    private fun updateAddress(
        addressId: String, cityId: Int, title: String,
        address: String, postalCode: String, mobile: String,
        receiver: String, lat: Double?, lng: Double?, polygonId: Int?, alley:String, houseNumber:String, floor:String
    ) {
        findViewById<GifView>(R.id.prgs).visibility = View.VISIBLE
        addressViewModel.updateAddress(
            addressId, cityId,
            title, address, postalCode, mobile, receiver, lat, lng, polygonId, alley, houseNumber, floor
        )
            .observe(this) {
                findViewById<GifView>(R.id.prgs).visibility = View.GONE
                if (it == true) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
    }

    /**
     * Wraps the base context so ViewPump can intercept view inflation; a null context throws here
     * because of the !!.
     */
    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    /**
     * Fills the form from a saved address; the text fields and coordinates are set at once, while
     * the warehouse and polygon arrive later through the warehouse list observer.
     */
    private fun initViews(address: Address) {
        findViewById<EditText>(R.id.txt_address_title).setText(address.title)


        // The list is fetched for the stored sale type id, and the observer may fire after the
        // user has started editing.
        marketsViewModel.getWarehouseList(
            Consts.getSelectedSaleTypeId(
                this
            )
        ).observe(this) { list ->
            if (list != null) {
                // Matches by comparing the warehouse cityId as a string with the address's
                // city_id, so "12" matches cityId 12.
                val matchingWarehouses = list.filter {
                    it.cityId.toString() == address.city_id
                }
                if (matchingWarehouses.isNotEmpty()) {
                    // Builds a Warehouse from the first match, copying city, status, map and
                    // wallet flags and filling the remaining arguments with 0 or empty strings.
                    this@NewAddressActivity.selectedWarehouse = Warehouse(
                        matchingWarehouses[0].cityId,
                        matchingWarehouses[0].cityName,
                        matchingWarehouses[0].cityNameFa,
                        0,
                        "",
                        "",
                        "",
                        0,
                        "",
                        matchingWarehouses[0].status,
                        matchingWarehouses[0].hasMap,
                        matchingWarehouses[0].isWalletInFmcg,
                        matchingWarehouses[0].isWalletInNotFmcg,
                        matchingWarehouses[0].fmcg,
                        matchingWarehouses[0].notfmcg,
                        matchingWarehouses[0].isJet
                    )
                    // A polygon string that is null or not an integer leaves selectedPolygon null;
                    // for example "7" wraps the number 7 in a StorePolygon.
                    selectedPolygon = address.polygon?.toIntOrNull()
                        ?.let { StorePolygon(it, PolygonMeta("", 0.0, it, "", 0, 0), null, "") }
                }
            }
        }

        findViewById<EditText>(R.id.txt_tel).setText(address.mobile_number)
        findViewById<EditText>(R.id.txt_receiver_name).setText(address.receiver)
        findViewById<EditText>(R.id.txt_postal_address).setText(address.address)
        findViewById<EditText>(R.id.txt_alley).setText(address.alley)
        findViewById<EditText>(R.id.txt_house_number).setText(address.number)
        findViewById<EditText>(R.id.txt_floor).setText(address.floor)

        // These are parsed from strings, so a non-numeric latitude or longitude throws here.
        selectedLat = address.latitude?.toDouble()
        selectedLng = address.longitude?.toDouble()
    }


    /**
     * Each lifecycle override forwards the event to the map view, which requires all of them.
     */
    override fun onStart() {
        super.onStart()
        findViewById<CustomMapView>(R.id.map_view)?.onStart()
    }

    override fun onResume() {
        super.onResume()
        findViewById<CustomMapView>(R.id.map_view)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<CustomMapView>(R.id.map_view)?.onPause()
    }

    override fun onStop() {
        super.onStop()
        findViewById<CustomMapView>(R.id.map_view)?.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        findViewById<CustomMapView>(R.id.map_view)?.onLowMemory()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops location updates so the engine no longer calls into this finished activity.
        locationEngine?.removeLocationUpdates(callback)
        findViewById<CustomMapView>(R.id.map_view)?.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to the Mapbox permissions manager, which calls the listener set up in
        // enableLocationComponent.
        permissionsManager?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the map view save its own state next to the activity's.
        findViewById<CustomMapView>(R.id.map_view)?.onSaveInstanceState(outState)
    }

    /**
     * MAP
     */
    override fun onMapReady(mapboxMap: MapboxMap) {
        // Runs after getMapAsync; the style loads asynchronously, so everything that needs layers,
        // the location component or mapStyle waits inside the style callback.
        map = mapboxMap

        map?.addOnCameraMoveListener {

        }

        map?.setStyle(
            Style.Builder()
                .fromUri("https://map.ir/vector/styles/main/main_mobile_style.json?fresh=true")
        ) { style ->

            mapStyle = style

            showMapCase()

            // Starts from a fixed point at zoom 11, then restricts the camera target to the bounds
            // from Consts; a stored polygon replaces both below.
            animateCameraWithZoom()

            setBoundaryToMap(
                Consts.STATIC_TEHRAN_MAX_LAT,
                Consts.STATIC_TEHRAN_MIN_LNG,
                Consts.STATIC_TEHRAN_MIN_LAT,
                Consts.STATIC_TEHRAN_MAX_LNG
            )


            //Draw Polygon on top of map
            var maxLatPolygon = 0.0
            // Bounds start at sentinel values and each [lng, lat] pair widens them; with points
            // (10, 40) and (12, 44) they become lng 10 to 12 and lat 40 to 44.
            var minLatPolygon = 1000.0
            var maxLngPolygon = 0.0
            var minLngPolygon = 1000.0

            Consts.getSelectedPolygon(this)?.boundary?.coordinates
                ?.let { coordinates ->
                    coordinates.forEach {
                        it.forEach {
                            if (it[0] > maxLngPolygon) {
                                maxLngPolygon = it[0]
                            }

                            if (it[0] < minLngPolygon) {
                                minLngPolygon = it[0]
                            }

                            if (it[1] > maxLatPolygon) {
                                maxLatPolygon = it[1]
                            }

                            if (it[1] < minLatPolygon) {
                                minLatPolygon = it[1]
                            }
                        }
                    }

                    // Skipped when no point moved a sentinel; otherwise the camera is limited to
                    // the polygon's box and centred on it, for example ((44 + 40) / 2, (12 + 10) /
                    // 2) = (42, 11).
                    if (minLatPolygon != 1000.0 && minLngPolygon != 1000.0 &&
                        maxLatPolygon != 0.0 && maxLngPolygon != 0.0
                    ) {
                        setBoundaryToMap(maxLatPolygon, minLngPolygon, minLatPolygon, maxLngPolygon)
                        val pointLat = (maxLatPolygon + minLatPolygon) / 2
                        val pointLng = (maxLngPolygon + minLngPolygon) / 2
                        map?.moveCamera(
                            CameraUpdateFactory.newLatLng(
                                LatLng(
                                    pointLat, pointLng
                                )
                            )
                        )
                    }

                    // Every ring is merged into one list, so the drawn polygon and the containment
                    // check both use a single outer ring.
                    polygonPoints = mutableListOf<Point>()
                    coordinates.forEach {
                        it.forEach {
                            polygonPoints.add(Point.fromLngLat(it[0], it[1]))
                        }
                    }

                    val parentFeatureCollection: FeatureCollection = FeatureCollection.fromFeature(
                        Feature.fromGeometry(

                            Polygon.fromLngLats(mutableListOf(polygonPoints))
                        )
                    )

                    // The source and fill layer use fixed ids, and the layer fills the area in
                    // blue at 30% opacity above the style's layers.
                    val mapboxSource = GeoJsonSource("sample_source_id", parentFeatureCollection)
                    mapStyle?.addSource(mapboxSource)

                    val polygonLayer = FillLayer("sample_layer_id", "sample_source_id").withProperties(
                        PropertyFactory.fillColor(Color.BLUE),
                        PropertyFactory.fillOpacity(0.3f)
                    )

                    mapStyle?.addLayer(polygonLayer)

                    // The guide card is shown when the stored polygon has coordinates and hidden
                    // when it has none.
                    findViewById<CardView>(R.id.cardUsageGuideOnPolygon).visibility = View.VISIBLE
                } ?: run {
                findViewById<CardView>(R.id.cardUsageGuideOnPolygon).visibility = View.GONE
            }

            //Set logo disabled
            map?.uiSettings?.isLogoEnabled = false

            // The button clears the fix latch first, so the next fix after pressing it asks for
            // the polygon again.
            findViewById<ImageButton>(R.id.imbUserLocation).setOnClickListener {
                isUserLocationFound = false
                enableLocationComponent()
            }

            // Called after the polygon is drawn; after it the saved address's location, when
            // present, moves the camera, and then the polygon under the camera target is
            // requested.
            enableLocationComponent()

            //region move to location
            if (isNotNullAndEmpty(address?.latitude)) {
                if (isNotNullAndEmpty(address?.longitude)) {
                    val lat = address?.latitude?.toDouble() ?: 0.0
                    val lng = address?.longitude?.toDouble() ?: 0.0
                    // Moves the camera only when both saved coordinates pass isNotNullAndEmpty;
                    // the polygon lookup that follows then uses this location.
                    focusOnLocation(lat = lat, lng = lng)
                }
            }
            //endregion move to location

            requestPolygon(map?.cameraPosition?.target)
        }

        // Returning false lets the map view still handle every touch; the listener only reacts to
        // the gesture.
        findViewById<CustomMapView>(R.id.map_view)?.setOnTouchListener(View.OnTouchListener { _, event ->
            findViewById<CardView>(R.id.cardUsageGuideOnMap).visibility = View.GONE
            findViewById<ImageView>(R.id.imgLocationMarker).visibility = View.VISIBLE

            // The scroll view is disabled while the finger is down and enabled again when it
            // lifts.
            if (event.action == MotionEvent.ACTION_DOWN) {
                findViewById<ScrollView>(R.id.scrollview).isEnabled = false
            }

            if (event.action == MotionEvent.ACTION_UP) {
                findViewById<ScrollView>(R.id.scrollview).isEnabled = true
                // On lift the camera target is sent for both the address text and the polygon.
                requestAddress(map?.cameraPosition?.target)
                onMapScrolled()
            }

            return@OnTouchListener false
        })
    }

    /**
     * Jumps without animation and keeps the current zoom.
     */
    private fun focusOnLocation(lat: Double, lng: Double) {
        map?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lng)))
    }

    /**
     * The north-west corner is (maxLat, minLng) and the south-east corner is (minLat, maxLng);
     * each call replaces the previous bounds for the camera target.
     */
    private fun setBoundaryToMap(maxLat: Double, minLng: Double, minLat: Double, maxLng: Double) {
        val northWest = LatLng(maxLat, minLng)
        val southEast = LatLng(minLat, maxLng)
        val bounds =
            LatLngBounds.Builder().include(northWest).include(southEast).build()
        map?.setLatLngBoundsForCameraTarget(bounds)
    }

    /**
     * Stores the listener and returns this so calls can be chained.
     */
    fun setOnInsertListener(listener: OnInsertAddress): NewAddressActivity {
        this.onInsertAddress = listener
        return this
    }

    private fun showMapCase() {
        // ShowCaseManager gets this private preferences file together with the key, the target
        // view, the title and the text.
        val sharedPreferences = getSharedPreferences("show_case_prefs", MODE_PRIVATE)

        val showCaseManager =
            ShowCaseManager(this, sharedPreferences)
        showCaseManager.show(
            "MAP",
            R.id.map_view,
            "نقشه",
            "با حرکت دادن نقشه، محدوده دریافت سفارش خود را انتخاب کنید . محدوده انتخابی شما در نمایش کالاهای فروشگاهی و تعیین دقیق مکان تحویل سفارش، موثر می\u200cباشد."
        )

    }

    /**
     * Map.ir APIs
     */
    private fun requestAddress(latLng: LatLng?) {
        // A null target, as before the map is ready, sends no request; the result's
        // address_compact replaces whatever the user typed in the postal address field.
        if (latLng != null) {
            val bodyMap = HashMap<String, String>()
            bodyMap["x-api-key"] = getString(R.string.mapir_key)
            bodyMap["lat"] = latLng.latitude.toString()
            bodyMap["lon"] = latLng.longitude.toString()

            addressViewModel.getAddressByTarget(bodyMap)
                .observe(this@NewAddressActivity) {
                    if (it != null) {
                        findViewById<EditText>(R.id.txt_postal_address).setText(it.address_compact)
                    }
                }
        }
    }

    /**
     * Same flow as updateAddress: the progress animation shows until the response, and only true
     * sets RESULT_OK and finishes.
     */
    private fun postNewAddress(
        cityId: Int, title: String,
        address: String, postalCode: String, mobile: String,
        receiver: String, lat: Double?, lng: Double?, polygonId: Int?, alley:String, houseNumber:String, floor:String
    ) {
        findViewById<GifView>(R.id.prgs).visibility = View.VISIBLE
        addressViewModel.postNewAddress(
            cityId, title, address, postalCode, mobile, receiver, lat, lng, polygonId, alley, houseNumber, floor
        ).observe(this) {
            findViewById<GifView>(R.id.prgs).visibility = View.GONE
            if (it == true) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    /**
     * utils
     */
    private fun allRequiredFilled(): Boolean {
        // Requires a resolved warehouse and all seven text fields to pass isNotNullAndEmpty, so
        // edit mode cannot submit until the warehouse list has matched.
        return selectedWarehouse != null &&
                isNotNullAndEmpty(findViewById<EditText>(R.id.txt_tel).text) &&
                isNotNullAndEmpty(findViewById<EditText>(R.id.txt_address_title).text) &&
                isNotNullAndEmpty(findViewById<EditText>(R.id.txt_postal_address).text) &&
                isNotNullAndEmpty(findViewById<EditText>(R.id.txt_receiver_name).text)
                && isNotNullAndEmpty(findViewById<EditText>(R.id.txt_floor).text)
                && isNotNullAndEmpty(findViewById<EditText>(R.id.txt_house_number).text)
                && isNotNullAndEmpty(findViewById<EditText>(R.id.txt_alley).text)
    }

    private fun statusCheck() {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager

        // Only the GPS provider is checked; when it is off the dialog appears on every call,
        // including each press of the location button.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps()
        } else {
            Log.d("gps status", "gps is enable.")
        }
    }

    /**
     * Called from the style callback, the location button and a granted permission result; all of
     * these come after mapStyle is set.
     */
    private fun enableLocationComponent() {
        statusCheck()

        // When permissions are missing, a new PermissionsManager requests them and a grant calls
        // this method again.
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            try {
                val customLocationComponentOptions =
                    LocationComponentOptions.builder(this)
                        .elevation(5f)
                        .accuracyAlpha(.6f)
                        .accuracyColor(Color.RED)
                        .build()

                val locationComponent = map?.locationComponent
                // The !! on mapStyle throws if the style is not loaded yet; the catch below only
                // logs that NullPointerException.
                val locationComponentActivationOptions = LocationComponentActivationOptions.builder(
                    this,
                    mapStyle!!
                )
                    .locationComponentOptions(customLocationComponentOptions)
                    .build()

                locationComponent?.activateLocationComponent(locationComponentActivationOptions)

                // Permissions are checked again for each permission explicitly before enabling,
                // and the method returns early when neither is granted.
                if (ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return
                }

                // Tracking mode makes the camera follow the device's location, and compass mode
                // draws the heading.
                locationComponent?.isLocationComponentEnabled = true
                locationComponent?.cameraMode = CameraMode.TRACKING
                locationComponent?.renderMode = RenderMode.COMPASS
                // Started only after the component is active, so the fixes it forces are drawn.
                initLocationEngine()

                locationComponent?.addOnLocationClickListener {
                }
            } catch (e: NullPointerException) {
                // Only the stack trace is printed; the map stays without a location component.
                e.printStackTrace()
            }
        } else {
            permissionsManager = PermissionsManager(object : PermissionsListener {
                override fun onExplanationNeeded(permissionsToExplain: List<String>) {}

                override fun onPermissionResult(granted: Boolean) {
                    if (granted) {
                        enableLocationComponent()
                    } else {
                        Toast.makeText(
                            this@NewAddressActivity,
                            "مجوز دریافت نشد!",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            })

            permissionsManager?.requestLocationPermissions(this)
        }
    }

    @SuppressLint("MissingPermission")
    private fun initLocationEngine() {
        // The location button comes back here, so the previous engine's updates stop first.
        locationEngine?.removeLocationUpdates(callback)
        this.locationEngine = LocationEngineProvider.getBestLocationEngine(this)

        // High accuracy, one update per 1000 ms, delivered at most 5000 ms late.
        val request =
            LocationEngineRequest.Builder(DEFAULT_INTERVAL_IN_MILLISECONDS)
                .setPriority(LocationEngineRequest.PRIORITY_HIGH_ACCURACY)
                .setMaxWaitTime(DEFAULT_MAX_WAIT_TIME).build()

        // Same permission gate as in enableLocationComponent; without either permission no updates
        // are requested.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        // Updates arrive on the main looper, so the callback can touch the map and views directly.
        locationEngine?.requestLocationUpdates(
            request,
            callback,
            Looper.getMainLooper()
        )
        // Also asks for the last known location so a fix can arrive before the first scheduled
        // update.
        locationEngine?.getLastLocation(callback)
    }

    private fun animateCameraWithZoom() {
        // Moves instantly with moveCamera despite the name; no animation runs.
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(35.70109036477347, 51.39114994168181), 11.0))
    }

    private fun buildAlertMessageNoGps() {
        // The dialog cannot be dismissed by tapping outside; the positive button opens the system
        // location settings and the negative one closes it.
        val builder = AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
        builder.setMessage("موقعیت مکانی شما غیر فعال است .آیا مایلید آن را فعال کنید؟")
            .setCancelable(false)
            .setPositiveButton("بله") { di, id -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
            .setNegativeButton("خیر") { di, id -> di.cancel() }
        val alert = builder.create()
        alert.show()
    }

    private fun onMapScrolled() {
        // Asks for the polygon under the current camera target.
        requestPolygon(map?.cameraPosition?.target)
    }

    /**
     * A null response keeps the current selection, a zero count clears it, and otherwise the first
     * polygon in the list is taken.
     */
    private fun requestPolygon(latLng: LatLng?) {
        if (latLng != null) {
            val bodyMap = HashMap<String, String>()
            bodyMap["lat"] = latLng.latitude.toString()
            bodyMap["lon"] = latLng.longitude.toString()

            // The API key goes as a separate argument here, while requestAddress puts it in the
            // body map.
            addressViewModel.getPolygon(getString(R.string.mapir_key), bodyMap)
                .observe(this@NewAddressActivity) {
                    if (it != null) {
                        if (it.count > 0) {
                            selectedPolygon = it.list[0]
                        } else {
                            selectedPolygon = null
                        }
                    }
                }
        }
    }

    /**
     * Inner class so it can reach the map and the fix latch of the activity.
     */
    inner class MyLocationCallback : LocationEngineCallback<LocationEngineResult> {
        override fun onSuccess(result: LocationEngineResult) {
            // A result without a location is ignored and does not set the latch.
            if (result.lastLocation == null) {
                return
            } else {
                // Passes the fix to the location component so the marker moves and, in tracking
                // mode, the camera follows.
                map?.locationComponent?.forceLocationUpdate(result.lastLocation)
                // Only the first fix after a reset triggers a polygon lookup; later fixes only
                // move the marker.
                if (!isUserLocationFound) {
                    isUserLocationFound = true
                    onMapScrolled()
                }
            }
        }

        /**
         * Failures are ignored; the map keeps the last known fix.
         */
        override fun onFailure(exception: Exception) {

        }

    }
}
