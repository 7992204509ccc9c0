/*
 * Binds an order's item rows to a RecyclerView, one row per OrderDetail, showing the name with its
 * count, the payable price and a remote image. Tapping a row opens ProductActivity for that
 * product.
 */
package ir.norlavia.modules.orderList.orderdetail

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.jalnonex.helpers.loadFromWeb
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.BundleKeys
import ir.norlavia.modules.orderList.orderdetail.pjo.OrderDetail
import ir.norlavia.modules.productDetail.ProductActivity

class OrderDetailListAdapter(private val itemsList: List<OrderDetail>) :
    RecyclerView.Adapter<OrderDetailListAdapter.OrderDetailViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderDetailViewHolder {
        val view =
            View.inflate(parent.context, R.layout.product_horizontal_item_order_detail_layout, null)
        return OrderDetailViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderDetailViewHolder, position: Int) {
        val item = itemsList[position]
        holder.txtName.text =
            "${item.product_name} - ${(item.count ?: "0").toDouble().toInt()} عدد"

        // The price must be a whole-number string for toInt, and null counts as 0. Integer
        // division by 10 drops the last digit, so "125005" shows 12500.
        holder.txtPayablePrice.text =Consts.formatter.format((item.oredr_item_payable_price ?: "0").toInt() / 10).toString() + " تومان"

        // Rows without an image path skip loading; otherwise the path is appended to a fixed host.
        item.main_image_url?.also {
            holder.imgImage.loadFromWeb("http://store.example"+it, false)
        }


        holder.itemView.setOnClickListener {
            val intent = Intent(holder.itemView.context, ProductActivity::class.java)
            intent.putExtra(BundleKeys.PRODUCT_ID, item.product_id)
            intent.putExtra(BundleKeys.IS_FMCG, item.is_fmcg)
            holder.itemView.context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    /**
     * Looks up its three views once when the holder is made, so binding only sets their contents.
     */
    class OrderDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgImage = itemView.findViewById<ImageView>(R.id.product_view_image)
        val txtName = itemView.findViewById<TextView>(R.id.product_view_txt_title)
        val txtPayablePrice = itemView.findViewById<TextView>(R.id.txtPayable)

    }

}
