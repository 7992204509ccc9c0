/*
 * Collects a mobile number through an on-screen keypad, whose callbacks append or drop characters
 * in the phone EditText. The send button checks the length, prefixes "09", shows a progress state
 * and observes the LiveData returned by AuthViewModel. Only an "ok" status moves on to the code
 * entry screen, with the full number as its argument. Pressing back finishes the whole activity.
 */
package ir.norlavia.modules.registration

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

import ir.jalnonex.helpers.options
import ir.norlavia.R
import ir.norlavia.customs.KeyboardView
import ir.norlavia.customs.PrimaryButton
import ir.norlavia.viewModel.AuthViewModel

class RegisterPhoneFragment : Fragment(), KeyboardView.Listener {

    private val authViewModel by viewModels<AuthViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            this
        ) {
            requireActivity().finish()
        }
        listeners()
    }


    private fun listeners() {
        // The fragment itself receives keypad presses through onKeyClicked and onBackspaceClicked.
        requireView().findViewById<KeyboardView>(R.id.phoneKeyboard).listener = this
        // LinkMovementMethod makes links in the privacy text clickable.
        requireView().findViewById<TextView>(R.id.privacy)
            .setMovementMethod(LinkMovementMethod.getInstance())

        requireView().findViewById<PrimaryButton>(R.id.btn_send_mobile)
            .setOnClickListener {
                if (checkPhoneNumber()) {
                    // The field holds the digits after the "09" prefix
                    registerPhoneNumber("09" + requireView().findViewById<EditText>(R.id.txt_phone_number).text)
                }
            }

    }

    private fun registerPhoneNumber(phoneNumber: String) {
        requireView().findViewById<PrimaryButton>(R.id.btn_send_mobile).inProgress = true
        // Observed with the view lifecycle owner, so updates stop when the view is destroyed. The
        // button leaves its progress state on any result, null included, but navigation happens
        // only on "ok".
        authViewModel.registerPhoneNumber(phoneNumber).observe(viewLifecycleOwner) {
            requireView().findViewById<PrimaryButton>(R.id.btn_send_mobile).inProgress = false
            if (it?.status == "ok") {
                findNavController().navigate(RegisterPhoneFragmentDirections.actionEnterCode(phoneNumber), options)

            }
        }

    }

    private fun checkPhoneNumber(): Boolean {
        var check = true
        // Exactly 9 characters are required; for example, "123456789" is submitted as
        // "09123456789".
        if (requireView().findViewById<EditText>(R.id.txt_phone_number).text.length != 9) {
            Toast.makeText(context, "شماره تلفن همراه به درستی وارد نشده!", Toast.LENGTH_LONG)
                .show()
            check = false
        }

        return check
    }


    override fun onBackspaceClicked() {
        if (requireView().findViewById<EditText>(R.id.txt_phone_number).text.isNotEmpty()) {
            // Drops the last character, so "912" becomes "91", and an empty field is left
            // unchanged.
            val content =
                requireView().findViewById<EditText>(R.id.txt_phone_number).text.subSequence(
                    0,
                    requireView().findViewById<EditText>(R.id.txt_phone_number).text.length - 1
                )
                    .toString()
            requireView().findViewById<EditText>(R.id.txt_phone_number).setText(content)
        }
    }

    override fun onKeyClicked(key: Char) {
        // Rewrites the whole text with the key appended; no length limit is applied here, only on
        // submit.
        requireView().findViewById<EditText>(R.id.txt_phone_number)
            .setText("${requireView().findViewById<EditText>(R.id.txt_phone_number).text}$key")

    }
}
