/*
 * Lets the user pick a delivery address and, for most sale types, a delivery time slot, then
 * navigates to the invoice detail screen with both choices. onViewCreated loads addresses through
 * requestAddressList, and setupAddressList builds the address adapter. It then calls
 * requestDeliveryTimes for the first address and again on every selection. requestDeliveryTimes
 * takes the jet or normal path, and both fill the same rclDateOptionList. The three nullable
 * adapter fields are the shared state: the Next button reads its choices from them, and a null
 * time adapter means no slot can be picked. Returning from NewAddressActivity reloads the address
 * list.
 */
package ir.norlavia.modules.invoice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ir.jalnonex.helpers.isNotNullAndEmpty
import ir.jalnonex.helpers.options
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.Address
import ir.norlavia.model.entities.DeliveryTime
import ir.norlavia.model.entities.JetTime
import ir.norlavia.modules.address.NewAddressActivity
import ir.norlavia.viewModel.AddressViewModel
import ir.norlavia.viewModel.CartViewModel
import ir.norlavia.viewModel.TransactionViewModel

import kotlinx.coroutines.launch

class DeliveryOptionsFragment : Fragment() {

    /**
     * Built by setupAddressList; the Next button asks it for the selected address, so null means
     * no address can be chosen yet.
     */
    private var selectableAddressListAdapter: SelectableAddressListAdapter? = null
    /**
     * Set only when the normal path gets a non-empty slot list, and reset to null otherwise, so a
     * stale adapter from an earlier address is never read.
     */
    private var horizontalNormalDeliveryDatesAdapter: HorizontalNormalDeliveryDatesAdapter? = null
    /**
     * Replaced each time the jet day radio selection changes, and cleared when the chosen day or
     * the whole JetTime has no slots.
     */
    private var horizontalJetDeliveryDatesAdapter: HorizontalJetDeliveryDatesAdapter? = null
    private lateinit var addressViewModel: AddressViewModel
    private lateinit var transactionViewModel: TransactionViewModel
    private lateinit var cartViewModel: CartViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_delivery_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All three view models are scoped to this fragment, so they live as long as the fragment
        // and are not shared with other screens through the activity.
        addressViewModel = ViewModelProvider(this)[AddressViewModel::class.java]
        transactionViewModel = ViewModelProvider(this)[TransactionViewModel::class.java]
        cartViewModel = ViewModelProvider(this)[CartViewModel::class.java]

        // This is the same warehouse and sale-type test that requestAddressList uses to load only
        // the addresses of the selected polygon, so the title matches the list. That other test
        // also accepts schedule delivery.
        if (Consts.getSelectedWarehouse(requireContext())?.hasMap == 1 &&
            Consts.getSelectedWarehouse(requireContext())?.isJet == 1 &&
            Consts.getSelectedSaleType(requireContext()) == "سوپرمارکتی"
        ) {
            requireView().findViewById<TextView>(R.id.txtAddressListTitle).text =
                "آدرس های مربوط به منطقه انتخابی شما"
        } else {
            requireView().findViewById<TextView>(R.id.txtAddressListTitle).text =
                "آدرس های شما"
        }


        // The sale type compared here is the one that never asks for a delivery time, so the
        // header mentions only the address for it.
        if (Consts.getSelectedSaleType(requireContext()) == "لوازم خانگی") {
            requireView().findViewById<TextView>(R.id.txtOptionsHeader).text =
                "انتخاب آدرس"
        } else {
            requireView().findViewById<TextView>(R.id.txtOptionsHeader).text =
                "انتخاب آدرس و زمان تحویل"
        }
        requestAddressList()

        // Back closes the whole host activity rather than popping the navigation stack.
        requireView().findViewById<AppCompatImageView>(R.id.btn_back).setOnClickListener {
            activity?.finish()
        }

        //navigate to invoice when press on next button
        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener {
            // For the sale type that needs no time, the time is always null. Otherwise it comes
            // from the jet or normal adapter, chosen by the warehouse's isJet flag, and it is null
            // when that adapter is null or getSelectedTimeId returns null.
            val selectedAddress = selectableAddressListAdapter?.getSelectedAddress()
            val selectedDeliveryTime: String? = if (Consts.getSelectedSaleType(requireContext()) == "لوازم خانگی")
                null
            else {
                if (Consts.getSelectedWarehouse(requireContext())?.isJet == 1) {
                    horizontalJetDeliveryDatesAdapter?.getSelectedTimeId()
                } else {
                    horizontalNormalDeliveryDatesAdapter?.getSelectedTimeId()
                }
            }

            // Example: a jet warehouse with today's slots shown, but none picked and an address
            // chosen, stops at the time toast. With no address, only the address toast shows,
            // whatever the time.
            if (selectedAddress != null) {
                if (Consts.getSelectedSaleType(requireContext()) != "لوازم خانگی" &&
                    selectedDeliveryTime == null
                ) {
                    Toast.makeText(
                        requireContext(),
                        "لطفا زمان تحویل را مشخص نمایید.",
                        Toast.LENGTH_LONG
                    ).show()
                    // Returns from the click lambda only, so the fragment stays on screen and does
                    // not navigate.
                    return@setOnClickListener
                }
                // A null selectedDeliveryTime reaches the invoice screen only for the sale type
                // that skips times.
                findNavController().navigate(
                    DeliveryOptionsFragmentDirections.actionInvoiceDetail(
                        selectedAddress,
                        selectedDeliveryTime
                    ), options
                )
            } else {
                Toast.makeText(
                    requireContext(),
                    "لطفا آدرس را مشخص نمایید.",
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        // Two controls open the new-address screen. setupAddressList shows btnNewAddress when
        // addresses exist and btn_new_address when the list is empty or null.
        requireView().findViewById<Button>(R.id.btnNewAddress).setOnClickListener {
            addNewAddress()
        }

        requireView().findViewById<LinearLayout>(R.id.btn_new_address).setOnClickListener {
            addNewAddress()
        }

        // Scrolls back to the top 100 ms after setup. It uses getView()? because the view may
        // already be destroyed when the delayed task runs.
        Handler().postDelayed({
            getView()?.findViewById<ScrollView>(R.id.scroll_view)?.scrollTo(0, 0)
        }, 100)
    }


    private fun addNewAddress() {
        // The selected polygon is passed on, or null if none is selected. Request code 160 is
        // checked in onActivityResult.
        startActivityForResult(
            Intent(requireActivity(), NewAddressActivity::class.java).putExtra(
                "polygon",
                Consts.getSelectedPolygon(requireContext())
            ), Consts.REQUEST_CODE_NEW_ADDRESS
        )
    }


    /*----------------------------------------------------
       get list of delivery times for the normal warehouse
       -------------------------------------------------*/

    private fun requestNormalDeliveryTimesList(polygonCode: String?) {
        // The spinner is hidden again only inside the observer, so it stays visible until the
        // first value arrives.
        requireView().findViewById<ProgressBar>(R.id.prgs).visibility = View.VISIBLE

        // The cart lookup and the request run in lifecycleScope, and the result is observed with
        // viewLifecycleOwner, so the observer goes away with the view.
        lifecycleScope.launch {
            val warehouseCode =
                Consts.getSelectedWarehouseCode(requireContext())
                    .toString()
            // The polygon code of the chosen address is used when it is non-null. Otherwise the
            // selected polygon's meta name is used, turned into a string.
            val polygonId = polygonCode ?: Consts.getSelectedPolygon(requireContext())?.meta?.name
            .toString()

            val cartList = cartViewModel.getCartItems(Consts.getSelectedSaleTypeId(requireContext()))
            // Any cart item with isFresh == 1 sets the flag, and it is sent as 1 or 0. Example:
            // one fresh item among five gives 1.
            val hasFresh = cartList.filter { it.isFresh == 1 }.isNotEmpty()

            transactionViewModel.getNormalDeliveryTimes(
                warehouseCode,
                polygonId,
                if (hasFresh) 1 else 0
            ).observe(viewLifecycleOwner) {
                requireView().findViewById<ProgressBar>(R.id.prgs).visibility = View.GONE
                setupNormalDeliveryTimesList(it)
            }
        }
    }

    /*-------------------------------------------------
      get list of delivery times for the jet warehouse
     --------------------------------------------------*/

    private fun requestJetDeliveryTimesList() {
        // Jet slots depend only on the warehouse code, so the address passed to
        // requestDeliveryTimes has no effect on this path.
        requireView().findViewById<ProgressBar>(R.id.prgs).visibility = View.VISIBLE
        transactionViewModel
            .getJetDeliveryTimes(Consts.getSelectedWarehouseCode(requireContext()).toString())
            .observe(viewLifecycleOwner) {
                requireView().findViewById<ProgressBar>(R.id.prgs).visibility = View.GONE
                setupJetDeliveryTimesList(it)
            }
    }

    /*-------------------------------------------------
   get list of addresses
    --------------------------------------------------*/

    private fun requestAddressList() {
        // Called at startup and after returning from the address screens, so the adapter and the
        // delivery times are rebuilt each time.
        requireView().findViewById<ProgressBar>(R.id.prgs).visibility = View.VISIBLE

        val polygon = Consts.getSelectedPolygon(requireContext())
        val warehouse = Consts.getSelectedWarehouse(requireContext())

        //get addresses according to polygon ID
        if (
            (
                warehouse?.hasMap == 1 &&
                        warehouse?.isJet == 1 &&
                        Consts.getSelectedSaleType(requireContext()) == "سوپرمارکتی"
                )
            || Consts.isScheduleDelivery(requireContext())
        ) {
            // When no polygon is selected, 0 is passed as the polygon key.
            addressViewModel.getAddressesByPolygon(polygon?.meta?.name ?: 0)
                .observe(viewLifecycleOwner) {
                    requireView().findViewById<ProgressBar>(R.id.prgs).visibility = View.GONE
                    setupAddressList(it)
                }
        }
        //get all addresses
        else {
            // Any other case loads every saved address. setupAddressList may still drop the ones
            // without a polygon.
            addressViewModel.getAddresses().observe(viewLifecycleOwner) {
                requireView().findViewById<ProgressBar>(R.id.prgs).visibility = View.GONE
                setupAddressList(it)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result from REQUEST_CODE_GET_ADDRESS always reloads. A new-address result reloads only
        // on RESULT_OK, so a cancelled add keeps the current list.
        if (
            requestCode == Consts.REQUEST_CODE_GET_ADDRESS ||
            (requestCode == Consts.REQUEST_CODE_NEW_ADDRESS && resultCode == Activity.RESULT_OK)
        ) {
            requestAddressList()
        }
    }


    /*-------------------------------------------------
  setup jet delivery times list
   --------------------------------------------------*/

    private fun setupJetDeliveryTimesList(list: JetTime?) {
        // Clearing first matters. Setting rbJetToday checked later would not fire the change
        // listener if it were already checked from an earlier call, and the old adapter would
        // stay.
        requireView().findViewById<RadioGroup>(R.id.rgJetDaySelection).clearCheck()

        if (list != null) {
            requireView().findViewById<RadioGroup>(R.id.rgJetDaySelection).visibility = View.VISIBLE
            requireView().findViewById<RadioGroup>(R.id.rgJetDaySelection)
                .setOnCheckedChangeListener { _, _ ->
                    if (requireView().findViewById<RadioButton>(R.id.rbJetTomorrow).isChecked) {
                        // The adapter is built only when list.tomorrow passes isNotNullAndEmpty.
                        // Otherwise the field is cleared so the Next button sees no time and shows
                        // its toast.
                        if (list.tomorrow?.isNotNullAndEmpty() == true) {
                            requireView().findViewById<TextView>(R.id.txtNoTime).visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.rclDateOptionList).visibility =
                                View.VISIBLE
                            // reverseLayout is true, so the horizontal list starts from the end
                            // edge. The address list and the normal times use the same setting.
                            requireView().findViewById<RecyclerView>(R.id.rclDateOptionList).layoutManager =
                                LinearLayoutManager(context, RecyclerView.HORIZONTAL, true)
                            horizontalJetDeliveryDatesAdapter =
                                HorizontalJetDeliveryDatesAdapter(list.tomorrow)
                            requireView().findViewById<RecyclerView>(R.id.rclDateOptionList).adapter =
                                horizontalJetDeliveryDatesAdapter
                        } else {
                            horizontalJetDeliveryDatesAdapter = null
                            requireView().findViewById<RecyclerView>(R.id.rclDateOptionList).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.txtNoTime).visibility = View.VISIBLE
                        }
                    } else if (requireView().findViewById<RadioButton>(R.id.rbJetToday).isChecked) {
                        // The today branch mirrors the tomorrow branch and uses list.today.
                        if (list.today?.isNotNullAndEmpty() == true) {
                            requireView().findViewById<TextView>(R.id.txtNoTime).visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.rclDateOptionList).visibility =
                                View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.rclDateOptionList).layoutManager =
                                LinearLayoutManager(context, RecyclerView.HORIZONTAL, true)
                            horizontalJetDeliveryDatesAdapter =
                                HorizontalJetDeliveryDatesAdapter(list.today)
                            requireView().findViewById<RecyclerView>(R.id.rclDateOptionList).adapter =
                                horizontalJetDeliveryDatesAdapter
                        } else {
                            horizontalJetDeliveryDatesAdapter = null
                            requireView().findViewById<RecyclerView>(R.id.rclDateOptionList).visibility =
                                View.GONE
                            requireView().findViewById<TextView>(R.id.txtNoTime).visibility = View.VISIBLE
                        }
                    }
                }

            // Checking rbJetToday after the listener is attached fires it at once, so today's
            // slots, or the no-time message, show by default.
            requireView().findViewById<RadioButton>(R.id.rbJetToday).isChecked = true
        } else {
            // A null JetTime hides the day selector and shows the no-time message, leaving no time
            // to select.
            horizontalJetDeliveryDatesAdapter = null
            requireView().findViewById<TextView>(R.id.txtNoTime).visibility = View.VISIBLE
            requireView().findViewById<RadioGroup>(R.id.rgJetDaySelection).visibility = View.GONE
        }
    }

    /*-------------------------------------------------
setup normal delivery times list
 --------------------------------------------------*/

    private fun setupNormalDeliveryTimesList(list: List<List<DeliveryTime>>?) {
        // The normal path has no today/tomorrow choice, so the jet day selector is always hidden
        // here.
        requireView().findViewById<RadioGroup>(R.id.rgJetDaySelection).visibility = View.GONE

        // A null or empty outer list shows the no-time message. A non-empty outer list is passed
        // to the adapter as it is.
        if (list != null && list.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.txtNoTime).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rclDateOptionList).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rclDateOptionList).layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, true)
            horizontalNormalDeliveryDatesAdapter =
                HorizontalNormalDeliveryDatesAdapter(list)
            requireView().findViewById<RecyclerView>(R.id.rclDateOptionList).adapter =
                horizontalNormalDeliveryDatesAdapter
        } else {
            horizontalNormalDeliveryDatesAdapter = null
            requireView().findViewById<TextView>(R.id.txtNoTime).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rclDateOptionList).visibility = View.GONE
        }
    }

    /*-------------------------------------------------
   setup address list
    --------------------------------------------------*/
    private fun setupAddressList(list: List<Address>?) {
        if (list != null) {
            // Sorting descending by polygon places addresses with a null polygon last, because
            // nulls compare lowest.
            var sortedAddresses = list.sortedByDescending { it?.polygon }
            if (Consts.getSelectedSaleType(requireContext()) != "لوازم خانگی" &&
                Consts.getSelectedWarehouse(requireContext())?.isJet != 1
            ) {
                // For the normal, non-jet path, only addresses with a polygon are kept, since
                // requestDeliveryTimes passes address.polygon to the normal slot request. Example:
                // three addresses, one without a polygon, leave two.
                sortedAddresses = sortedAddresses.filter { !it?.polygon.isNullOrEmpty() }
            }
            if (sortedAddresses.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.txtNoAddress).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.btn_new_address).visibility =
                    View.GONE
                requireView().findViewById<Button>(R.id.btnNewAddress).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rclAddressList).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.llDeliveryTimeSection).visibility =
                    View.VISIBLE
                // The sale type without times gets a vertical list, the extra true adapter flag
                // and a hidden time section, and it never requests times.
                if (Consts.getSelectedSaleType(requireContext()) == "لوازم خانگی") {
                    requireView().findViewById<RecyclerView>(R.id.rclAddressList).layoutManager =
                        LinearLayoutManager(requireContext())
                    selectableAddressListAdapter = SelectableAddressListAdapter(
                        sortedAddresses,
                        true
                    )
                    requireView().findViewById<LinearLayout>(R.id.llDeliveryTimeSection).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<RecyclerView>(R.id.rclAddressList).layoutManager =
                        LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, true)
                    selectableAddressListAdapter = SelectableAddressListAdapter(
                        sortedAddresses
                    )
                    requireView().findViewById<LinearLayout>(R.id.llDeliveryTimeSection).visibility =
                        View.VISIBLE
                    // Times are loaded for the first sorted address at once. The non-empty check
                    // above makes index 0 valid.
                    requestDeliveryTimes(sortedAddresses[0])
                }
                requireView().findViewById<RecyclerView>(R.id.rclAddressList).adapter =
                    selectableAddressListAdapter
                // Every later address selection requests times again, which replaces the time
                // adapter for the new address.
                selectableAddressListAdapter?.setOnSelectListener(object : SelectableAddressListAdapter.OnSelectAddress {
                    override fun onSelect(address: Address) {
                        requestDeliveryTimes(address)
                    }
                })
            } else {
                requireView().findViewById<Button>(R.id.btnNewAddress).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.txtNoAddress).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.btn_new_address).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rclAddressList).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llDeliveryTimeSection).visibility =
                    View.GONE
            }
        } else {
            // A null address list is handled like an empty one: only the empty-state add button
            // and message show.
            requireView().findViewById<Button>(R.id.btnNewAddress).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txtNoAddress).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.btn_new_address).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rclAddressList).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llDeliveryTimeSection).visibility =
                View.GONE
        }
    }

    /*-------------------------------------------------
       get delivery times for the selected address
        --------------------------------------------------*/

    private fun requestDeliveryTimes(address: Address) {
        // The sale type without times returns without a request, so the time adapters keep
        // whatever they held before.
        if (Consts.getSelectedSaleType(requireContext()) != "لوازم خانگی") {
            if (Consts.getSelectedWarehouse(requireContext())?.isJet == 1) {
                requestJetDeliveryTimesList()
            } else {
                requestNormalDeliveryTimesList(address.polygon?.toString())
            }
        }
    }

}
