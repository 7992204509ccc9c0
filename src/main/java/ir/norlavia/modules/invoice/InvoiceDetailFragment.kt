/*
 * Runs the last checkout step. It reads the cart through CartViewModel and asks the server for the
 * gateways, the shipping price, a discount-code value and a Bahar balance, and it redraws the
 * totals each time one of these answers. Two switches pick either the stored wallet balance or the
 * Bahar wallet, and the listeners never leave both on. The Bahar path first sends an SMS whose
 * answer fills orderId, then pays with the code the user types. Every other path goes from
 * submitOrder to requestSubmitOrder, which, depending on the answer, opens the order list, an
 * Ayandeh screen or a payment URL. All the amount math reads the shared Int fields, so each server
 * answer stores its value before it redraws.
 */
package ir.norlavia.modules.invoice

import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import ir.jalnonex.helpers.isNotNullAndEmpty as isNotNullAndEmptyCollection
import ir.jalnonex.helpers.launchUrl
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.helpers.DialogRequestsSubmit
import ir.norlavia.helpers.isNotNullAndEmpty
import ir.norlavia.helpers.millisToTimeString
import ir.norlavia.helpers.setMargin
import ir.norlavia.model.entities.Address
import ir.norlavia.model.entities.Gateway
import ir.norlavia.model.repositories.UserPreferences
import ir.norlavia.modules.orderList.OrderListActivity
import ir.norlavia.viewModel.CartViewModel
import kotlinx.coroutines.launch

/**
 * Holds the checkout state in plain fields, not in the ViewModel, so the state lasts only as long
 * as this fragment instance.
 */
class InvoiceDetailFragment : Fragment() {

    /**
     * Created in onCreate, so it exists before onViewCreated starts any request. Every cart read
     * and server call goes through it.
     */
    private lateinit var cartViewModel: CartViewModel
    /**
     * Filled from the cart items in the coroutine that onViewCreated starts. Until that coroutine
     * returns, this field, cartTotal and discount stay 0, and any earlier redraw shows zeros.
     */
    private var cartTotalPayable = 0
    private var cartTotal = 0
    private var discount = 0
    /**
     * Stored wallet balance, read from the saved user info (0 when there is none). At 0, the
     * wallet switch is disabled and its listener ignores changes.
     */
    private var balance = 0
    /**
     * Set only when the Bahar balance answer carries an availableBalance. While it is 0, the Bahar
     * switch listener ignores changes.
     */
    private var userBaharBalance = 0
    /**
     * The two switch listeners keep this flag and isWallet from being true together. submitOrder
     * tests isWallet first.
     */
    private var isBaharWallet = false
    /**
     * timeId and address come from the navigation arguments. They are sent unchanged with every
     * order and SMS request.
     */
    private val safeArgs: InvoiceDetailFragmentArgs by navArgs()
    private var isWallet = false
    /**
     * Index into listOfPaymentOptions, with -1 meaning no gateway has been picked. submitOrder
     * refuses every gateway path while it is -1.
     */
    private var selectedPaymentPosition = -1
    /**
     * Replaced with the filtered list on each gateway answer. The index in selectedPaymentPosition
     * is read against the current list.
     */
    private var listOfPaymentOptions: List<Gateway> = listOf()
    /**
     * True only when the selected warehouse has isJet == 1, so a missing warehouse gives false. It
     * is sent with the shipping, discount, order and SMS requests.
     */
    private var isJet = false
    /**
     * Stays 0 until requestShippingPrice gets a number it can parse. It is added to every payable
     * amount.
     */
    private var shippingPrice = 0
    /**
     * Amount the server gave for the checked code. It goes back to 0 on any edit of the code
     * field.
     */
    private var codeDiscountAmount = 0
    /**
     * Only while this is true is the code text sent with an order or an SMS. An edit of the field
     * clears it.
     */
    private var isDiscountCodeSubmitted = false
    /**
     * Chooses smsType 0 for the first Bahar SMS and 1 for later sends. It becomes true only after
     * a type 0 answer arrives.
     */
    private var isFirstSmsSent = false
    private var isTimerStarted = false
    /**
     * Starts true so the first onResume does nothing. It is false only when the SMS timer ended
     * while the fragment was not resumed, and onResume then runs the end actions once.
     */
    private var isTimerEndsActionsDone = true
    /**
     * Empty until the first SMS answer returns an id. The Bahar payment is refused while it is
     * empty.
     */
    private var orderId = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_invoice_detail, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing this scopes the ViewModel to this fragment rather than to the activity.
        cartViewModel = ViewModelProvider(this)[CartViewModel::class.java]
        // System back moves up the navigation stack. The on-screen back arrow instead navigates by
        // actionBackToDeliveryOptions.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            findNavController().navigateUp()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe call followed by == 1 turns a missing warehouse into false, not into an error.
        isJet = Consts.getSelectedWarehouse(requireContext())?.isJet == 1
        // Started before the cart coroutine, so the Bahar balance and the cart totals arrive in no
        // fixed order. Each of them redraws on its own.
        requestGetUserBaharBalance()

        // The note under the invoice is shown only for this sale-type string. The FMCG warehouse
        // code gets one fixed text, and any other warehouse gets a text built from its name and
        // city.
        if (Consts.getSelectedSaleType(requireContext())
                .equals("لوازم خانگی")
        ) {
            requireView().findViewById<TextView>(R.id.txtNotFmcgMessage).visibility = View.VISIBLE
            if (Consts.getSelectedWarehouse(requireContext())?.code == Consts.STATIC_WAREHOUSE_CODE_FMCG) {
                requireView().findViewById<TextView>(R.id.txtNotFmcgMessage).text =
                    "لطفا به این موارد توجه فرمایید:\n" +
                            " 1. زمان تحویل، پس از پرداخت با شما هماهنگ خواهد شد.\n" +
                            "2. تحویل کالا، به صورت پستی و درب منزل خریدار می باشد."
            } else {
                val warehouse = Consts.getSelectedWarehouse(requireContext())
                if (warehouse != null) {
                    // Takes the part after the first dash and trims it, so "X - Y" gives "Y". A
                    // name with no dash makes get(1) throw IndexOutOfBoundsException, which the
                    // catch turns into the full name.
                    val shahreSantanName: String? = try {
                        warehouse.name?.split("-")
                            ?.get(1)?.trim() ?: warehouse.name
                    } catch (e: Exception) {
                        e.printStackTrace()
                        warehouse.name
                    }
                    requireView().findViewById<TextView>(R.id.txtNotFmcgMessage).text =
                        "لطفا به این موارد توجه فرمایید:\n" +
                                " 1. زمان تحویل، حداکثر 10 روز کاری می باشد.\n" +
                                "2. محل تحویل کالا، $shahreSantanName در شهر ${
                                    warehouse.cityNameFa
                                } می باشد."
                }
            }
        } else {
            requireView().findViewById<TextView>(R.id.txtNotFmcgMessage).visibility = View.GONE
        }
        // Whether the wallet section shows depends on one warehouse flag: isWalletInFmcg for this
        // sale-type string, isWalletInNotFmcg for the rest. A missing warehouse hides the section
        // in both branches.
        if (Consts.getSelectedSaleType(requireContext())
                .equals("سوپرمارکتی")
        ) {
            if (Consts.getSelectedWarehouse(requireContext())?.isWalletInFmcg == 1) {
                requireView().findViewById<RelativeLayout>(R.id.rlWalletSection).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlWalletSection).visibility =
                    View.GONE
            }
        } else {
            if (Consts.getSelectedWarehouse(requireContext())?.isWalletInNotFmcg == 1) {
                requireView().findViewById<RelativeLayout>(R.id.rlWalletSection).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<RelativeLayout>(R.id.rlWalletSection).visibility =
                    View.GONE
            }
        }
        // Runs alongside the cart coroutine below, so the gateway images can appear before the
        // totals.
        requestGatewaysList()
        // getCartItems is awaited here, so the totals, the switch listeners and the disabling
        // below are all set up only after the cart has loaded.
        lifecycleScope.launch {
            val items = cartViewModel.getCartItems(Consts.getSelectedSaleTypeId(requireContext()))
            cartTotal = Consts.getCartTotal(items)
            cartTotalPayable = Consts.getCartTotalPayable(items)
            discount = Consts.getCartTotalDiscount(items)
            // Read from the saved user info, not from the server, so the wallet figures reflect
            // the last stored login data.
            balance = UserPreferences.getInstance(requireActivity().application)
                .loadUserInfo()?.balance ?: 0

            // Shipping is priced on the payable total minus the code discount. Here
            // codeDiscountAmount is still 0 unless a code check already answered.
            requestShippingPrice(isJet, (cartTotalPayable - codeDiscountAmount).toString())
            // This first draw uses shippingPrice 0. The shipping observer calls showAmounts again
            // once the price arrives.
            showAmounts()
            // Does nothing while balance is 0. Turning it on clears and disables the Bahar switch,
            // so only one wallet is active at a time.
            requireView().findViewById<SwitchCompat>(R.id.switch_wallet)
                .setOnCheckedChangeListener { _, isChecked ->
                    if (balance != 0) {
                        if (isChecked) {
                            isWallet = true
                            isBaharWallet = false
                            requireView().findViewById<SwitchCompat>(R.id.switch_bahar).isChecked =
                                false
                            requireView().findViewById<SwitchCompat>(R.id.switch_bahar).isEnabled =
                                false
                            // isWallet is set before this redraw. showAmounts itself reads the
                            // switch, which is already checked.
                            showAmounts()
                        } else {
                            showAmounts()
                            isWallet = false
                            requireView().findViewById<LinearLayout>(R.id.llPaymentWaySection).visibility =
                                view.visibility
                            requireView().findViewById<SwitchCompat>(R.id.switch_bahar).isEnabled =
                                true
                        }
                    }
                }
            // Does nothing while userBaharBalance is 0. Turning it on needs the Bahar balance to
            // cover payable plus shipping minus the code discount. For example, a balance of
            // 500000 against 480000 + 30000 - 0 = 510000 is refused.
            requireView().findViewById<SwitchCompat>(R.id.switch_bahar)
                .setOnCheckedChangeListener { _, isChecked ->
                    if (userBaharBalance != 0) {
                        if (isChecked) {
                            if (userBaharBalance >= (cartTotalPayable + shippingPrice - codeDiscountAmount)) {
                                requireView().findViewById<LinearLayout>(R.id.sendSmsLl).visibility =
                                    View.VISIBLE
                                // Set before the wallet switch is cleared below. The wallet
                                // listener that clearing may fire calls showAmounts, which then
                                // draws the Bahar figures.
                                isBaharWallet = true
                                requireView().findViewById<SwitchCompat>(R.id.switch_wallet).isChecked =
                                    false
                                requireView().findViewById<SwitchCompat>(R.id.switch_wallet).isEnabled =
                                    false
                                isWallet = false
                                updateAmountsByBaharWallet()
                                requireView().findViewById<LinearLayout>(R.id.llPaymentWaySection).visibility =
                                    View.GONE
                            } else {
                                // Clearing the switch inside its own listener fires the listener
                                // again with false. That runs the off branch below, which restores
                                // the gateway section and re-enables the wallet switch.
                                requireView().findViewById<SwitchCompat>(R.id.switch_bahar).isChecked =
                                    false
                                // The dialog is only configured here. Whether it shows depends on
                                // DialogRequestsSubmit itself.
                                DialogRequestsSubmit(requireContext()).setDialogMessage("به دلیل بیشتر بودن مبلغ قابل پرداخت نسبت به کیف پول اعتباری،" + " نمی توانید از آن استفاده کنید. حداقل مبلغ باید مساوی یا کمتر از مبلغ سفارش باشد.")
                                    .setDeniedHide(true).setSubmitText("تایید")
                            }
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.llPaymentWaySection).visibility =
                                View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.sendSmsLl).visibility =
                                View.GONE
                            isBaharWallet = false
                            requireView().findViewById<SwitchCompat>(R.id.switch_wallet).isEnabled =
                                true
                            updateAmountsByBaharWallet()
                        }
                    }
                }
            // Re-checks the Bahar balance against the current total, because shipping or the code
            // discount may have changed since the switch was turned on. The amount sent is the
            // same payable figure.
            requireView().findViewById<Button>(R.id.btn_send_bahar_sms).setOnClickListener {
                if (userBaharBalance >= cartTotalPayable + shippingPrice - codeDiscountAmount) {
                    // The first send uses type 0. Once a type 0 answer has been stored, later
                    // sends (after the timer frees the button) use type 1.
                    if (!isFirstSmsSent) {
                        sendVerifySms(
                            smsType = 0,
                            timeId = safeArgs.timeId,
                            address = safeArgs.address,
                            isJet = isJet,
                            useCredit = requireView().findViewById<SwitchCompat>(R.id.switch_wallet).isChecked,
                            amount = cartTotalPayable + shippingPrice - codeDiscountAmount
                        )
                    } else {
                        sendVerifySms(
                            smsType = 1,
                            timeId = safeArgs.timeId,
                            address = safeArgs.address,
                            isJet = isJet,
                            useCredit = requireView().findViewById<SwitchCompat>(R.id.switch_wallet).isChecked,
                            amount = cartTotalPayable + shippingPrice - codeDiscountAmount
                        )
                    }
                    // Starts as soon as the request is launched, not when it answers, so the
                    // button is locked even if the request fails.
                    startTimer()
                }
            }
            // These checks run once, after the cart loads. If the Bahar answer has not arrived
            // yet, userBaharBalance is still 0 and the switch is disabled here.
            // requestGetUserBaharBalance enables it again when a balance comes.
            if (balance == 0) {
                requireView().findViewById<SwitchCompat>(R.id.switch_wallet).isEnabled = false
            }
            if (userBaharBalance == 0) {
                requireView().findViewById<SwitchCompat>(R.id.switch_bahar).isEnabled = false
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.btn_back).setOnClickListener {
            findNavController().navigate(R.id.actionBackToDeliveryOptions)
        }

        requireView().findViewById<Button>(R.id.btn_submit).setOnClickListener {
            submitOrder()
        }

        // Any edit invalidates an earlier check, so the amount and flag reset and the totals
        // redraw at once. The check link shows only for non-empty text.
        requireView().findViewById<EditText>(R.id.edtDiscountCodeInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                isDiscountCodeSubmitted = false
                codeDiscountAmount = 0
                showAmounts()
                if (s.toString().isNotNullAndEmpty()) {
                    requireView().findViewById<TextView>(R.id.txtCheckCode).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.txtCheckCode).visibility = View.GONE
                }
            }
        })
        // The price sent for the check is cartTotalPayable alone, without shipping.
        requireView().findViewById<TextView>(R.id.txtCheckCode).setOnClickListener {
            requestCodeDiscount(
                requireView().findViewById<EditText>(R.id.edtDiscountCodeInput).text.toString(),
                cartTotalPayable
            )
        }

    }

    /**
     * Gateways are asked for by warehouse code and a 1/0 flag for the supermarket sale type. An
     * answer keeps only entries whose status is "enable" and whose fmcg or notFmcg string is "1",
     * matching that flag.
     */
    private fun requestGatewaysList() {
        val code = Consts.getSelectedWarehouseCode(requireContext())
        val fmcg =
            if (Consts.getSelectedSaleType(requireContext()) == "سوپرمارکتی") 1 else 0
        cartViewModel.requestGateways(code.toString(), fmcg.toString())
            .observe(viewLifecycleOwner) {
                if (it != null) {
                    val filteredList = it.filter { item ->
                        (item.status == "enable") && ((fmcg == 1 && item.fmcg == "1") || (fmcg == 0 && item.notFmcg == "1"))
                    }
                    listOfPaymentOptions = filteredList
                    // A null answer leaves both the stored list and the shown images as they were.
                    initGatewayList(filteredList)
                }
            }
    }

    /**
     * Clears and rebuilds every gateway image on each call. A tap stores the index and rebuilds,
     * so the picked image is in color and the rest are gray.
     */
    private fun initGatewayList(list: List<Gateway>) {
        requireView().findViewById<LinearLayout>(R.id.llPaymentOptions).removeAllViews()
        for ((index, gatewayItem) in list.withIndex()) {
            // Inflated with a null parent, so the view has no layout params until addView supplies
            // default ones. That is why the sizing block runs after addView.
            val imageView = (View.inflate(
                requireView().findViewById<LinearLayout>(R.id.llPaymentOptions).context,
                R.layout.gateway_item_layout,
                null
            )) as ImageView
            Glide.with(imageView.context)
                .load("http://market.example${gatewayItem.image}")
                .transition(DrawableTransitionOptions.withCrossFade())
                .centerInside()
                .into(imageView)
            // With no pick yet (-1), no index matches, so every image starts gray.
            if (index == selectedPaymentPosition) {
                setColorScale(imageView)
            } else {
                setGrayScale(imageView)
            }
            requireView().findViewById<LinearLayout>(R.id.llPaymentOptions).addView(imageView)
            imageView.setOnClickListener {
                selectedPaymentPosition = index
                initGatewayList(list)
            }
            imageView.apply {
                layoutParams?.let { lp ->
                    scaleType = ImageView.ScaleType.FIT_CENTER
                    // These sizes are raw pixels, so the images' on-screen size changes with
                    // screen density.
                    lp.height = 200
                    lp.width = 200
                    setMargin(this, 10, 10, 10, 10)
                    requestLayout()
                }
            }
        }
    }

    private fun setGrayScale(v: ImageView) {
        val matrix = ColorMatrix()
        // Saturation 0 removes all color, which marks the gateway as not picked.
        matrix.setSaturation(0f)
        v.colorFilter = ColorMatrixColorFilter(matrix)
    }

    private fun setColorScale(v: ImageView) {
        // Removing the filter shows the image in its own colors again.
        v.colorFilter = null
    }

    /**
     * Decides the order type and payment tag from the switch state. The wallet path goes first,
     * then the Bahar path, and otherwise a normal order that needs a picked gateway.
     */
    private fun submitOrder() {
        if (isWallet) {
            // When the wallet does not exceed the total, a gateway must pay the rest. Example:
            // balance 300000 against 510000 needs a gateway, while 600000 takes the else branch
            // with an empty tag. Equal amounts take this gateway branch.
            if (balance <= cartTotalPayable + shippingPrice - codeDiscountAmount) {
                if (selectedPaymentPosition == -1) {
                    Toast.makeText(
                        requireContext(),
                        "لطفا یک روش پرداخت را در انتهای صفحه انتخاب کنید.",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }

                requestSubmitOrder(
                    "wallet",
                    listOfPaymentOptions[selectedPaymentPosition].tag.toString(),
                    safeArgs.timeId,
                    safeArgs.address,
                    isJet,
                    useCredit = requireView().findViewById<SwitchCompat>(R.id.switch_wallet).isChecked
                )
            } else {
                // The empty tag tells requestSubmitOrder that the wallet pays in full, so no
                // gateway is used.
                requestSubmitOrder(
                    "wallet",
                    "",
                    safeArgs.timeId,
                    safeArgs.address,
                    isJet,
                    useCredit = requireView().findViewById<SwitchCompat>(R.id.switch_wallet).isChecked
                )
            }
        } else {
            // The Bahar path ends in a return on every branch. It needs a typed SMS code and an
            // orderId from the first SMS answer, and it pays through sendBaharPayment instead of
            // requestSubmitOrder.
            if (isBaharWallet) {
                if (requireView().findViewById<EditText>(R.id.edtSmsCodeInput).text.toString()
                        .trim()
                        .isEmpty()
                ) {
                    Toast.makeText(
                        context,
                        "لطفا کد اس ام اس شده برای شما را وارد نمایید",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    return
                } else {
                    if (orderId != "") {
                        // The amount is recomputed from the current fields, so it matches the SMS
                        // amount only if nothing changed in between.
                        sendBaharPayment((cartTotalPayable + shippingPrice - codeDiscountAmount))
                        return
                    } else Toast.makeText(
                        context,
                        "شماره سفارش خالی میباشد لطفا دوباره تلاش نمایید",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    return
                }

            }
            if (selectedPaymentPosition == -1) {
                Toast.makeText(
                    requireContext(),
                    "لطفا یک روش پرداخت را در انتهای صفحه انتخاب کنید.",
                    Toast.LENGTH_LONG
                ).show()
                return
            }

            // The tag is read from the same index as the check above, so requestSubmitOrder's own
            // lookup by selectedPaymentPosition sees the same gateway.
            requestSubmitOrder(
                "normal",
                listOfPaymentOptions[selectedPaymentPosition].tag.toString(),
                safeArgs.timeId,
                safeArgs.address,
                isJet,
                useCredit = requireView().findViewById<SwitchCompat>(R.id.switch_wallet).isChecked
            )
        }
    }


    /**
     * Locks the submit button and shows progress while the request runs. Any answer, null or not,
     * unlocks them again, and only a non-null answer opens the success dialog.
     */
    private fun requestSubmitShahrestanOrder(
        addressId: String,
        address: String,
        receiverName: String,
        cityName: String,
        cart: String,
    ) {
        requireView().findViewById<Button>(R.id.btn_submit).isEnabled = false
        requireView().findViewById<ProgressBar>(R.id.prgs).visibility = View.VISIBLE
        val code = Consts.getSelectedWarehouseCode(requireContext())
        cartViewModel.submitCartSharestan(addressId, address, code, receiverName, cityName, cart)
            .observe(
                viewLifecycleOwner
            ) {
                requireView().findViewById<Button>(R.id.btn_submit).isEnabled = true
                requireView().findViewById<ProgressBar>(R.id.prgs).visibility = View.GONE
                if (it != null) {
                    showSuccessOrderingDialog()
                }
            }
    }

    /**
     * Closing the dialog clears the cart, opens the order list and finishes the hosting activity.
     */
    private fun showSuccessOrderingDialog() {
        DialogSuccess(requireContext(), true).setOnDismissListener {
            cartViewModel.clearCart()
            startActivity(Intent(requireActivity(), OrderListActivity::class.java))
            requireActivity().finish()
        }
    }

    /**
     * Mirrors showAmounts but measures against userBaharBalance and writes txt_bahar_balance. It
     * leaves the gateway section alone, because the Bahar listener sets that itself.
     */
    private fun updateAmountsByBaharWallet() {
        requireView().findViewById<Button>(R.id.btn_submit).text = "ثبت نهایی و پرداخت"
        // Values are divided by 10 as Ints before formatting, so 125005 passes 12500 to the
        // formatter.
        requireView().findViewById<TextView>(R.id.txt_total).text =
            "${(Consts.formatter.format(cartTotal / 10))} تومان"
        requireView().findViewById<TextView>(R.id.txtDiscountCodeAmount).text =
            "${(Consts.formatter.format(codeDiscountAmount / 10))} تومان"
        val amountPayable =
            cartTotalPayable + shippingPrice - codeDiscountAmount
        if (requireView().findViewById<SwitchCompat>(R.id.switch_bahar).isChecked) {
            // With the switch on, the listener already required the balance to cover the total, so
            // this branch runs when the two are equal or when shipping or the discount changed
            // afterwards. With equal values, both lines show 0.
            if (amountPayable >= userBaharBalance) {
                requireView().findViewById<TextView>(R.id.txt_payable).text =
                    "${(Consts.formatter.format(((amountPayable - userBaharBalance) / 10)))} تومان"
                requireView().findViewById<TextView>(R.id.txt_bahar_balance).text = "0 تومان"
            } else {
                requireView().findViewById<TextView>(R.id.txt_payable).text = "0 تومان"
                requireView().findViewById<Button>(R.id.btn_submit).text = "ثبت نهایی"
                requireView().findViewById<TextView>(R.id.txt_bahar_balance).text =
                    "${
                        Consts.formatter.format(
                            ((userBaharBalance - (cartTotalPayable + shippingPrice - codeDiscountAmount)) / 10)
                        )
                    } تومان"
            }
        } else {
            requireView().findViewById<TextView>(R.id.txt_bahar_balance).text =
                "${Consts.formatter.format(userBaharBalance / 10)} تومان"
            requireView().findViewById<TextView>(R.id.txt_payable).text =
                "${
                    Consts.formatter.format(
                        ((cartTotalPayable + shippingPrice - codeDiscountAmount) / 10)
                    )
                } تومان"
        }


        requireView().findViewById<TextView>(R.id.txt_cart_discount).text =
            "${(Consts.formatter.format(discount / 10))} تومان"
        requireView().findViewById<TextView>(R.id.txt_total_discount).text =
            "${(Consts.formatter.format((discount + codeDiscountAmount) / 10))} تومان"
        requireView().findViewById<TextView>(R.id.txt_shipping_price).text =
            "${(Consts.formatter.format(shippingPrice / 10))} تومان"

    }

    /**
     * Redraws every amount from the current fields and the wallet switch state. It also hides the
     * gateway section when the wallet covers the whole amount. With the Bahar wallet on, the
     * amounts are drawn by updateAmountsByBaharWallet instead.
     */
    private fun showAmounts() {
        // With the Bahar wallet on, the stored-wallet figures are never drawn, so the two balance
        // lines are never updated by both methods at once.
        if (isBaharWallet) {
            updateAmountsByBaharWallet()
            return
        }
        requireView().findViewById<Button>(R.id.btn_submit).text = "ثبت نهایی و پرداخت"
        requireView().findViewById<TextView>(R.id.txt_total).text =
            "${(Consts.formatter.format(cartTotal / 10))} تومان"
        requireView().findViewById<TextView>(R.id.txtDiscountCodeAmount).text =
            "${(Consts.formatter.format(codeDiscountAmount / 10))} تومان"
        val amountPayable =
            cartTotalPayable + shippingPrice - codeDiscountAmount
        if (requireView().findViewById<SwitchCompat>(R.id.switch_wallet).isChecked) {
            // Example: balance 200000 and payable 510000 show (510000 - 200000) / 10 = 31000 to
            // pay and a balance of 0, and the gateways stay visible.
            if (amountPayable >= balance) {
                requireView().findViewById<TextView>(R.id.txt_payable).text =
                    "${(Consts.formatter.format(((amountPayable - balance) / 10)))} تومان"
                requireView().findViewById<TextView>(R.id.txt_current_balance).text = "0 تومان"
                requireView().findViewById<LinearLayout>(R.id.llPaymentWaySection).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.txt_payable).text = "0 تومان"
                requireView().findViewById<Button>(R.id.btn_submit).text = "ثبت نهایی"
                requireView().findViewById<TextView>(R.id.txt_current_balance).text =
                    "${
                        Consts.formatter.format(
                            ((balance - (cartTotalPayable + shippingPrice - codeDiscountAmount)) / 10)
                        )
                    } تومان"
                requireView().findViewById<LinearLayout>(R.id.llPaymentWaySection).visibility =
                    View.GONE
            }
        } else {
            requireView().findViewById<TextView>(R.id.txt_current_balance).text =
                "${Consts.formatter.format(balance / 10)} تومان"
            requireView().findViewById<TextView>(R.id.txt_payable).text =
                "${
                    Consts.formatter.format(
                        ((cartTotalPayable + shippingPrice - codeDiscountAmount) / 10)
                    )
                } تومان"
        }


        requireView().findViewById<TextView>(R.id.txt_cart_discount).text =
            "${(Consts.formatter.format(discount / 10))} تومان"
        requireView().findViewById<TextView>(R.id.txt_total_discount).text =
            "${(Consts.formatter.format((discount + codeDiscountAmount) / 10))} تومان"
        requireView().findViewById<TextView>(R.id.txt_shipping_price).text =
            "${(Consts.formatter.format(shippingPrice / 10))} تومان"

    }

    /**
     * Shows progress until the answer arrives. A non-null amount is stored, marks the code as
     * submitted, hides the check link and redraws. A null answer leaves the amount at 0 and the
     * link visible.
     */
    private fun requestCodeDiscount(code: String, price: Int) {
        requireView().findViewById<ProgressBar>(R.id.prgsCheckCode).visibility = View.VISIBLE

        cartViewModel.getCodeDiscount(code, price.toString(), isJet).observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(R.id.prgsCheckCode).visibility = View.GONE
            if (it != null) {

                requireView().findViewById<TextView>(R.id.txtCheckCode).visibility = View.GONE
                codeDiscountAmount = it
                isDiscountCodeSubmitted = true
                showAmounts()
            }
            // Runs on every answer, null or not, because the shipping price is asked for on the
            // discounted total.
            requestShippingPrice(isJet, (cartTotalPayable - codeDiscountAmount).toString())
        }
    }

    /**
     * An empty paymentType sends submitCart and, on a non-null answer, clears the cart, opens the
     * order list and shows the returned text as a toast. The tag "ayandeh" goes through
     * submitCartAyandeh and hands the result to AyandehGatewayActivity. Any other tag sends
     * submitCart and opens the returned value as a URL.
     */
    private fun requestSubmitOrder(
        orderType: String,
        paymentType: String,
        timeId: String?,
        address: Address,
        isJet: Boolean,
        useCredit: Boolean = false,
    ) {
        // Locked until the answer, so a second tap sends no second order.
        requireView().findViewById<Button>(R.id.btn_submit).isEnabled = false
        requireView().findViewById<ProgressBar>(R.id.prgs).visibility = View.VISIBLE
        val warehouseCode = Consts.getSelectedWarehouseCode(requireContext())
        // The code text is sent only after a successful check. Editing the field clears the flag,
        // so an unchecked code is never sent.
        val discountCode =
            if (isDiscountCodeSubmitted) requireView().findViewById<EditText>(R.id.edtDiscountCodeInput).text.toString() else null
        lifecycleScope.launch {
            val items = cartViewModel.getCartItems(Consts.getSelectedSaleTypeId(requireContext()))
            // An address without an id is sent as "0", and a missing receiver as an empty string.
            val addressId = address.id ?: "0"
            val fullAddress = getFullAddress(address)
            val receiverName = address.receiver ?: ""
            val cityName =
                Consts.getSelectedWarehouse(requireContext())?.cityName ?: ""
            // The cart is sent as the items' toString text, so the request format depends on that
            // type's toString.
            val cart = items.toString()
            val description = requireView().findViewById<EditText>(R.id.et_description).text.toString()
            val hasCartFmcg = Consts.hasCartFmcg(items)
            if (paymentType == "") {
                cartViewModel.submitCart(
                    orderType,
                    paymentType,
                    addressId,
                    fullAddress,
                    warehouseCode,
                    receiverName,
                    cityName,
                    cart,
                    discountCode,
                    description,
                    timeId,
                    isJet,
                    useCredit,
                    hasCartFmcg
                ).observe(viewLifecycleOwner) {
                    requireView().findViewById<ProgressBar>(R.id.prgs).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.btn_submit).isEnabled = true
                    if (it != null) {
                        cartViewModel.clearCart()
                        startActivity(Intent(requireActivity(), OrderListActivity::class.java))
                        requireActivity().finish()
                        Toast.makeText(
                            context,
                            it,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            } else {
                // Looks up the gateway again by selectedPaymentPosition rather than reading
                // paymentType. It gets the same tag because submitOrder took paymentType from this
                // index.
                if (listOfPaymentOptions[selectedPaymentPosition].tag.toString() == "ayandeh") {
                    cartViewModel.submitCartAyandeh(
                        paymentType,
                        addressId,
                        fullAddress,
                        warehouseCode,
                        receiverName,
                        cityName,
                        cart,
                        discountCode,
                        description,
                        timeId,
                        isJet,
                        useCredit,
                        hasCartFmcg
                    ).observe(viewLifecycleOwner) {
                        requireView().findViewById<ProgressBar>(R.id.prgs).visibility = View.GONE
                        requireView().findViewById<Button>(R.id.btn_submit).isEnabled = true
                        if (it != null) {
                            val intent = Intent(requireActivity(), AyandehGatewayActivity::class.java)
                            intent.putExtra("ayandeh_result", it)
                            startActivity(intent)
                            requireActivity().finish()
                        }
                    }
                } else
                    cartViewModel.submitCart(
                        orderType,
                        paymentType,
                        addressId,
                        fullAddress,
                        warehouseCode,
                        receiverName,
                        cityName,
                        cart,
                        discountCode,
                        description,
                        timeId,
                        isJet,
                        useCredit,
                        hasCartFmcg
                    ).observe(viewLifecycleOwner) {
                        requireView().findViewById<ProgressBar>(R.id.prgs).visibility = View.GONE
                        requireView().findViewById<Button>(R.id.btn_submit).isEnabled = true
                        if (it != null) {
                            context?.launchUrl(it)
                        }
                    }
            }
        }
    }

    /**
     * Joins the street, alley, number and floor with fixed labels in that order. There is no check
     * for empty parts.
     */
    private fun getFullAddress(address: Address): String {
        return (address.address + "، کوچه" + address.alley + "، پلاک " + address.number + "، واحد " + address.floor)
    }

    /**
     * The parameter named cartTotalPayable hides the field of the same name. Callers pass the
     * discounted total as text.
     */
    private fun requestShippingPrice(
        isJet: Boolean,
        cartTotalPayable: String,
    ) {
        val warehouseCode = Consts.getSelectedWarehouseCode(requireContext())
        val cityName =
            Consts.getSelectedWarehouse(requireContext())?.cityName ?: ""
        lifecycleScope.launch {
            // The cart is read again here, so the price reflects the items at the time of the
            // request.
            val items = cartViewModel.getCartItems(Consts.getSelectedSaleTypeId(requireContext()))
            cartViewModel.getShippingPrice(
                isJet,
                Consts.hasCartFmcg(items),
                warehouseCode,
                cityName,
                items.toString(),
                cartTotalPayable
            ).observe(viewLifecycleOwner) {
                if (it != null) {
                    try {
                        // toInt throws on non-integer text such as "12.5". The catch then keeps
                        // the previous shippingPrice, and no redraw happens.
                        shippingPrice = it.toInt()
                        showAmounts()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs the timer-end actions that onFinish had to defer while the fragment was not
        // resumed, then sets the flag so they run only once.
        if (!isTimerEndsActionsDone) {
            isTimerEndsActionsDone = true
            onTimerEndsActions()
        }
    }

    /**
     * Locks the SMS button and greys it for a 300000 ms (five-minute) countdown with one tick per
     * second.
     */
    private fun startTimer() {
        isTimerStarted = true
        requireView().findViewById<Button>(R.id.btn_send_bahar_sms).isEnabled = false
        requireView().findViewById<Button>(R.id.btn_send_bahar_sms)
            .setBackgroundResource(R.drawable.border_left_gray)
        val timer = object : CountDownTimer(300000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Updates the label only while resumed. Ticks that arrive in the background are
                // skipped.
                if (isResumed)
                    requireView().findViewById<Button>(R.id.btn_send_bahar_sms).text =
                        millisToTimeString(millisUntilFinished).substring(10)
            }

            override fun onFinish() {
                isTimerStarted = false
                // If the fragment is not resumed at the end, the flag makes onResume run the end
                // actions later.
                if (isResumed)
                    onTimerEndsActions()
                else
                    isTimerEndsActionsDone = false

            }
        }
        timer.start()
    }

    /**
     * Frees the SMS button for a resend, with a green background and a new label.
     */
    private fun onTimerEndsActions() {
        isTimerStarted = false
        requireView().findViewById<Button>(R.id.btn_send_bahar_sms).text = ("ارسال مجدد")
        requireView().findViewById<Button>(R.id.btn_send_bahar_sms).isEnabled = true
        requireView().findViewById<Button>(R.id.btn_send_bahar_sms)
            .setBackgroundResource(R.drawable.border_left_green)
    }

    /**
     * Sends the saved mobile and token, where a missing value becomes the text "null" through
     * toString. Only the first entry's availableBalance is used. If it is present, it enables the
     * switch and is stored. If it is null, the switch is disabled. An empty list shows 0 and
     * leaves the switch as it is.
     */
    private fun requestGetUserBaharBalance() {
        lifecycleScope.launch {
            val mobile = UserPreferences.getInstance(requireActivity().application).loadUserInfo()?.mobile.toString()
            val token = UserPreferences.getInstance(requireActivity().application).loadUserInfo()?.token.toString()
            cartViewModel.getBaharUserBalance(mobile, token).observe(viewLifecycleOwner) {
                if (it != null) {
                    try {
                        if (it.data?.data.isNotNullAndEmptyCollection()) {
                            val availableBalance = it.data?.data?.get(0)?.availableBalance
                            if (availableBalance != null) {
                                requireView().findViewById<SwitchCompat>(R.id.switch_bahar).isEnabled =
                                    true
                                userBaharBalance = availableBalance
                                requireView().findViewById<TextView>(R.id.txt_bahar_balance).text =
                                    "${Consts.formatter.format(availableBalance / 10)} تومان"
                            } else {
                                requireView().findViewById<TextView>(R.id.txt_bahar_balance).text =
                                    "0 تومان"
                                requireView().findViewById<SwitchCompat>(R.id.switch_bahar).isEnabled =
                                    false
                            }
                        } else {
                            requireView().findViewById<TextView>(R.id.txt_bahar_balance).text =
                                "0 تومان"
                        }
                    } catch (e: Exception) {
                        // Any failure while reading the answer is shown to the user as the
                        // exception text.
                        Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show()
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Sends the same order fields that requestSubmitOrder collects, plus the current orderId, the
     * SMS type, the fixed order type "bahar" and the amount. On the first send, orderId is still
     * empty.
     */
    private fun sendVerifySms(
        smsType: Int,
        timeId: String?,
        address: Address,
        isJet: Boolean,
        useCredit: Boolean = false,
        amount: Int,
    ) {
        // The code text is included only when isDiscountCodeSubmitted is true, the same rule
        // requestSubmitOrder follows.
        val warehouseCode = Consts.getSelectedWarehouseCode(requireContext())
        val discountCode =
            if (isDiscountCodeSubmitted) requireView().findViewById<EditText>(R.id.edtDiscountCodeInput).text.toString() else null
        lifecycleScope.launch {
            // The cart, address and description are read at send time, so a later payment relies
            // on the server keeping this snapshot under orderId.
            val items = cartViewModel.getCartItems(Consts.getSelectedSaleTypeId(requireContext()))
            val addressId = address.id ?: "0"
            val fullAddress = getFullAddress(address)
            val receiverName = address.receiver ?: ""
            val cityName =
                Consts.getSelectedWarehouse(requireContext())?.cityName ?: ""
            val cart = items.toString()
            val description = requireView().findViewById<EditText>(R.id.et_description).text.toString()
            val hasCartFmcg = Consts.hasCartFmcg(items)
            cartViewModel.sendSmsBahar(
                orderId,
                smsType,
                "bahar",
                addressId,
                fullAddress,
                warehouseCode,
                receiverName,
                cityName,
                cart,
                discountCode,
                description,
                timeId,
                isJet,
                useCredit,
                hasCartFmcg,
                amount
            ).observe(viewLifecycleOwner) {
                // Only a first (type 0) response with an order id marks the first send done.
                if (smsType == 0 && it != null) {
                    isFirstSmsSent = true
                    if (it != null)
                        orderId = it
                }
            }
        }
    }

    /**
     * Sends orderId, the typed SMS code and the amount. A non-null answer opens the same success
     * dialog that clears the cart.
     */
    private fun sendBaharPayment(amount: Int) {
        lifecycleScope.launch {
            cartViewModel.sendBaharPay(
                orderId,
                requireView().findViewById<EditText>(R.id.edtSmsCodeInput).text.toString(),
                amount
            ).observe(viewLifecycleOwner) {
                // A null result (failure or refusal) leaves the order open.
                if (it != null) showSuccessOrderingDialog()
            }
        }
    }

}
