/*
 * Shows the signed-in user's profile: name, phone, wallet balance, a collapsible list of recent
 * wallet transactions, a Bahar balance fetched through CartViewModel, and buttons that open the
 * address, order, favorite, edit-profile and wallet-charge screens. onViewCreated creates both
 * view models, writes a zero placeholder into the Bahar field and starts that request, then
 * observes activeUser. Each non-null user fills the text fields and starts observing the
 * transaction list. Observers are tied to viewLifecycleOwner, so their requireView() lookups run
 * while the fragment's view exists.
 */
package ir.norlavia.modules.homepage.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ir.jalnonex.helpers.isNotNullAndEmpty
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.User
import ir.norlavia.model.repositories.UserPreferences
import ir.norlavia.modules.address.AddressActivity
import ir.norlavia.modules.favorite.FavoriteActivity
import ir.norlavia.modules.homepage.ChargeWalletFragment
import ir.norlavia.modules.homepage.WalletTransactionListAdapter
import ir.norlavia.modules.orderList.OrderListActivity
import ir.norlavia.modules.registration.LoginRegisterActivity
import ir.norlavia.viewModel.CartViewModel
import ir.norlavia.viewModel.ProfileViewModel

import kotlinx.coroutines.launch

class ProfileAuthorizedFragment : Fragment() {

    /**
     * ViewModelProvider(this) scopes this view model to this fragment, so it is a separate
     * instance from the one ProfileFragment creates.
     */
    private lateinit var profileViewModel: ProfileViewModel
    private lateinit var cartViewModel: CartViewModel
    /**
     * Holds the undivided availableBalance of the first Bahar entry. It stays 0 until a response
     * carries a non-null value.
     */
    private var userBaharBalance = 0
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_authorized, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        profileViewModel = ViewModelProvider(this)[ProfileViewModel::class.java]
        cartViewModel = ViewModelProvider(this)[CartViewModel::class.java]

        // This placeholder stays until the asynchronous response arrives, and it remains when the
        // response has no usable entry.
        requireView().findViewById<TextView>(R.id.txt_balance_bahar).text= "0 تومان"
        requestGetUserBaharBalance()
        // A null user is ignored, which leaves the previous texts in place.
        profileViewModel.activeUser.observe(viewLifecycleOwner) {
            if (it != null) {
                setUserInfo(it)

                requestWalletTransactionsList()

            }
        }

        requireView().findViewById<LinearLayout>(R.id.btn_logout).setOnClickListener {
            logout()
        }
        requireView().findViewById<CardView>(R.id.btn_edit).setOnClickListener {
            // Opens LoginRegisterActivity with "edit_profile" as its action extra.
            startAction(requireActivity(), "edit_profile")
        }
        requireView().findViewById<CardView>(R.id.btn_address).setOnClickListener {
            startActivity(Intent(context, AddressActivity::class.java))
        }
        requireView().findViewById<CardView>(R.id.btn_orders).setOnClickListener {
            startActivity(Intent(context, OrderListActivity::class.java))
        }
        requireView().findViewById<Button>(R.id.btn_charge_wallet).setOnClickListener {
            ChargeWalletFragment().show(parentFragmentManager,"ChargeWalletFragment")
        }
        requireView().findViewById<ConstraintLayout>(R.id.btn_show_last_transactions).setOnClickListener {
            // isShown is also false when an ancestor is hidden. A hidden list becomes VISIBLE with
            // the arrow at -90°, and a shown one becomes GONE with the arrow back at 0°.
            if (requireView().findViewById<RecyclerView>(R.id.wallet_trans_list).isShown){
                requireView().findViewById<RecyclerView>(R.id.wallet_trans_list).visibility =View.GONE
                requireView().findViewById<AppCompatImageView>(R.id.last_trans_arrow).animate().rotation(0f).start()
            }else{
                requireView().findViewById<RecyclerView>(R.id.wallet_trans_list).visibility =View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.last_trans_arrow).animate().rotation(-90f).start()
            }

        }

        requireView().findViewById<CardView>(R.id.btn_favorite).setOnClickListener {
            requireContext().startActivity(
                Intent(
                    requireContext(),
                    FavoriteActivity::class.java
                )
            )
        }
    }

    /**
     * If walletTransactionsList is null, nothing is observed. A non-empty list shows the header,
     * sets its title and binds a new adapter and layout manager. A null or empty list hides only
     * the header.
     */
    private fun requestWalletTransactionsList() {
        profileViewModel.walletTransactionsList?.observe(viewLifecycleOwner) { list ->
            if (list != null && list.isNotEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.btn_show_last_transactions)?.visibility = View.VISIBLE
                // Lists of up to MAX_WALLET_TRANSACTION_VISIBLE items show their own count (3
                // items give "نمایش 3 گردش آخر"). Longer lists show the fixed text with 4.
                requireView().findViewById<TextView>(R.id.txt_last_trans_title)?.text =
                    if (list.size <= Consts.MAX_WALLET_TRANSACTION_VISIBLE) "نمایش ${list.size} گردش آخر" else "نمایش 4 گردش آخر"
                requireView().findViewById<RecyclerView>(R.id.wallet_trans_list)
                    .adapter = WalletTransactionListAdapter(list)
                requireView().findViewById<RecyclerView>(R.id.wallet_trans_list).layoutManager =
                    LinearLayoutManager(requireContext())
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.btn_show_last_transactions)?.visibility = View.GONE
            }
        }

    }

    /**
     * Only the positive button calls profileViewModel.logout(); the negative one just closes the
     * dialog.
     */
    private fun logout() {
        val dialog = AlertDialog.Builder(requireContext())
        dialog.setMessage("می خواهید از حساب کاربری خود خارج شوید؟")
        dialog.setPositiveButton("بله") { _, _ ->
            profileViewModel.logout()
        }
        dialog.setNegativeButton("خیر") { _, _ ->

        }
        dialog.show()
    }

    /**
     * The wallet balance is formatted as is, with a rial suffix. The Bahar balance, by contrast,
     * is divided by 10 and shown in tomans.
     */
    private fun setUserInfo(user: User) {
        requireView().findViewById<TextView>(R.id.txt_full_name).text =
            user.firstName + " " + user.lastName
        requireView().findViewById<TextView>(R.id.txt_phone_number).text = user.mobile
        requireView().findViewById<TextView>(R.id.txt_balance).text =
            Consts.formatter.format(user.balance) + " ریال"
    }

    private fun startAction(activity: Activity, key: String) {
        val intent = Intent(activity, LoginRegisterActivity::class.java)
        intent.putExtra("action", key)
        activity.startActivity(intent)

    }
    /**
     * Mobile and token come from stored user info. If none is stored, toString() turns the missing
     * value into the text "null". Only the first entry of it.data?.data is ever read.
     */
    private fun requestGetUserBaharBalance() {
        lifecycleScope.launch {
            cartViewModel.getBaharUserBalance(
                UserPreferences.getInstance(requireActivity().application).loadUserInfo()?.mobile.toString(),
                UserPreferences.getInstance(requireActivity().application).loadUserInfo()?.token.toString()
            ).observe(viewLifecycleOwner) {
                if (it != null) {
                    try {


                        if (isNotNullAndEmpty(it.data?.data)){

                            if (it.data?.data?.get(0)?.availableBalance!=null ){
                                // For example, 125005 is stored unchanged, and integer division
                                // gives 12500 before formatting and the toman suffix.
                                userBaharBalance = it.data?.data?.get(0)?.availableBalance!!
                                requireView().findViewById<TextView>(R.id.txt_balance_bahar)!!
                                    .text =
                                    Consts.formatter.format(userBaharBalance/10)+" تومان"
                            }else{
                                requireView().findViewById<TextView>(R.id.txt_balance_bahar)!!
                                    .text =
                                    "0 تومان"
                                // Only a first entry without availableBalance disables
                                // switch_bahar. An empty response leaves the switch untouched.
                                requireView().findViewById<SwitchCompat>(R.id.switch_bahar)!!.isEnabled=false
                            }
                        }else{
                            requireView().findViewById<TextView>(R.id.txt_balance_bahar)!!.text =
                                "0 تومان"
                        }

                    }catch (e:Exception){
                        // Any exception while reading the response or updating views is shown as
                        // its toString() text and printed, and the observer keeps running.
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
