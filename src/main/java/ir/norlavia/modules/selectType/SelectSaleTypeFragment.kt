/*
 * Shows a screen where the user picks one of two sale categories, then opens the city list with
 * the chosen category label stored in the bundle under BundleKeys.SALE_TYPE. Once the view exists,
 * initialData hides the cancel card unless Consts.isSelectedCity is true, loads sale types from
 * HomeViewModel and shows a showcase hint; listeners then sets up back handling and the buttons.
 * The loaded response is saved through Consts, and any category button whose count is zero is
 * hidden.
 */
package ir.norlavia.modules.selectType

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.cunoraz.gifview.library.GifView
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.helpers.ShowCaseManager
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.modules.homepage.home.HomeViewModel
import kotlin.system.exitProcess

class SelectSaleTypeFragment : Fragment() {
    private val homeViewModel by viewModels<HomeViewModel>()

    /**
     * Set by the first back press and cleared by a delayed post two seconds later; a press while
     * it is true exits the process.
     */
    private var isBackPressed: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_select_sale_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialData()
        listeners()
    }

    private fun initialData() {
        // The cancel card stays visible only when a city is already selected, the same case in
        // which the back handler finishes the activity.
        if (!Consts.isSelectedCity(requireContext()))
            view?.findViewById<CardView>(R.id.btnCancel)?.visibility = View.GONE

        getSaleType()
        showSaleTypeCase()
    }

    private fun listeners() {
        // Tying the callback to viewLifecycleOwner removes it when the view is destroyed, so
        // recreating the view does not stack duplicate handlers.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(
            true ) {
            override fun handleOnBackPressed() {
              if (Consts.isSelectedCity(requireContext()))
                  requireActivity().finish()
                else onBackPressed()
            }
        })

        view?.findViewById<RelativeLayout>(R.id.btnNotGrocery)?.setOnClickListener {
            val bundle = Bundle()
            // Both category buttons use the same navigation action and differ only in this label
            // string, which the city list receives as SALE_TYPE.
            bundle.putString(BundleKeys.SALE_TYPE, "لوازم خانگی" )
            findNavController().navigate(R.id.action_selectSaleTypeFragment_to_cityListFragment,bundle)
        }

        view?.findViewById<RelativeLayout>(R.id.btnGrocery)?.setOnClickListener {
            val bundle = Bundle()
            bundle.putString(BundleKeys.SALE_TYPE, "سوپرمارکتی")
            findNavController().navigate(R.id.action_selectSaleTypeFragment_to_cityListFragment,bundle)
        }

        view?.findViewById<CardView>(R.id.btnCancel)?.setOnClickListener {
            requireActivity().finish()
        }
    }

    private fun getSaleType() {
        // The progress gif stays up until the LiveData emits and is hidden on any emission, even a
        // null one.
        view?.findViewById<GifView>(R.id.prgs)?.visibility = View.VISIBLE
        homeViewModel.getSaleType().observe(viewLifecycleOwner) { response ->
            view?.findViewById<GifView>(R.id.prgs)?.visibility = View.GONE
            response?.let {
                Consts.saveSaleTypes(requireContext(), it)
                // A zero count hides the matching button; for example, fmcg=0 with notfmcg=3
                // leaves only btnNotGrocery visible.
                if (it.fmcg==0)
                    view?.findViewById<RelativeLayout>(R.id.btnGrocery)?.visibility = View.GONE
                if (it.notfmcg==0)
                    view?.findViewById<RelativeLayout>(R.id.btnNotGrocery)?.visibility = View.GONE
            }
        }
    }

    private fun showSaleTypeCase() {
        activity?.let {
            // The preferences and the "SaleType" key are handed to ShowCaseManager, which gets the
            // activity captured by let as its host.
            val prefs = requireContext().getSharedPreferences("show_case_prefs", Context.MODE_PRIVATE)
            val showCaseManager = ShowCaseManager(it, prefs)

            showCaseManager.show(
                key = "SaleType",
                targetId = R.id.llBottonBox,
                title = "محصولات قابل خرید",
                description = "برای دسترسی به محصولات فروشگاه‌ها، دسته‌بندی مورد نظر خود را انتخاب کنید"
            )
        }
    }

    // A second back press within two seconds closes the app
    fun onBackPressed() {
        if (isBackPressed) {
            // finishAffinity closes this task's activities, then exitProcess stops the process
            // with status 0, so the lines below never run on this path.
            requireActivity().finishAffinity()
            exitProcess(status = 0)
        }

        isBackPressed = true
        Toast.makeText(requireContext(),"برای خروج دوباره دکمه بازگشت را بزنید",Toast.LENGTH_LONG).show()
        // A Handler built with no arguments posts to the current thread's looper, which is the
        // main thread here.
        Handler().postDelayed({ isBackPressed = false }, 2000)
    }
}
