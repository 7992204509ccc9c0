package ir.norlavia.model.entities

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A product as listed and as shown on its page. Prices and counts arrive as text.
 */
@Parcelize
data class ProductDetail(
    val product_id: String,
    val product_kind_price_id: String?,
    val product_title: String?,
    val product_main_photo: String?,
    val sale_price: String?,
    val promotion_price: String?,
    val sale_price_gift: String?,
    val max_order: String?,
    val max_sales: String?,
    val inventory: String?,
    val is_fmcg: Int?,
    val is_fresh: Int?,
    val category_name: String,
    val category_id: String,
    val brand_title: String?,
    val brand_logo: String?,
    val product_description: String?,
    val barcode: String?,
    val img: String?,
    val clickid: String?,
    val clicktype: String?,
    val luckId: Int?
) : Parcelable
