// Stand-in for the kotlin-android-extensions output of layout fragment_register_user_info (the plugin
// cannot run with this build): each view the code uses, looked up by id in the fragment's view.
package kotlinx.android.synthetic.main.fragment_register_user_info

import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import ir.norlavia.R

val Fragment.btn_register: Button get() = requireView().findViewById(R.id.btn_register)
val Fragment.et_first_name: EditText get() = requireView().findViewById(R.id.et_first_name)
val Fragment.et_last_name: EditText get() = requireView().findViewById(R.id.et_last_name)
val Fragment.et_national_code: EditText get() = requireView().findViewById(R.id.et_national_code)
val Fragment.et_email: EditText get() = requireView().findViewById(R.id.et_email)
