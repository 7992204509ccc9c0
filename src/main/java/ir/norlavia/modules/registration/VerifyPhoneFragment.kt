/*
 * Runs the one-time-code step of registration. It shows the phone number from the navigation
 * arguments, collects digits from a custom keypad into an OtpView, and sends the phone number and
 * code to AuthViewModel when the send button is pressed. Keypad callbacks keep the send button
 * enabled only while exactly four characters are entered. The view model's LiveData result decides
 * where to go: data without a message saves the user and finishes the activity, data with a
 * message moves on to the user-info screen, and no data counts as a failed attempt. phoneNumber is
 * set in onViewCreated before any listener is wired.
 */
package ir.norlavia.modules.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.mukesh.OtpView
import ir.jalnonex.helpers.options
import ir.norlavia.R
import ir.norlavia.customs.KeyboardView
import ir.norlavia.customs.PrimaryButton
import ir.norlavia.helpers.isNotNullAndEmpty
import ir.norlavia.viewModel.AuthViewModel

class VerifyPhoneFragment : Fragment(), KeyboardView.Listener {

    /**
     * Scoped to this fragment, so every verifyPhone call uses the same view model for as long as
     * the fragment lives.
     */
    private val authViewModel by viewModels<AuthViewModel>()

    private val safeArgs: VerifyPhoneFragmentArgs by navArgs()

    /**
     * Copied from the navigation arguments in onViewCreated; reading it before then throws, which
     * is why listeners are wired only after it is set.
     */
    private lateinit var phoneNumber: String

    /**
     * Starts at 1: the first failure sees 1 and becomes 2, the second becomes 3, and the third
     * sees 3 and navigates up instead of incrementing.
     */
    private var digitCodeCounter: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_verify_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered with this fragment as lifecycle owner, so the callback stops handling back
        // presses once the fragment is destroyed; until then back returns to the previous
        // destination.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            findNavController().navigateUp()
        }
        phoneNumber = safeArgs.phoneNumber
        // The description resource takes the phone number as its format argument.
        view.findViewById<TextView>(R.id.txt_otp_description).text =
            getString(R.string.auth_otp_desc).format(phoneNumber)
        listeners()
    }


    private fun listeners() {
        requireView().findViewById<KeyboardView>(R.id.codeKeyboard).listener = this
        requireView().findViewById<PrimaryButton>(R.id.btnSendCode).setOnClickListener {
            // Reads the code as it stands at click time rather than keeping a separate copy.
            val code = requireView().findViewById<OtpView>(R.id.otp_view).text.toString()
            verifyPhone(code)
        }
    }

    private fun verifyPhone(digitCode: String) {
        // Shows progress until the observer below receives a result, which switches it off before
        // either branch runs.
        requireView().findViewById<PrimaryButton>(R.id.btnSendCode).inProgress = true
        authViewModel.verifyPhoneNumber(phoneNumber, digitCode)
            .observe(viewLifecycleOwner) {
                requireView().findViewById<PrimaryButton>(R.id.btnSendCode).inProgress = false
                // A null result, or a result whose data is null, is handled as a wrong code.
                if (it?.data != null) {
                    when (it.data?.message) {
                        // no message means the user is already registered
                        null -> {
                            authViewModel.saveUserInfo(phoneNumber, it.data!!)
                            requireActivity().finish()
                        }
                        else -> {
                            // A message in the data sends the user on to enter profile details,
                            // carrying both the phone number and the entered code.
                            findNavController().navigate(
                                VerifyPhoneFragmentDirections.actionRegisterUserInfo(
                                    phoneNumber = phoneNumber,
                                    digitCode = digitCode
                                ), options
                            )
                        }
                    }
                } else {
                    // A failed code clears the field, so the user must type all four digits again;
                    // the send button stays off until the keypad callbacks see four digits.
                    requireView().findViewById<OtpView>(R.id.otp_view).setText("")
                    requireView().findViewById<PrimaryButton>(R.id.btnSendCode).setEnabled(false)
                    // after three failed attempts go back to the phone entry
                    if (digitCodeCounter == 3) {
                        findNavController().navigateUp()
                    } else digitCodeCounter++
                }

            }
    }

    override fun onBackspaceClicked() {
        requireView().findViewById<OtpView>(R.id.otp_view).apply {
            // Removes the last character only when there is text, so backspace on an empty field
            // just refreshes the button state; for example "1234" becomes "123" and the button is
            // disabled again.
            if (text.toString().isNotNullAndEmpty()) {
                setText(text.toString().substring(0, text.toString().length - 1))
            }
            requireView().findViewById<PrimaryButton>(R.id.btnSendCode)
                .setEnabled(this.text.toString().length == 4)
        }

    }

    override fun onKeyClicked(key: Char) {
        requireView().findViewById<OtpView>(R.id.otp_view).apply {
            // Appends the pressed key to the current text; for example "123" plus '4' gives
            // "1234", which enables the send button.
            setText("${text}$key")
            requireView().findViewById<PrimaryButton>(R.id.btnSendCode)
                .setEnabled(this.text.toString().length == 4)
        }

    }

}
