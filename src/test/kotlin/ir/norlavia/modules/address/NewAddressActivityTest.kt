/*
 * Robolectric tests of the new-address form and its map. The first fills the form and touches the
 * map to get a postal address for the camera centre. It checks that a short mobile number and a
 * point outside the stored service area are refused, then saves. The second opens an existing
 * address with the map hidden and saves the edit. The third grants location permission and follows
 * the location listeners until the form is destroyed. Refusals are read as the latest toast, and
 * success as the form finishing.
 */
package ir.norlavia.modules.address

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.repositories.AddressRepository
import ir.norlavia.modules.CheckoutKit.app
import ir.norlavia.modules.CheckoutKit.await
import ir.norlavia.modules.CheckoutKit.polygonAt
import ir.norlavia.modules.CheckoutKit.start
import ir.norlavia.modules.CheckoutKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NewAddressActivityTest {

    private fun Activity.field(id: Int) = findViewById<EditText>(id)

    /**
     * Sets the camera centre, which submit then uses as the address point, as the refusal outside
     * the area shows.
     */
    private fun NewAddressActivity.moveTo(lat: Double, lng: Double) =
        map!!.moveCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lng)))

    /**
     * Returns the latest toast, which can be an earlier one if this submit shows none.
     */
    private fun NewAddressActivity.submit(): String? {
        findViewById<View>(R.id.btn_submit).performClick()
        return ShadowToast.getTextOfLatestToast()
    }

    // J26: prefilled form, the map's centre gives the postal address and the area; a wrong mobile
    // and a point outside the area are refused; a point inside is saved with its area.
    @Test fun mapCentreInsideTheAreaIsSavedWithIt() {
        start("09120000002", "pass5678")
        Consts.saveSelectedPolygon(app, polygonAt(35.80, 51.42))
        val form = Robolectric.buildActivity(NewAddressActivity::class.java).setup().get()
        // The map and its style must be ready before the camera is moved below.
        waitFor("map") { form.mapStyle != null }
        assertEquals("09120000002", form.field(R.id.txt_tel).text.toString())
        assertEquals("مریم احمدی", form.field(R.id.txt_receiver_name).text.toString())
        form.field(R.id.txt_address_title).setText("منزل جدید")
        form.field(R.id.txt_alley).setText("بهار")
        form.field(R.id.txt_house_number).setText("7")
        form.field(R.id.txt_floor).setText("3")

        form.moveTo(35.80, 51.42)
        val mapView = form.findViewById<View>(R.id.map_view)
        val t = SystemClock.uptimeMillis()
        // A touch down and up on the map view makes the form look up the postal address of the
        // centre, which the wait below expects.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5f, 5f, 0))
        waitFor("postal address") { form.field(R.id.txt_postal_address).text.toString() == "تهران، منطقه ۱، تجریش" }

        // A 7-digit mobile number is refused with the mobile message.
        form.field(R.id.txt_tel).setText("0912000")
        assertEquals("لطفا شماره تلفن همراه را به درستی وارد کنید!", form.submit())
        form.field(R.id.txt_tel).setText("09120000002")
        // Clearing the camera-target bounds lets the centre leave the area; 35.70, 51.39 lies
        // outside the polygon stored above, so submit refuses.
        form.map!!.setLatLngBoundsForCameraTarget(null)
        form.moveTo(35.70, 51.39)
        assertEquals("موقعیت شما در محدوده رنگی انتخاب نشده است!", form.submit())
        form.moveTo(35.80, 51.42)
        // Back at the point passed to polygonAt, the submit goes through; its toast is not
        // checked.
        form.submit()
        waitFor("saved") { form.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        val saved = await(AddressRepository.getInstance(app).getAddresses())!!.last { it.title == "منزل جدید" }
        // The area from polygonAt is stored on the address as polygon "1".
        assertEquals("1", saved.polygon)
    }

    // With an area stored but no map shown, an edited address is saved and keeps its area.
    @Test fun editWithoutTheMapKeepsTheArea() {
        // Warehouse 201 is used here, and for it the form shows no map, as the next assertion
        // checks.
        start("09120000002", "pass5678", code = 201)
        Consts.saveSelectedPolygon(app, polygonAt(35.80, 51.42))
        val repo = AddressRepository.getInstance(app)
        // Posted with coordinates 35.757, 51.41 and area 1, which the edit must keep.
        await(repo.postNewAddress(303, "دفتر", "تهران، ونک", "", "09120000002", "مریم احمدی", 35.757, 51.41, 1, "دوم", "8", "4"))
        val old = await(repo.getAddresses())!!.last { it.title == "دفتر" }
        val form = Robolectric.buildActivity(NewAddressActivity::class.java,
            Intent(app, NewAddressActivity::class.java).putExtra("address", old)).setup().get()
        assertEquals(View.GONE, form.findViewById<View>(R.id.rlMapLayout).visibility)
        assertEquals("تهران، ونک", form.field(R.id.txt_postal_address).text.toString())
        form.field(R.id.txt_address_title).setText("دفتر ونک")
        waitFor("saved") {
            // Submits again whenever no progress is showing and the form is still open, so a
            // refused or unanswered try is repeated until the form finishes.
            if (form.findViewById<View>(R.id.prgs).visibility != View.VISIBLE && !form.isFinishing) form.submit()
            form.isFinishing
        }
        val saved = await(repo.getAddresses())!!.first { it.id == old.id }
        assertEquals("دفتر ونک", saved.title)
        assertEquals("1", saved.polygon)
        // The coordinates come back as strings equal to the posted numbers.
        assertEquals("35.757", saved.latitude)
        assertEquals("51.41", saved.longitude)
    }

    // Location granted in the system dialog turns the user's location on; the location button does
    // not add updates, and closing the form stops them.
    @Test fun grantedLocationIsFollowedUntilTheFormCloses() {
        start("09120000002", "pass5678")
        val controller = Robolectric.buildActivity(NewAddressActivity::class.java).setup()
        val form = controller.get()
        // The form asks for location permission on its own after setup; the wait covers that
        // request coming late.
        waitFor("location asked") { shadowOf(form).lastRequestedPermission != null }
        val request = shadowOf(form).lastRequestedPermission
        // Granting on the shadow application and then calling onRequestPermissionsResult plays the
        // user's answer in the system dialog.
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        form.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertTrue(form.map!!.locationComponent.isLocationComponentEnabled)
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // Listener count after the grant; it must be unchanged after the button tap, so the button
        // adds no listeners.
        val listening = locations.locationUpdateListeners.size
        assertTrue(listening > 0)
        form.findViewById<View>(R.id.imbUserLocation).performClick()
        assertEquals(listening, locations.locationUpdateListeners.size)
        // After the form is destroyed, no location listener may remain.
        controller.pause().stop().destroy()
        assertTrue(locations.locationUpdateListeners.isEmpty())
    }
}
