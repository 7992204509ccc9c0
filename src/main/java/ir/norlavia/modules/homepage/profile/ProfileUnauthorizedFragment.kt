/*
 * Inflates the unauthorized layout and, once the view exists, fills in its message and wires its
 * retry-id button to start LoginRegisterActivity.
 */
package ir.norlavia.modules.homepage.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import ir.norlavia.R
import ir.norlavia.customs.UnauthorizedView
import ir.norlavia.modules.registration.LoginRegisterActivity

/**
 * The profile page shown while no user is logged in; its button opens the phone login.
 */
class ProfileUnauthorizedFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_unauthorized, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both views must exist in fragment_unauthorized; findViewById would otherwise return null
        // and these non-null calls would throw.
        view.findViewById<UnauthorizedView>(R.id.unauthorized_view).message =
            getString(R.string.profile_unauthorized_message)
        view.findViewById<Button>(R.id.unauthorized_view_btn_retry).setOnClickListener {
            startActivity(Intent(requireContext(), LoginRegisterActivity::class.java))
        }
    }
}
