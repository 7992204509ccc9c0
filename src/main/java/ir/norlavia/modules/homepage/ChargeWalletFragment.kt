/*
 * A bottom drawer for charging the wallet, where the user types an amount or taps one of three
 * presets. One text watcher formats the field with thousand separators. A second one enables the
 * pay button when the field is not empty and highlights the preset matching the parsed amount.
 * Pressing pay parses the field, multiplies it by 10 and asks the ProfileViewModel for a payment
 * page URL. When a non-null URL arrives it is opened with launchUrl and the drawer is dismissed.
 * All view lookups and the view model setup happen in onViewCreated, after the layout exists.
 */
package ir.norlavia.modules.homepage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.github.heyalex.bottomdrawer.BottomDrawerFragment
import ir.jalnonex.helpers.NumberTextWatcherForThousand
import ir.jalnonex.helpers.getColorCompat
import ir.jalnonex.helpers.launchUrl
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.helpers.TxtWatcher
import ir.norlavia.viewModel.ProfileViewModel

class ChargeWalletFragment : BottomDrawerFragment() {

    private lateinit var profileViewModel: ProfileViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class's returned view is ignored; this fragment's own layout is inflated and
        // returned instead.
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_wallet, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so it lives only as long as the drawer.
        profileViewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)

        // Both watchers are attached to the same field, so any text change, typed or set in code,
        // passes through both of them.
        requireView().findViewById<EditText>(R.id.et_amount).addTextChangedListener(
            NumberTextWatcherForThousand(requireView().findViewById(R.id.et_amount))
        )

        requireView().findViewById<TextView>(R.id.txt_amount_1).setOnClickListener {
            // Setting the text runs the watchers, so the formatting, the button state and the
            // highlight update with no more code here.
            requireView().findViewById<EditText>(R.id.et_amount).setText(Consts.formatter.format(AMOUNT_1))
        }
        requireView().findViewById<TextView>(R.id.txt_amount_2).setOnClickListener {
            requireView().findViewById<EditText>(R.id.et_amount).setText(Consts.formatter.format(AMOUNT_2))
        }
        requireView().findViewById<TextView>(R.id.txt_amount_3).setOnClickListener {
            requireView().findViewById<EditText>(R.id.et_amount).setText(Consts.formatter.format(AMOUNT_3))
        }

        requireView().findViewById<Button>(R.id.btn_payment).setOnClickListener {
            requestPaymentPageUrl()
        }

        requireView().findViewById<EditText>(R.id.et_amount).addTextChangedListener(TxtWatcher().apply {
            this.onTextChanged { text, _, _, _ ->
                requireView().findViewById<Button>(R.id.btn_payment).isEnabled = (text?.length ?: 0) > 0
                // The field holds formatted text, so it is turned back into an Int before being
                // compared to the presets.
                val amount = Consts.getIntAmount(text.toString())
                setSelectedItem(amount)
            }
        })
    }

    private fun requestPaymentPageUrl() {
        // The value sent is ten times the typed amount. For example, 50000 is sent as 500000.
        val amount = Consts.getIntAmount(requireView().findViewById<EditText>(R.id.et_amount).text.toString()) * 10

        // If getPaymentPageUrl returns null, nothing is observed and the drawer stays open. The
        // observer is tied to the view's lifecycle. Null values are skipped, and only a non-null
        // URL launches the page and dismisses the drawer.
        profileViewModel.getPaymentPageUrl(amount)?.observe(viewLifecycleOwner, {
            it?.let {
                context?.let { it1 -> launchUrl(it1, it) }
                dismiss()
            }
        })
    }

    /**
     * An amount equal to a preset gives that preset the blue background and text, and the other
     * two get the bordered style. Any other amount resets all three to bordered, for example
     * 75000.
     */
    private fun setSelectedItem(amount: Int) {
        when (amount) {
            AMOUNT_1 -> {
                requireView().findViewById<TextView>(R.id.txt_amount_1).setBackgroundResource(R.drawable.blue_20_bg)
                requireView().findViewById<TextView>(R.id.txt_amount_1).setTextColor(getColorCompat(R.color.app_blue))
                requireView().findViewById<TextView>(R.id.txt_amount_2).setBackgroundResource(R.drawable.bordered_bg)
                requireView().findViewById<TextView>(R.id.txt_amount_2).setTextColor(getColorCompat(R.color.textColor_80))
                requireView().findViewById<TextView>(R.id.txt_amount_3).setBackgroundResource(R.drawable.bordered_bg)
                requireView().findViewById<TextView>(R.id.txt_amount_3).setTextColor(getColorCompat(R.color.textColor_80))
            }
            AMOUNT_2 -> {
                requireView().findViewById<TextView>(R.id.txt_amount_2).setBackgroundResource(R.drawable.blue_20_bg)
                requireView().findViewById<TextView>(R.id.txt_amount_2).setTextColor(getColorCompat(R.color.app_blue))
                requireView().findViewById<TextView>(R.id.txt_amount_1).setBackgroundResource(R.drawable.bordered_bg)
                requireView().findViewById<TextView>(R.id.txt_amount_1).setTextColor(getColorCompat(R.color.textColor_80))
                requireView().findViewById<TextView>(R.id.txt_amount_3).setBackgroundResource(R.drawable.bordered_bg)
                requireView().findViewById<TextView>(R.id.txt_amount_3).setTextColor(getColorCompat(R.color.textColor_80))
            }
            AMOUNT_3 -> {
                requireView().findViewById<TextView>(R.id.txt_amount_3).setBackgroundResource(R.drawable.blue_20_bg)
                requireView().findViewById<TextView>(R.id.txt_amount_3).setTextColor(getColorCompat(R.color.app_blue))
                requireView().findViewById<TextView>(R.id.txt_amount_1).setBackgroundResource(R.drawable.bordered_bg)
                requireView().findViewById<TextView>(R.id.txt_amount_1).setTextColor(getColorCompat(R.color.textColor_80))
                requireView().findViewById<TextView>(R.id.txt_amount_2).setBackgroundResource(R.drawable.bordered_bg)
                requireView().findViewById<TextView>(R.id.txt_amount_2).setTextColor(getColorCompat(R.color.textColor_80))
            }
            else -> {
                requireView().findViewById<TextView>(R.id.txt_amount_1).setBackgroundResource(R.drawable.bordered_bg)
                requireView().findViewById<TextView>(R.id.txt_amount_1).setTextColor(getColorCompat(R.color.textColor_80))
                requireView().findViewById<TextView>(R.id.txt_amount_2).setBackgroundResource(R.drawable.bordered_bg)
                requireView().findViewById<TextView>(R.id.txt_amount_2).setTextColor(getColorCompat(R.color.textColor_80))
                requireView().findViewById<TextView>(R.id.txt_amount_3).setBackgroundResource(R.drawable.bordered_bg)
                requireView().findViewById<TextView>(R.id.txt_amount_3).setTextColor(getColorCompat(R.color.textColor_80))
            }
        }
    }

    /**
     * These values fill the field when a preset is tapped, and setSelectedItem compares against
     * them to choose the highlight, so changing one changes both.
     */
    companion object {
        const val AMOUNT_1 = 50000
        const val AMOUNT_2 = 100000
        const val AMOUNT_3 = 200000
    }

}
