/*
 * Renders cart rows with an image, a quantity picker, a struck-through main price and a payable
 * price, plus alerts driven by each item's status codes. Prices and the stock limit come from the
 * item's shoppingCartOnline snapshot when there is one, and from the stored ShoppingCart
 * otherwise; status 2 then overrides the main price or the count. Count edits and removals are
 * first reported to the OnCountChange listener, and then the row is removed from itemsList and the
 * whole list is redrawn. itemsList is mutated in place, so the caller's list also loses removed
 * rows.
 */
package ir.norlavia.modules.cart

import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.jalnonex.helpers.loadFromWeb
import ir.norlavia.R
import ir.norlavia.customs.QuantityViewPicker
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.ShoppingCart
import ir.norlavia.model.entities.ShoppingCartItem

class CartItemsListAdapter(
    val itemsList: MutableList<ShoppingCartItem>,
) : RecyclerView.Adapter<CartItemsListAdapter.CartItemViewHolder>() {

    /**
     * Row-tap listener; gift rows never reach it.
     */
    private var onClickListener: OnClickListener? = null
    private var onCountChange: OnCountChange? = null


    /**
     * Unlike setOnclickListener, this returns the adapter so the call can be chained.
     */
    fun setOnCountChanged(listener: OnCountChange?): CartItemsListAdapter {
        this.onCountChange = listener
        return this
    }

    fun setOnclickListener(listener: OnClickListener?) {
        this.onClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartItemViewHolder {
        return CartItemViewHolder(View.inflate(parent.context, R.layout.cart_item_layout, null))
    }

    override fun onBindViewHolder(holder: CartItemViewHolder, position: Int) {

        // item carries the status codes and the online snapshot, while shoppingCart holds the
        // stored values that the listeners receive.
        val item = itemsList[position]
        val shoppingCart = itemsList[position].shoppingCart

        // Reset here before the status checks below, which may show an alert or hide the picker
        // again for this row.
        holder.txtMainPrice.visibility = View.VISIBLE
        holder.priceAlert.visibility = View.GONE
        holder.countAlert.visibility = View.GONE
        holder.unavailable.visibility = View.GONE
        holder.quantityView.visibility = View.VISIBLE

        holder.txtName.text = shoppingCart.productName

        loadFromWeb(holder.imgImage, "http://shop.example${shoppingCart.image}", false)

        holder.imbRemove.visibility = View.VISIBLE

        // The listener is replaced on every bind, so a recycled picker reports to the row it is
        // currently bound to.
        holder.quantityView.setOnCountChangeListener(object : QuantityViewPicker.Listener {
            override fun onQuantityChanged(oldValue: Int, newValue: Int) {

                // The new count is written into shoppingCart before the callback runs, so the
                // listener sees the updated object.
                shoppingCart.count = newValue
                onCountChange?.onChange(shoppingCart, oldValue, newValue)
                if (newValue == 0) {
                    removeRow(position)
                }
            }
        })

        // The remove button reports the picker's current quantity as the old value and 0 as the
        // new value, just as if the count had been lowered to zero.
        holder.imbRemove.setOnClickListener {
            onCountChange?.onChange(
                shoppingCart,
                holder.quantityView.quantity,
                0
            )
            removeRow(position)
        }

        // OR-ing the flag on every bind keeps it set and adds nothing further to recycled views.
        holder.txtMainPrice.setPaintFlags(holder.txtMainPrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)

        if (shoppingCart.type == "gift")
            holder.txtGoldenItemTitle.visibility = View.VISIBLE
        else
            holder.txtGoldenItemTitle.visibility = View.GONE

        // All prices are integer-divided by 10 after toInt(). For example, a sales_price of 125000
        // becomes 12500.
        var mainPrice = shoppingCart.sales_price.toInt() / 10
        var payablePrice: Int
        var maxCount: Int
        var currentCount = shoppingCart.count

        // An online snapshot, when present, takes priority for both the payable price and the
        // picker's maximum.
        if (item.shoppingCartOnline != null) {
            payablePrice = item.shoppingCartOnline?.promotionPrice?.toInt()?.div(10)!!
            maxCount = item.shoppingCartOnline?.stock!!
        } else {
            payablePrice = shoppingCart.promotion_price.toInt() / 10
            maxCount = shoppingCart.stock
        }

        // Status 0 hides the picker with INVISIBLE, which keeps its space in the layout. Only
        // status 2 checks the sub-flags, and any other status shows no alert.
        if (item.status == 0) {
            holder.unavailable.visibility = View.VISIBLE
            holder.quantityView.visibility = View.INVISIBLE
        } else if (item.status == 2) {
            // The alert quotes the stored promotion price, while the displayed main price switches
            // to the online salesPrice.
            if (item.statusPrice == 2) {
                holder.priceAlert.visibility = View.VISIBLE
                holder.txtPriceAlert.text = holder.txtPriceAlert.context.getString(
                    R.string.price_alert, Consts.formatter.format(
                        shoppingCart.promotion_price.toInt() / 10
                    )
                )
                mainPrice = item.shoppingCartOnline?.salesPrice?.let { it.toInt() / 10 }!!
            }

            if (item.statusCount == 2) {
                holder.countAlert.visibility = View.VISIBLE
                holder.txtCountAlert.text = holder.txtCountAlert.context.getString(
                    R.string.count_alert,
                    Consts.formatter.format(item.shoppingCartOnline?.stock)
                )
                // The displayed quantity is reset to the online stock. shoppingCart.count is not
                // changed here.
                currentCount = item.shoppingCartOnline?.stock!!
            }
        }


        holder.quantityView.max = maxCount
        holder.quantityView.quantity = currentCount


        holder.txtMainPrice.text = "${Consts.formatter.format(mainPrice)} تومان"

        holder.txtPayablePrice.text = "${Consts.formatter.format(payablePrice)} تومان"

        // When payable is 0 or equals main, only one price is shown. For example, main 12500 with
        // payable 0 shows "12500" as payable and hides the struck price. Otherwise, a gift row
        // shows a fixed 100.
        if (payablePrice == 0 || payablePrice == mainPrice) {
            holder.txtPayablePrice.text = "${Consts.formatter.format(mainPrice)} تومان"
            holder.txtMainPrice.visibility = View.INVISIBLE
        } else if (shoppingCart.type == "gift")
            holder.txtPayablePrice.text = "${Consts.formatter.format(100)} تومان"

        // click listeners
        holder.itemView.setOnClickListener {
            if (shoppingCart.type != "gift") {
                onClickListener?.onClick(position, shoppingCart)
            }
        }
    }

    private fun removeRow(position: Int) {
        // A full notifyDataSetChanged rebinds every row, so each row's captured position is
        // refreshed after the shift.
        itemsList.removeAt(position)
        notifyDataSetChanged()
    }

    /**
     * Matches rows by product_id, removes only the first match, and returns right away. If nothing
     * matches, nothing changes.
     */
    fun removeRow(item: ShoppingCart) {
        itemsList.forEach {
            if (item.product_id == it.shoppingCart.product_id) {
                itemsList.remove(it)
                notifyDataSetChanged()
                return
            }
        }
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    fun insertItemToList(item: ShoppingCartItem) {
        itemsList.add(item)
        notifyDataSetChanged()
    }

    /**
     * Each view is looked up once when the holder is created and then reused on every bind.
     */
    class CartItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgImage: ImageView = itemView.findViewById(R.id.product_view_image)
        val imbRemove: ImageButton = itemView.findViewById(R.id.imbRemove)
        val quantityView: QuantityViewPicker = itemView.findViewById(R.id.product_view_quantity)
        val txtGoldenItemTitle: TextView = itemView.findViewById(R.id.txtGoldenItemTitle)
        val txtName: TextView = itemView.findViewById(R.id.product_view_txt_title)
        val txtMainPrice: TextView = itemView.findViewById(R.id.product_view_txt_old_price)
        val txtPayablePrice: TextView = itemView.findViewById(R.id.product_view_txt_price)

        val priceAlert: LinearLayout = itemView.findViewById(R.id.price_alert_section)
        val txtPriceAlert: TextView = itemView.findViewById(R.id.txt_price_alert)

        val countAlert: LinearLayout = itemView.findViewById(R.id.count_alert_section)
        val txtCountAlert: TextView = itemView.findViewById(R.id.txt_count_alert)

        val unavailable: LinearLayout = itemView.findViewById(R.id.unavailable_alert_section)

    }

    interface OnClickListener {
        fun onClick(position: Int, item: ShoppingCart)
    }

    interface OnCountChange {
        /**
         * oldValue is the count before the change and newValue is the count after it. A newValue
         * of 0 means the row is being removed.
         */
        fun onChange(item: ShoppingCart, oldValue: Int, newValue: Int)
    }
}
