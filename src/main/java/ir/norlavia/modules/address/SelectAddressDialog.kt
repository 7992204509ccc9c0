/*
 * Full-screen dialog that lists the user's addresses so one can be picked. The list loads in
 * onResume and on swipe through requestAddresses. That method observes AddressViewModel and builds
 * a SelectableAddressListAdapter on each non-empty delivery. Tapping an item passes it to
 * onSelectAddress and dismisses the dialog. The add button opens NewAddressActivity, and returning
 * from it resumes the dialog, which reloads the list.
 */
package ir.norlavia.modules.address

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.airbnb.lottie.LottieAnimationView
import ir.norlavia.R
import ir.norlavia.model.entities.Address
import ir.norlavia.viewModel.AddressViewModel

class SelectAddressDialog : DialogFragment() {

    /**
     * Lazy, so the provider is built on first use, after the fragment is attached. The ViewModel
     * is scoped to this dialog, not to the host activity.
     */
    private val addressViewModel: AddressViewModel by lazy {
        ViewModelProvider(this)[AddressViewModel::class.java]
    }
    /**
     * Public, and also set by setOnSelectListener. When it is null, choosing an address only
     * dismisses the dialog.
     */
    var onSelectAddress : OnSelectAddress ?= null
    /**
     * Builds a fresh dialog that carries the bundle as its arguments; the instance it is called on
     * is left untouched.
     */
    fun newInstance(bundle: Bundle?): SelectAddressDialog {
        val fragment = SelectAddressDialog()
        fragment.arguments = bundle
        return fragment
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.select_address_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Started without a result, so the new address appears only through the reload in onResume
        // when the dialog comes back.
        requireView().findViewById<AppCompatImageButton>(R.id.imbAddAddress).setOnClickListener {
            requireContext().startActivity(Intent(requireActivity(), NewAddressActivity::class.java))
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener {
            requestAddresses()
        }
    }

    /**
     * Unlike AddressActivity, the spinner is stopped first. A null list changes no views, so
     * whatever list or empty view was shown stays on screen.
     */
    private fun requestAddresses() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = true
        addressViewModel.getAddresses().observe(this@SelectAddressDialog, {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing = false
            if (it != null) {
                if (it.isNotEmpty()) {
                    requireView().findViewById<LinearLayout>(R.id.empty_view).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rclAddressList).visibility = View.VISIBLE

                    val layoutManager = LinearLayoutManager(requireContext())
                    requireView().findViewById<RecyclerView>(R.id.rclAddressList).layoutManager = layoutManager
                    var dividerItemDecoration = DividerItemDecoration(
                        requireView().findViewById<RecyclerView>(R.id.rclAddressList).context,
                        layoutManager.orientation
                    )
                    // Every delivery comes here; the divider is added only once.
                    if (requireView().findViewById<RecyclerView>(R.id.rclAddressList).itemDecorationCount == 0)
                        requireView().findViewById<RecyclerView>(R.id.rclAddressList).addItemDecoration(dividerItemDecoration)

                    val addressListAdapter : SelectableAddressListAdapter = SelectableAddressListAdapter(it as MutableList<Address>)
                    // The adapter's callback is relayed to this dialog's own OnSelectAddress, so
                    // the host depends only on the dialog's interface.
                    addressListAdapter.setOnSelectListener(object : SelectableAddressListAdapter.OnSelectAddress{
                        override fun onSelect(address: Address) {
                            onSelectAddress?.onSelect(address)
                            // The dialog dismisses right after the callback, even when no listener
                            // is set.
                            dismiss()
                        }
                    })
                    requireView().findViewById<RecyclerView>(R.id.rclAddressList).adapter = addressListAdapter
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rclAddressList).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.empty_view).visibility = View.VISIBLE
                    requireView().findViewById<LottieAnimationView>(R.id.error_view_animation_view).resumeAnimation()
                }
            }
        })
    }

    /**
     * Runs once the dialog window exists. The background drawable is set first, and MATCH_PARENT
     * in both dimensions makes the window fill the screen. Returns early when this fragment has no
     * dialog.
     */
    override fun onStart() {
        super.onStart()
        var dialog = dialog
        if (dialog == null) {
            return
        }
        val width = ViewGroup.LayoutParams.MATCH_PARENT
        val height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog.window?.setBackgroundDrawableResource(R.drawable.bgx_fullscreen_dialog_backgrand)
        dialog.window?.setLayout(width, height)
    }

    /**
     * Loading here rather than in onViewCreated refreshes the list every time the dialog returns
     * to the foreground.
     */
    override fun onResume() {
        super.onResume()
        requestAddresses()
    }


    /**
     * Returns this so the call can be chained after construction.
     */
    fun setOnSelectListener(onSelectAddress: OnSelectAddress?): SelectAddressDialog {
        this.onSelectAddress = onSelectAddress
        return this
    }

    interface OnSelectAddress {
        fun onSelect(address : Address)
    }

}
