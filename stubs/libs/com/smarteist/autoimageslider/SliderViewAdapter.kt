// Stand-in for the auto image slider's SliderViewAdapter (not served by any registry): makes and binds
// one page view per position for SliderView, and tells it when the data changed.
package com.smarteist.autoimageslider

import android.view.View
import android.view.ViewGroup

abstract class SliderViewAdapter<VH : SliderViewAdapter.ViewHolder> {
    internal var onChanged: (() -> Unit)? = null

    abstract fun getCount(): Int

    abstract fun onCreateViewHolder(parent: ViewGroup?): VH

    abstract fun onBindViewHolder(viewHolder: VH, position: Int)

    fun notifyDataSetChanged() {
        onChanged?.invoke()
    }

    internal fun createPage(parent: ViewGroup, position: Int): View {
        val holder = onCreateViewHolder(parent)
        onBindViewHolder(holder, position)
        return holder.itemView
    }

    open class ViewHolder(val itemView: View)
}
