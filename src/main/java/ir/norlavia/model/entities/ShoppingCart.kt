/*
 * Describes one stored shopping cart line as a Room row keyed by product id, holding quantity,
 * stock, product name, prices and discount as strings, type, image and two integer flags. The
 * nested Builder gathers values one setter at a time, and build() fills any missing ones with
 * empty strings or zero.
 */
package ir.norlavia.model.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson

/**
 * Several properties map to differently named columns, so raw queries must use the column names;
 * for example, product_id is serial and stock is max_count.
 */
@Entity(tableName = "shopping_cart_table")
data class ShoppingCart(

        var pkp_id: String,
        @PrimaryKey @ColumnInfo(name = "serial") var product_id: String,
        var count: Int,
        @ColumnInfo(name = "max_count") var stock: Int,
        @ColumnInfo(name = "productTitle") var productName: String,
        @ColumnInfo(name = "orginalPrice") var sales_price: String,
        @ColumnInfo(name = "price") var promotion_price: String,
        var takhfif: String,
        @ColumnInfo(name = "product_ex_type") var type: String?,
        var image: String,
        var isFresh : Int?,
        @ColumnInfo(name = "is_FMCG") var isFmcg: Int) {

    /**
     * Gson serializes every property, so the text shows the whole row as JSON.
     */
    override fun toString(): String {
        return Gson().toJson(this)
    }


    /**
     * Only stock and isFmcg have no default; lastPrice feeds sales_price and currentPrice feeds
     * promotion_price.
     */
    data class Builder(var id: Int? = null,
                       var pkpId: String? = null,
                       var product_id: String? = null,
                       var count: Int? = null,
                       var productName: String? = null,
                       var lastPrice: String? = "",
                       var currentPrice: String? = "",
                       var takhfif: String? = "",
                       var type: String? = "",
                       var image: String? = "",
                       var stock: Int,
                       var isFresh : Int?,
                       var isFmcg: Int
    )

    {

        fun pkpId(pkpId: String) = apply { this.pkpId = pkpId }
        fun serial(product_id: String) = apply { this.product_id = product_id }
        fun count(count: Int) = apply { this.count = count }
        fun stock(stock: Int) = apply { this.stock = stock }
        fun productName(productName: String) = apply { this.productName = productName }
        fun lastPrice(lastPrice: String) = apply { this.lastPrice = lastPrice }
        fun currentPrice(currentPrice: String) = apply { this.currentPrice = currentPrice }
        fun takhfif(takhfif: String) = apply { this.takhfif = takhfif }
        fun type(type: String) = apply { this.type = type }
        fun image(image: String) = apply { this.image = image }
        fun setFresh(isFresh: Int?) = apply { this.isFresh = isFresh }
        fun setFmcg(isFmcg: Int) = apply { this.isFmcg = isFmcg }

        /**
         * A null product id becomes the key "" and a null type becomes "", so built rows never
         * carry a null type.
         */
        fun build(): ShoppingCart = ShoppingCart(pkpId
                ?: "", product_id
                ?: "", count ?: 0, stock
                , productName ?: "", lastPrice ?: "", currentPrice
                ?: "", takhfif ?: "", type
                ?: "", image ?: "",isFresh ?: 0,isFmcg)

    }

}
