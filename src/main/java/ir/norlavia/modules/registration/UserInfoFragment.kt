/*
 * Collects a user's name, national code and email, and either registers a new account or edits an
 * existing profile, depending on the navigation arguments. onViewCreated picks the mode from
 * whether the mobile and token arguments are both non-empty. It then shows or hides the password
 * fields, sets the button label, and in edit mode fills the form from stored preferences. A button
 * click runs isFilledInputs, which shows a toast for the first rule that fails, and then calls
 * registerUserInfo or updateUserInfo. Both of those send the values through AuthViewModel and
 * finish the host activity once a non-null result arrives.
 */
package ir.norlavia.modules.registration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.helpers.isNotNullAndEmpty
import ir.norlavia.model.repositories.UserPreferences
import ir.norlavia.viewModel.AuthViewModel
import ir.norlavia.viewModel.ProfileViewModel

class UserInfoFragment: Fragment() {
    /**
     * Assigned in onViewCreated, so it must not be used before the view exists; both the register
     * call and the update call go through it.
     */
    private lateinit var authViewModel: AuthViewModel
    private lateinit var profileViewModel: ProfileViewModel
    /**
     * Read lazily through navArgs(); if the token or mobile is empty (the defaults), the fragment
     * works in profile edit mode.
     */
    private val safeArgs: UserInfoFragmentArgs by navArgs()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_info_form, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ViewModelProvider(this) scopes the instance to this fragment rather than to the hosting
        // activity.
        authViewModel = ViewModelProvider(this)[AuthViewModel::class.java]
        profileViewModel = ViewModelProvider(this)[ProfileViewModel::class.java]

        // Registration mode when mobile and token are passed, otherwise profile edit mode
        if (safeArgs.mobile.isNotEmpty() && safeArgs.token.isNotEmpty()) {
            // Only the registration path shows the password fields, and isFilledInputs later
            // requires them to be filled and equal.
            requireView().findViewById<EditText>(R.id.et_password).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.et_confirm_password).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_register).text = "ثبت نام"
            // The callback is tied to this fragment's lifecycle, so while the fragment is active,
            // back navigates up the nav graph.
            requireActivity().onBackPressedDispatcher.addCallback(this) {
                findNavController().navigateUp()
            }
        } else {
            requireView().findViewById<EditText>(R.id.et_password).visibility = View.GONE
            requireView().findViewById<EditText>(R.id.et_confirm_password).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btn_register).text = "ویرایش"
            // Edit mode fills the form from locally stored user info; if none is stored, the
            // fields keep whatever the layout gives them.
            val userInfo = UserPreferences.getInstance(requireActivity().application).loadUserInfo()
            if (userInfo != null) {
                requireView().findViewById<EditText>(R.id.et_first_name).setText(userInfo.firstName)
                requireView().findViewById<EditText>(R.id.et_last_name).setText(userInfo.lastName)
                requireView().findViewById<EditText>(R.id.et_national_code)
                    .setText(userInfo.nationalCode)
                requireView().findViewById<EditText>(R.id.et_email).setText(userInfo.email)
            }
        }

        // The mode test is repeated here instead of being stored, so it depends on the same
        // arguments as above; only a passing isFilledInputs reaches either view model call.
        requireView().findViewById<Button>(R.id.btn_register).setOnClickListener {
            if (isFilledInputs()) {
                if (safeArgs.mobile.isNotEmpty() && safeArgs.token.isNotEmpty()) {
                    // The password is sent as typed; the confirmation field is only compared
                    // inside isFilledInputs.
                    registerUserInfo(
                        safeArgs.token,
                        safeArgs.mobile,
                        requireView().findViewById<EditText>(R.id.et_first_name).text.toString(),
                        requireView().findViewById<EditText>(R.id.et_last_name).text.toString(),
                        requireView().findViewById<EditText>(R.id.et_national_code).text.toString(),
                        requireView().findViewById<EditText>(R.id.et_email).text.toString(),
                        requireView().findViewById<EditText>(R.id.et_password).text.toString()
                    )
                } else {
                    updateUserInfo(
                        requireView().findViewById<EditText>(R.id.et_first_name).text.toString(),
                        requireView().findViewById<EditText>(R.id.et_last_name).text.toString(),
                        requireView().findViewById<EditText>(R.id.et_national_code).text.toString(),
                        requireView().findViewById<EditText>(R.id.et_email).text.toString()
                    )
                }
            }
        }
    }

    /**
     * Each call observes a new result from authViewModel, tied to the view's lifecycle; a null
     * value is ignored, and any non-null value closes the whole host activity, not just this
     * fragment.
     */
    private fun updateUserInfo(firstName: String, lastName: String, nationalCode: String, email: String) {
        authViewModel.updateUserInfo(firstName, lastName, nationalCode, email)
            .observe(viewLifecycleOwner) {
                if (it != null) {
                    activity?.finish()
                }
            }
    }

    /**
     * Follows the same pattern as updateUserInfo but also passes the token and mobile from the
     * arguments and the password; finishing the activity is the only success handling.
     */
    private fun registerUserInfo(token: String, mobile: String, name: String, family: String, nationalCode: String, email: String, password: String) {
        authViewModel.register(token, mobile, name, family, nationalCode, email, password)
            .observe(viewLifecycleOwner) {
                if (it != null) {
                    activity?.finish()
                }
            }
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns false: both
     * names present, passwords present in registration mode, passwords equal, name length,
     * national code, then email.
     */
    private fun isFilledInputs(): Boolean {
        val fName = requireView().findViewById<EditText>(R.id.et_first_name).text.toString()
        val lName = requireView().findViewById<EditText>(R.id.et_last_name).text.toString()
        val nCode = requireView().findViewById<EditText>(R.id.et_national_code).text.toString()
        val email = requireView().findViewById<EditText>(R.id.et_email).text.toString()
        val pass = requireView().findViewById<EditText>(R.id.et_password).text.toString()
        val rPass = requireView().findViewById<EditText>(R.id.et_confirm_password).text.toString()

        if (fName.isNotNullAndEmpty() && lName.isNotNullAndEmpty()) {
            // Password fields are only required in registration mode
            if (!(safeArgs.mobile.isNotNullAndEmpty() && safeArgs.token.isNotNullAndEmpty()
                        && rPass.isNotNullAndEmpty() && pass.isNotNullAndEmpty())
                && (safeArgs.mobile.isNotEmpty() && safeArgs.token.isNotEmpty())
            ) {

                Toast.makeText(
                    requireContext(),
                    "لطفا ورودی ها را کامل کنید!",
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }
            // In edit mode both hidden fields are empty, so "" equals "" and the check passes;
            // leftover text in just one of them would fail it.
            if (rPass == pass) {
                // For example, a first name of "Ali" (3 characters) passes, while "Al" gets the
                // length toast.
                if (fName.length >= 3 && lName.length >= 3) {
                    // The national code is optional: an empty value passes, and any other value
                    // must be exactly 10 characters long, so "12345" is rejected; only the length
                    // is checked.
                    if (nCode.isNotEmpty() && nCode.length != 10) {
                        Toast.makeText(
                            requireContext(),
                            "کد ملی باید دقیقا 10 کاراکتر باشد!",
                            Toast.LENGTH_LONG
                        ).show()
                        return false
                    }
                    // Email is optional too; a non-empty value must pass Consts.isValidEmail.
                    if (email.isNotEmpty() && !Consts.isValidEmail(email)) {
                        Toast.makeText(
                            requireContext(),
                            "ورودی ایمیل معتبر نیست!",
                            Toast.LENGTH_LONG
                        ).show()
                        return false
                    }
                    // Reaching this line means every rule above held for the current mode.
                    return true
                } else {
                    Toast.makeText(
                        requireContext(),
                        "نام و نام خانوادگی حداقل 3 کاراکتر باشد!",
                        Toast.LENGTH_LONG
                    ).show()
                    return false
                }
            } else {
                Toast.makeText(
                    requireContext(),
                    "کلمه عبور و تکرار آن مطابقت ندارند!",
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }
        } else {
            // Reached when either name fails the check, in both modes.
            Toast.makeText(
                requireContext(),
                "لطفا ورودی ها را کامل کنید!",
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
    }
}
