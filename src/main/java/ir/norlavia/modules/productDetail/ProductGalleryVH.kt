/*
 * Wraps one gallery row and, once per holder when it is created, registers its image view with
 * Zoomy against CurrentApp.currentActivity so the image can be zoomed.
 */
package ir.norlavia.modules.productDetail

import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ablanco.zoomy.Zoomy

import ir.jalnonex.helpers.CurrentApp
import ir.norlavia.R

class ProductGalleryVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
        Zoomy.Builder(CurrentApp.currentActivity)
            .target(itemView.findViewById<ImageView>(R.id.image_view))
            .register()
    }
}
