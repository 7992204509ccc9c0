/*
 * Feeds an image slider from a list of ProductDetail items, loading each item's image with Glide
 * and reporting taps through one callback. The list and the callback can be given in the
 * constructor or set later through updateData and slideClicked. Each bind reads the item at its
 * position from itemDataList.
 */
package ir.norlavia.modules.homepage.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.smarteist.autoimageslider.SliderViewAdapter
import ir.norlavia.R
import ir.norlavia.model.entities.ProductDetail

class SliderAdapter(var itemDataList: List<ProductDetail>? = null, var onClick: ((String?, String?, Int?) -> Unit)? = null) :
        SliderViewAdapter<SliderAdapter.SliderViewHolder>() {

    /**
     * Replaces the tap callback. Listeners that are already attached read onClick at tap time, so
     * slides already on screen use the new callback too.
     */
    fun slideClicked(onclick: ((String?, String?, Int?) -> Unit)? = null) {
        onClick = onclick
    }

    override fun getCount(): Int {
        // A null list counts as zero slides.
        return itemDataList?.size ?: 0
    }




        @SuppressLint("ClickableViewAccessibility")

    override fun onCreateViewHolder(parent: ViewGroup?): SliderViewHolder {



        val view: View = LayoutInflater.from(parent?.context).inflate(R.layout.sliding_view, parent, false)

        return SliderViewHolder(view)
    }
        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(viewHolder: SliderViewHolder, position: Int) {


        // The click listener below captures data, so a tap reports the item bound at this
        // position.
        var data = itemDataList?.get(position)

        // The item's img path is appended to a fixed base address. A null img puts the text "null"
        // into the URL.
        Glide.with(viewHolder.itemView.context)
                .load("http://store.example" + itemDataList?.get(position)?.img)
                .transition(DrawableTransitionOptions.withCrossFade())
                .centerInside()
                .into(viewHolder.imgSlider)

        // clickid goes through toString, so a missing id arrives as the string "null". A missing
        // clicktype becomes an empty string, and is_fmcg is passed on as it is, possibly null.
        viewHolder.imgSlider.setOnClickListener { onClick?.invoke(data?.clickid.toString(), data?.clicktype ?: "", data?.is_fmcg) }


    }


    class SliderViewHolder(itemView: View) : ViewHolder(itemView) {
        var imgSlider: AppCompatImageView = itemView.findViewById(R.id.imgSlider)


    }

    fun updateData(data: List<ProductDetail>?) {
        // notifyDataSetChanged redraws every slide. Passing null empties the slider.
        itemDataList = data
        notifyDataSetChanged()
    }


}
