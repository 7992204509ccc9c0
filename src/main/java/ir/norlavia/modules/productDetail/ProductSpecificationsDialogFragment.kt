/*
 * Shows a product's specifications in a full-screen dialog. onCreateView reads the product from
 * the arguments before onViewCreated uses it. onViewCreated builds the rows: the product's
 * features, a barcode row in front when none is listed, then color, size, warranty and weight rows
 * for each kind. It also wires the close button and the heading. onStart then stretches the window
 * to fill the screen.
 */
package ir.norlavia.modules.productDetail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ir.norlavia.R
import ir.norlavia.helpers.isNotNullAndEmpty
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.model.entities.Product
import ir.norlavia.model.entities.ProductFeauture

class ProductSpecificationsDialogFragment: DialogFragment() {

    /**
     * Instance method, so an existing fragment is needed to call it; the bundle must not be null,
     * since onViewCreated calls requireArguments, which throws without arguments.
     */
    fun newInstance(bundle: Bundle?): ProductSpecificationsDialogFragment {
        val fragment = ProductSpecificationsDialogFragment()
        fragment.arguments = bundle
        return fragment
    }

    var product: Product? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without the PRODUCT key, product stays null and no specification rows are built.
        if (arguments != null) {
            if (requireArguments().containsKey(BundleKeys.PRODUCT)) {
                product = requireArguments().getParcelable(BundleKeys.PRODUCT)
            }
        }
        return inflater.inflate(R.layout.dialog_fragment_specification_product , container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A bundle without a "title" key falls back to the default product-name text.
        val title = requireArguments().getString("title", "نام محصول")
        dialog?.setTitle(title)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        requireView().findViewById<RecyclerView>(R.id.rcvSpecification).layoutManager =
            LinearLayoutManager(context ,  LinearLayoutManager.VERTICAL , false )

        // When product or its feature list is null, this block is skipped and the list gets no
        // adapter.
        product?.product_feauture?.let { features ->
            val featureList = features.toMutableList()
            // Put the product barcode first when no barcode feature is listed
            featureList.filter {
                // Substring match, so any feature whose title contains the word counts as a
                // barcode and suppresses the extra row.
                it.title.contains("بارکد")
            }.ifEmpty {
                // No barcode row is added when the barcode is null.
                product?.product_detail?.barcode?.let {
                    featureList.add(0, ProductFeauture("","","","","","", "بارکد محصول", it))
                }
            }
            // The adapter holds a copy, so the rows added here leave the product's feature list as
            // it was.
            val specificationListAdapter = SpecificationListAdapter(featureList)
            requireView().findViewById<RecyclerView>(R.id.rcvSpecification).adapter = specificationListAdapter


            // Kind rows go after the features, in kind order. For example, two kinds each with a
            // color and a size add four rows: color, size, color, size.
            product?.product_kind?.forEach {
                // The color row needs a non-null, non-empty color_title.
                if (it.color_title != null) it.color_title?.length.let { length -> if (length!! > 0  ) specificationListAdapter.addKind(ProductFeauture("","","","","","", "رنگ", value_of_feauture = it.color_title)) }
                if (it.size_title.isNotNullAndEmpty()) specificationListAdapter.addKind(ProductFeauture("","","","","","", "سایز", value_of_feauture = it.size_title ?: ""))
                if (it.warranty_title.isNotNullAndEmpty()) specificationListAdapter.addKind(ProductFeauture("","","","","","","گارانتی", value_of_feauture = it.warranty_title ?: ""))
                if (it.weight_title.isNotNullAndEmpty()) specificationListAdapter.addKind(ProductFeauture("","","","","","","وزن" ,value_of_feauture = it.weight_title ?: ""))
            }
        }

        // The close icon dismisses the dialog.
        this.requireView().findViewById<AppCompatImageView>(R.id.imgClose).setOnClickListener {
            this.dismiss()
        }

        this.requireView().findViewById<AppCompatTextView>(R.id.appCompatTextView).text = product?.product_detail?.product_title.toString()
    }

    override fun onStart() {
        super.onStart()
        // Set here rather than in onViewCreated, so the background and layout apply to the window
        // of a dialog that is being shown.
        dialog?.window?.setBackgroundDrawableResource(R.drawable.bgx_fullscreen_dialog_backgrand)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

}
