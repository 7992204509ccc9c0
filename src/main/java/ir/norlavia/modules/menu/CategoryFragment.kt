/*
 * Shows the category menu in a bottom drawer, loaded from ProductViewModel while a progress GIF is
 * visible. When the menu arrives, one radio button is built per root category. Checking a root
 * fills a RecyclerView with that root's children through a new TreeCategoryListAdapter. Tapping a
 * child opens CategoryProductsActivity for that category. The root radio group is filled and
 * wired, and the first root is checked in code, but the group is then hidden.
 */
package ir.norlavia.modules.menu

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cunoraz.gifview.library.GifView
import com.github.heyalex.bottomdrawer.BottomDrawerFragment
import ir.jalnonex.helpers.CurrentDevice
import ir.norlavia.R
import ir.norlavia.helpers.setHeight
import ir.norlavia.helpers.setMargin
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.model.entities.Category
import ir.norlavia.viewModel.ProductViewModel

class CategoryFragment : BottomDrawerFragment() {

    private lateinit var viewModel: ProductViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val contentView = requireView().findViewById<RelativeLayout>(R.id.content_view)
        // Sizes the drawer content to the full device screen height.
        contentView.setHeight(CurrentDevice.Metrics.screenHeight)
        viewModel = ViewModelProvider(this).get(ProductViewModel::class.java)
        requestMenuItems()
    }

    private fun requestMenuItems() {
        requireView().findViewById<GifView>(R.id.prgs).visibility = View.VISIBLE
        // The observer is bound to the view lifecycle and may fire more than once; each emission
        // rebuilds the menu, and the GIF is hidden even when the list is null.
        viewModel.getMenu().observe(viewLifecycleOwner) { list ->
            if (list != null)
                initMenuRootItems(list)
            requireView().findViewById<GifView>(R.id.prgs).visibility = View.GONE
        }
    }

    private fun initMenuRootItems(list: List<Category>) {
        Log.d("CATEGORY", "size: ${list.size}")
        // Clearing first keeps repeated emissions from duplicating buttons and keeps each child
        // index equal to its category's list index.
        requireView().findViewById<RadioGroup>(R.id.rgRootList).removeAllViews()
        list.forEachIndexed { index, category ->
            val button = View.inflate(
                requireContext(),
                R.layout.menu_root_list_item, null
            ) as RadioButton
            button.text = list[index].title
            // Posting with a 10 ms delay makes the margin change run after the addView call below
            // has attached the button to the group.
            Handler().postDelayed({
                button.setMargin(12, 0, 12, 0)
            }, 10)
            requireView().findViewById<RadioGroup>(R.id.rgRootList).addView(button)
        }

        requireView().findViewById<RadioGroup>(R.id.rgRootList).setOnCheckedChangeListener { radioGroup, checkedId ->
            val radioButton =
                radioGroup.findViewById<View>(radioGroup.checkedRadioButtonId)
            // The checked button's position in the group equals its category's index in list,
            // because the buttons were added in list order; a root whose children are null leaves
            // the current child list as it is.
            val index = radioGroup.indexOfChild(radioButton)
            list[index].children?.let {
                initChildList(it)
            }
        }

        // The listener is attached before this step, so checking the first button here fires it
        // and fills the child list with the first root's children.
        if (requireView().findViewById<RadioGroup>(R.id.rgRootList).childCount > 0) {
            val radioButton = requireView().findViewById<RadioGroup>(R.id.rgRootList).getChildAt(0) as RadioButton
            radioButton.isChecked = true
        }

        requireView().findViewById<RadioGroup>(R.id.rgRootList).visibility = View.GONE
    }

    private fun initChildList(list: List<Category>) {
        val adapter = TreeCategoryListAdapter(list, true)
        requireView().findViewById<RecyclerView>(R.id.rclCategoryChildList).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rclCategoryChildList).adapter = adapter

        adapter.setOnClickListener(object : TreeCategoryListAdapter.OnClickListener {
            override fun onClick(category: Category) {
                val intent = Intent(requireContext(), CategoryProductsActivity::class.java)
                intent.putExtra(BundleKeys.CATEGORY_ID, category.id.toString())
                val radiobtn= view?.findViewById<RadioButton>(
                    requireView().findViewById<RadioGroup>(R.id.rgRootList).checkedRadioButtonId)
                // IS_FMCG is true only when the checked root's label equals this fixed text
                // exactly.
                intent.putExtra(BundleKeys.IS_FMCG,
                    radiobtn?.text == "سوپرمارکتی")
                requireContext().startActivity(intent)
            }
        })
    }
}
