/*
 * Shows warehouse images in a grid and lets the user pick one, publishing the pick through a
 * LiveData. setList replaces the items and redraws, and each bind loads the image with Glide and
 * styles it by comparing the item's code with the selected one. A tap stores that item and redraws
 * every row.
 */
package ir.norlavia.modules.selectCity

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import ir.norlavia.R
import ir.norlavia.customs.SquareImageView
import ir.norlavia.model.entities.Warehouse

class CityGridAdapter :
    RecyclerView.Adapter<CityGridAdapter.CityViewHolder>() {
    var selected: MutableLiveData<Warehouse> = MutableLiveData()
    private val itemsList: MutableList<Warehouse> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityViewHolder {
        val view = View.inflate(parent.context, R.layout.item_city_grid, null)
        return CityViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemsList.size
    }

    override fun onBindViewHolder(holder: CityViewHolder, position: Int) {
        Glide.with(holder.imgCityLogo.context)
            .load(itemsList[position].imageUrl)
            .transition(DrawableTransitionOptions.withCrossFade())
            .centerInside()
            .into(holder.imgCityLogo)
        // While nothing is selected the right side is null, so items with a non-null code all
        // render faded.
        if (itemsList[position].code == selected.value?.code) {
            holder.imgCityLogo.colorFilter = null
            holder.imgCityLogo.alpha = 1f
        } else {
            // Cities that are not selected are shown grayscale and faded
            val matrix = ColorMatrix()
            // Saturation 0 turns the image grayscale.
            matrix.setSaturation(0f)
            val filter = ColorMatrixColorFilter(matrix)
            holder.imgCityLogo.colorFilter = filter
            holder.imgCityLogo.alpha = 0.5f
        }
        holder.imgCityLogo.setOnClickListener {
            selected.value = itemsList[position]
            // A full refresh is needed so the previously selected row also rebinds and becomes
            // faded.
            notifyDataSetChanged()
        }
    }

    fun setList(list: List<Warehouse>) {
        itemsList.clear()
        // The elements are copied into the adapter's own list, so later changes to the caller's
        // list don't affect it.
        itemsList.addAll(list)
        notifyDataSetChanged()
    }

    class CityViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val imgCityLogo: SquareImageView = itemView.findViewById(R.id.imgCityLogo)

    }
}
