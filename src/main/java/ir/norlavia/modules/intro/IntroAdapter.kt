/*
 * Supplies the three fixed intro pages to the ViewPager2 in IntroActivity. Every page inflates the
 * same item layout, and each holder looks up its views once. Binding then picks the title,
 * description and image by position.
 */
package ir.norlavia.modules.intro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ir.norlavia.R

internal class IntroAdapter : RecyclerView.Adapter<IntroAdapter.IntroPagerVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntroPagerVH {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_intro, parent, false)
        return IntroPagerVH(itemView)
    }

    /**
     * Each position from 0 to 2 sets all three views, so a recycled holder never keeps the text or
     * image of another page.
     */
    override fun onBindViewHolder(holder: IntroPagerVH, position: Int) {
        val itemView = holder.itemView
        if (position == 0) {
            holder.txtTitle.text = itemView.context.getString(R.string.intro_title_1)
            holder.txtDescription.text = itemView.context.getString(R.string.intro_desc_1)
            holder.image.setImageResource(R.drawable.intro_1)
        }
        if (position == 1) {
            holder.txtTitle.text = itemView.context.getString(R.string.intro_title_2)
            holder.txtDescription.text = itemView.context.getString(R.string.intro_desc_2)
            holder.image.setImageResource(R.drawable.intro_2)
        }
        if (position == 2) {
            holder.txtTitle.text = itemView.context.getString(R.string.intro_title_3)
            holder.txtDescription.text = itemView.context.getString(R.string.intro_dec_3)
            holder.image.setImageResource(R.drawable.intro_3)
        }
    }

    /**
     * Must stay in step with IntroActivity, which treats position 2 as the last page.
     */
    override fun getItemCount(): Int {
        return 3
    }

    /**
     * Looks up the title, description and image views once, at creation, so binding makes no
     * findViewById calls.
     */
    internal class IntroPagerVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById(R.id.txt_title)
        val txtDescription: TextView = itemView.findViewById(R.id.txt_description)
        val image: ImageView = itemView.findViewById(R.id.image)

    }
}
