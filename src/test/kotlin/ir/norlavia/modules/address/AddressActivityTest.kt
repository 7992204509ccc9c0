/*
 * Drives AddressActivity against the server-backed address repository. The second seeded user's
 * book is emptied first, so the screen shows its empty view. Two addresses are then posted, and
 * the screen is paused and resumed to show them. The test checks the first row's title and phone
 * line and deletes that row through the confirmation dialog. It then expects the remaining row's
 * edit button to start NewAddressActivity with that address.
 */
package ir.norlavia.modules.address

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import ir.norlavia.R
import ir.norlavia.model.entities.Address
import ir.norlavia.model.repositories.AddressRepository
import ir.norlavia.modules.CheckoutKit.app
import ir.norlavia.modules.CheckoutKit.await
import ir.norlavia.modules.CheckoutKit.item
import ir.norlavia.modules.CheckoutKit.start
import ir.norlavia.modules.CheckoutKit.text
import ir.norlavia.modules.CheckoutKit.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AddressActivityTest {

    // J25: empty book, two addresses listed, one deleted after confirmation, the other opened for edit.
    @Test fun listDeleteWithConfirmationAndEdit() {
        start("09120000002", "pass5678")
        val repo = AddressRepository.getInstance(app)
        // Deletes every existing address and waits for each answer, so rows from earlier tests
        // cannot appear.
        await(repo.getAddresses())!!.forEach { await(repo.deleteAddress(it.id!!)) }
        val controller = Robolectric.buildActivity(AddressActivity::class.java).setup()
        val book = controller.get()
        waitFor("empty view") { book.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }

        listOf("خانه مادر", "باشگاه").forEach {
            // Posted in this order, which the row-0 assertions below rely on.
            await(repo.postNewAddress(310, it, "کرج، گوهردشت", "", "09120000002", "مریم احمدی", null, null, null, "اول", "5", "1"))
        }
        // Pausing and resuming makes the screen show the posted addresses, which the wait for two
        // rows then confirms.
        controller.pause().resume()
        val list = book.findViewById<RecyclerView>(R.id.rclAddressList)
        waitFor("two rows") { list.adapter?.itemCount == 2 }
        assertEquals("خانه مادر", list.item(0).text(R.id.txt_title))
        // The phone line joins the mobile number and the receiver's name with " - ".
        assertEquals("09120000002 - مریم احمدی", list.item(0).text(R.id.txt_phone_number))

        list.item(0).findViewById<View>(R.id.btn_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("one row") { list.adapter?.itemCount == 1 }
        list.item(0).findViewById<View>(R.id.btn_edit).performClick()
        // nextStartedActivity returns the intent the edit button sent, without running the new
        // screen.
        val edit = shadowOf(book).nextStartedActivity
        assertEquals(NewAddressActivity::class.java.name, edit.component!!.className)
        assertEquals("باشگاه", edit.getParcelableExtra<Address>("address")!!.title)
    }
}
