/*
 * Chooses which child fragment fills profileFrameLayout, based on the logged-in state from
 * ProfileViewModel. Each isUserLoggedIn emission calls setView, which swaps in a new
 * ProfileAuthorizedFragment or ProfileUnauthorizedFragment through childFragmentManager.
 */
package ir.norlavia.modules.homepage.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import ir.norlavia.R
import ir.norlavia.model.ViewMode
import ir.norlavia.viewModel.ProfileViewModel

class ProfileFragment : Fragment() {

    private lateinit var viewModel: ProfileViewModel
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this)[ProfileViewModel::class.java]
        viewModel.isUserLoggedIn.observe(viewLifecycleOwner) {
            if (it) {
                setView(ViewMode.Content)
            } else {
                setView(ViewMode.Unauthorized)
            }
        }
    }

    /**
     * Any other mode adds nothing to the transaction, so commit() changes nothing. A repeated
     * emission of the same state still rebuilds the child.
     */
    private fun setView(mode: ViewMode) {
        val transaction=  childFragmentManager.beginTransaction()
        when (mode) {
            ViewMode.Unauthorized -> {
                transaction.replace(R.id.profileFrameLayout,ProfileUnauthorizedFragment())

            }

            ViewMode.Content -> {
                transaction.replace(R.id.profileFrameLayout,ProfileAuthorizedFragment())
            }
            else -> {

            }
        }
        transaction.commit()
    }
}
