/*
 * Shows favorite items in a RecyclerView, one row each with a web-loaded image, the product name
 * and a like icon. The host sets two listeners: tapping the row calls one and tapping the like
 * icon calls the other, and each gets the row's current position and its item. removeItem changes
 * the same list the adapter reads from and notifies only that row.
 */
package ir.norlavia.modules.favorite

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import ir.jalnonex.helpers.loadFromWeb
import ir.norlavia.R
import ir.norlavia.model.entities.FavoriteItem

class FavoriteListAdapter(val itemsList: ArrayList<FavoriteItem>) : RecyclerView.Adapter<FavoriteListAdapter.FavoriteItemViewHolder>() {

    /**
     * Both listeners stay null until set, and taps do nothing until then.
     */
    private var onClickListener : OnClickListener? = null
    private var likeListener: OnClickListener? = null

    class FavoriteItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgImage: ImageView = itemView.findViewById(R.id.imgProduct)
        val txtName: TextView = itemView.findViewById(R.id.txtProductName)
        val likeIcon: AppCompatImageView = itemView.findViewById(R.id.like)
    }

    fun setOnclickListener(onClickListener: OnClickListener?) {
        this.onClickListener = onClickListener
    }

    fun setLikeListener(onClickListener: OnClickListener?) {
        this.likeListener = onClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteItemViewHolder {
        val v =
            View.inflate(parent.context, R.layout.item_favorite_product, null)
        return FavoriteItemViewHolder(v)
    }

    override fun onBindViewHolder(holder: FavoriteItemViewHolder, position: Int) {
        val item = itemsList[position]

        holder.txtName.text = item.productName
        // The item's image value is added to a fixed host prefix, so it must be a path that can
        // follow it directly.
        val imgPath = "http://store.example" + item.image
        loadFromWeb(holder.imgImage, imgPath, false)

        // The icon is shown as selected on every bind and not read from item data, since each row
        // here is a favorite.
        holder.likeIcon.isSelected = true

        holder.itemView.setOnClickListener{
            // adapterPosition is read when the tap happens, not at bind time, so it stays right
            // after rows above are removed. The item was captured at bind time.
            onClickListener?.onClick(holder.adapterPosition, item)
        }

        holder.likeIcon.setOnClickListener{
            likeListener?.onClick(holder.adapterPosition, item)
        }
    }

    /**
     * removeAt throws if position is out of range. Notifying only this row lets the rows below
     * shift down without a full rebind.
     */
    fun removeItem(position: Int) {
        itemsList.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    interface OnClickListener {
        fun onClick(position: Int, item: FavoriteItem)
    }
}
