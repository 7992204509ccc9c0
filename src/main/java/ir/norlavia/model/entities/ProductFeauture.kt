/*
 * One feature row of a product as a title and a value; only title is non-null.
 */
package ir.norlavia.model.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ProductFeauture(
    val id: String?,
    val product_id: String?,
    val feauture_id: String?,
    val category_id: String?,
    val created_at: String?,
    val updated_at: String?,
    val title: String,
    val value_of_feauture: String?
) : Parcelable
