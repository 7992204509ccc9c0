/*
 * Collects a first name, last name, optional national code and optional email, checks them
 * locally, and sends them to AuthViewModel.completeRegister together with the phone number and
 * digit code that arrive as navigation arguments. onViewCreated copies those arguments into the
 * lateinit fields before it wires the register button, so the click handler can rely on them being
 * set. A click runs checkUserInfo first and starts the request only when it returns true. The
 * hosting activity finishes once the returned LiveData emits a non-null value, and a back press
 * navigates up instead of leaving the activity.
 */
package ir.norlavia.modules.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.viewModel.AuthViewModel
import kotlinx.android.synthetic.main.fragment_register_user_info.*

class RegisterUserInfoFragment : Fragment() {

    private lateinit var phoneNumber: String
    private lateinit var digitCode: String
    private val authViewModel : AuthViewModel by viewModels()
    private val safeArgs: RegisterUserInfoFragmentArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_register_user_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback is registered with this fragment as its lifecycle owner, so it is dropped
        // together with the fragment.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            findNavController().navigateUp()
        }
        // Both fields must be assigned before listeners() runs, because reading an unassigned
        // lateinit property throws; when the arguments are absent they hold the empty defaults
        // from the args class.
        phoneNumber = safeArgs.phoneNumber
        digitCode = safeArgs.digitCode

        listeners()
    }
    private fun listeners(){
        btn_register.setOnClickListener {
            if (checkUserInfo()){
                completeRegister(
                    phoneNumber,
                    digitCode,
                    et_first_name.text.toString(),
                    et_last_name.text.toString(),
                    et_national_code.text.toString(),
                    et_email.text.toString()
                )
            }
        }
    }
    private fun completeRegister(phoneNumber : String,digitCode : String,firstName : String,lastName : String,nationalCode : String,email : String){
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed; a null
        // emission is ignored and leaves the user on the form.
        authViewModel.completeRegister(phoneNumber,digitCode,firstName,lastName,nationalCode,email).observe(viewLifecycleOwner){
            if (it != null){
                activity?.finish()
            }
        }
    }
    // Checks run in order and stop at the first failure, which shows a long toast and returns
    // false; for example, a first name of "Al" (2 characters) fails before the national code is
    // looked at.
    private fun checkUserInfo() : Boolean{
        val firstName = et_first_name.text.toString()
        val lastName = et_last_name.text.toString()
        val nationalCode = et_national_code.text.toString()
        val email = et_email.text.toString()

        var status = false

        if (firstName.length < 3 || lastName.length < 3){
            Toast.makeText(context,"نام و نام خانوادگی حداقل 3 کاراکتر باشد!", Toast.LENGTH_LONG).show()
            return status
        }

        // National code is optional, but must be exactly 10 characters when given
        if (nationalCode.isNotEmpty() && nationalCode.length != 10){
            Toast.makeText(context,"کد ملی باید دقیقا 10 کاراکتر باشد!", Toast.LENGTH_LONG).show()
            return status
        }
        // An empty email is accepted, and a non-empty one is rejected when Consts.isValidEmail
        // returns false.
        if (email.isNotEmpty() && (email.isEmpty() || !Consts.isValidEmail(email))){
            Toast.makeText(context,"ورودی ایمیل معتبر نیست!", Toast.LENGTH_LONG).show()
            return status
        }
        status = true
        return status
    }


}
