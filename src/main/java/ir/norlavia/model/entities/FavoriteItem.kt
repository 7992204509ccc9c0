/*
 * Stores a favorite product as a row of the Room table favorite_table, keyed by product_id in
 * column productFCrc; toString renders it as JSON.
 */
package ir.norlavia.model.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.Gson

@Entity(tableName = "favorite_table")
data class FavoriteItem(var pkp_id:String, @PrimaryKey @ColumnInfo(name = "productFCrc") var product_id: String,
    @ColumnInfo(name = "productTitle") var productName: String,var image: String, @ColumnInfo(name = "is_FMCG") var isFmcg:Int) {
    override fun toString(): String {
        return Gson().toJson(this)
    }
}
