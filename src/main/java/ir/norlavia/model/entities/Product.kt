/*
 * Data for one product page: the detail, its images, its features and its kinds. Only the image
 * list is non-null.
 */
package ir.norlavia.model.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Product(
    val product_detail: ProductDetail?,
    val detail_image_array: List<DetailImageArray>,
    val product_feauture: List<ProductFeauture>?,
    val product_kind: List<ProductKind>?
) : Parcelable
