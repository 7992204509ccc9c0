/*
 * RecyclerView adapter that shows wallet transactions as coloured cards, capped at
 * Consts.MAX_WALLET_TRANSACTION_VISIBLE rows. Each bind formats the absolute amount divided by 10.
 * It then picks a success or error colour scheme, label and arrow icon according to the amount's
 * sign. The view holder looks up its four views once per inflated row so that binds can reuse
 * them.
 */
package ir.norlavia.modules.homepage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.helpers.setTintColor
import ir.norlavia.model.entities.WalletTransaction
import kotlin.math.abs

class WalletTransactionListAdapter(private var itemsList: List<WalletTransaction>) :
    RecyclerView.Adapter<WalletTransactionListAdapter.TransactionViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {
        // Inflating against the parent keeps the layout params of the item's root view.
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_wallet_transaction, parent, false
        )
        return TransactionViewHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        var mItem = itemsList[position]

        // Amounts are stored in rials; shown in tomans
        holder.amount.text =
            Consts.formatter.format(abs(mItem.amount?.toInt()?.div(10) ?: 0)).toString() + " تومان"
        // Zero and null amounts take the success branch. Both branches set every colour, label and
        // icon, so a recycled holder keeps nothing from its previous item.
        if ((mItem.amount?.toInt() ?: 0) >= 0) {
            holder.amount.setTextColor(holder.amount.context.resources.getColor(R.color.successColor))
            holder.type.text = "افزایش"
            holder.type.setTextColor(holder.type.context.resources.getColor(R.color.successColor))
            holder.root.setCardBackgroundColor(holder.root.context.resources.getColor(R.color.successColorFade))
            holder.icon.setImageResource(R.drawable.ic_arrow_upward)
            holder.icon.setTintColor(holder.icon.context.resources.getColor(R.color.successColor))
        } else {
            holder.amount.setTextColor(holder.amount.context.resources.getColor(R.color.errorColor))
            holder.type.text = "برداشت"
            holder.type.setTextColor(holder.type.context.resources.getColor(R.color.errorColor))
            holder.root.setCardBackgroundColor(holder.root.context.resources.getColor(R.color.errorColorFade))
            holder.icon.setImageResource(R.drawable.ic_arrow_downward)
            holder.icon.setTintColor(holder.icon.context.resources.getColor(R.color.errorColor))
        }
    }

    override fun getItemCount(): Int {
        // Works as min(size, cap): if the cap were 5 and there were 8 items, only the first 5
        // would be shown, and bound positions stay within itemsList.
        return if (itemsList.size <= Consts.MAX_WALLET_TRANSACTION_VISIBLE) itemsList.size else Consts.MAX_WALLET_TRANSACTION_VISIBLE
    }

    /**
     * Finds the card, icon and two text views once when the row is created, so onBindViewHolder
     * only updates them.
     */
    class TransactionViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val root: CardView = itemView.findViewById(R.id.card)
        val icon: ImageView = itemView.findViewById(R.id.img_icon)
        val amount: TextView = itemView.findViewById(R.id.txt_amount)
        val type: TextView = itemView.findViewById(R.id.txt_type)
    }
}
