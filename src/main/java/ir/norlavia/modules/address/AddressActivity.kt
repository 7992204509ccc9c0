/*
 * Shows the user's saved addresses from AddressViewModel in a pull-to-refresh list, or an empty
 * view when no list or an empty list arrives. Every load goes through requestAddressList. It runs
 * on each resume, on swipe, after a confirmed deletion, and when NewAddressActivity returns
 * RESULT_OK for the shared request code. Edit and delete taps reach the activity through
 * AddressListAdapter's OnActionAddress callback. Editing opens NewAddressActivity with the address
 * attached, and deleting asks for confirmation first.
 */
package ir.norlavia.modules.address

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.Address
import ir.norlavia.viewModel.AddressViewModel

class AddressActivity : FragmentActivity() {


    /**
     * Scoped to this activity by ViewModelProvider, so the same instance is returned across
     * configuration changes.
     */
    private lateinit var addressViewModel: AddressViewModel
    /**
     * Replaced by a new adapter on each non-empty delivery, along with its action listener.
     */
    private var addressListAdapter: AddressListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address)

        addressViewModel = ViewModelProvider(this).get(AddressViewModel::class.java)
    }


    /**
     * Listeners are set here rather than in onCreate, so each resume replaces the previous ones.
     * The list is also reloaded every time the activity returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).setColorSchemeResources(R.color.app_blue)
        requestAddressList()

        findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener {
            requestAddressList()
        }
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.btn_new_address).setOnClickListener {
            startActivityForResult(Intent(this, NewAddressActivity::class.java), Consts.REQUEST_CODE_NEW_ADDRESS)
        }
    }

    /**
     * Turns the refresh spinner on, then observes the LiveData. The spinner is turned off at the
     * end of each delivery, whatever it contains. A null list and an empty list both lead to the
     * empty view with its animation resumed.
     */
    private fun requestAddressList() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = true
        addressViewModel.getAddresses().observe(this, { list ->
            if (list != null) {
                if (list.isNotEmpty()) {
                    findViewById<LinearLayout>(R.id.empty_view).visibility = View.GONE
                    findViewById<RecyclerView>(R.id.rclAddressList).visibility = View.VISIBLE

                    val layoutManager = LinearLayoutManager(this@AddressActivity)
                    findViewById<RecyclerView>(R.id.rclAddressList).layoutManager = layoutManager
                    var dividerItemDecoration = DividerItemDecoration(
                        findViewById<RecyclerView>(R.id.rclAddressList).context,
                        layoutManager.orientation
                    )
                    // Every resume and refresh comes here; the divider is added only once.
                    if (findViewById<RecyclerView>(R.id.rclAddressList).itemDecorationCount == 0)
                        findViewById<RecyclerView>(R.id.rclAddressList).addItemDecoration(dividerItemDecoration)

                    // The cast passes the delivered list by reference, so any deleteItem call on
                    // the adapter changes this same list.
                    addressListAdapter = AddressListAdapter(list as MutableList<Address>)
                    addressListAdapter?.setOnActionListener(object :
                        AddressListAdapter.OnActionAddress {
                        override fun onEdit(address: Address) {
                            var intent = Intent(this@AddressActivity, NewAddressActivity::class.java)
                            // The address is sent as a Parcelable under the key "address".
                            intent.putExtra("address" , address)
                            // Edit and add share REQUEST_CODE_NEW_ADDRESS, so onActivityResult
                            // reloads the list after either one succeeds.
                            startActivityForResult(intent, Consts.REQUEST_CODE_NEW_ADDRESS)
                        }

                        override fun onDelete(address: Address) {
                            requestDeleteAddress(address)
                        }
                    })
                    findViewById<RecyclerView>(R.id.rclAddressList).adapter = addressListAdapter
                } else {
                    findViewById<RecyclerView>(R.id.rclAddressList).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.empty_view).visibility = View.VISIBLE
                    findViewById<LottieAnimationView>(R.id.error_view_animation_view).resumeAnimation()
                }
            } else {
                findViewById<RecyclerView>(R.id.rclAddressList).visibility = View.GONE
                findViewById<LinearLayout>(R.id.empty_view).visibility = View.VISIBLE
                findViewById<LottieAnimationView>(R.id.error_view_animation_view).resumeAnimation()
            }
            findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
        })
    }

    /**
     * Reached from the adapter's onDelete. The dialog shows the item's address text above a
     * confirmation question.
     */
    internal fun requestDeleteAddress(address: Address) {
        var dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setMessage(address.address + "\n\n" + "از حذف آدرس اطمینان دارید؟")

        // Only the positive button calls deleteAddress, and an address with a null id is sent as
        // "0". The list reloads only when the result is exactly true; false or null leaves the
        // shown list unchanged.
        dialogBuilder.setPositiveButton("بله") { _, _ ->
            addressViewModel.deleteAddress(address.id ?: "0")
                .observe(this@AddressActivity) { addressDeleted ->
                    if (addressDeleted == true)
                        requestAddressList()
                }
        }
        // The empty handler just lets AlertDialog dismiss itself, so nothing is deleted.
        dialogBuilder.setNegativeButton("خیر") { _, _ -> }
        dialogBuilder.show()
    }

    override fun attachBaseContext(newBase: Context?) {
        // ViewPump wraps the base context so its inflation interceptors apply to this activity's
        // views. newBase!! throws NullPointerException if null is passed.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase!!))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or other results leave the list as it is until the next resume reloads it.
        if(requestCode == Consts.REQUEST_CODE_NEW_ADDRESS && resultCode == RESULT_OK) {
            requestAddressList()
        }
    }

}
