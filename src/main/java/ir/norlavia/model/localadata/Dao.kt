/*
 * Room access to shopping_cart_table, where a row is addressed by its serial. The insert and
 * update calls take whole ShoppingCart objects, while the quantity, price and limit calls rewrite
 * single columns in SQL. Reads come in two forms: LiveData for observing screens and suspend calls
 * for one-off reads. Both filter by the is_FMCG flag, so the two cart lists are kept apart.
 */
package ir.norlavia.model.localadata

import androidx.lifecycle.LiveData
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import ir.norlavia.model.entities.ShoppingCart

@androidx.room.Dao
interface Dao {

    /**
     * With IGNORE, an insert that clashes with an existing key leaves the stored row untouched.
     * Callers must then use update or the quantity queries.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(shoppingCart: ShoppingCart)

    @Update
    fun update(shoppingCart: ShoppingCart)

    @Query("DELETE FROM shopping_cart_table WHERE serial = :serial")
    fun deleteItem(serial: String)

    @Delete
    fun deleteItem(shoppingCart: ShoppingCart)

    @Query("DELETE FROM shopping_cart_table")
    suspend fun deleteAll()

    /**
     * The count changes inside one SQL statement, with no Kotlin read-modify-write. For example, a
     * count of 2 becomes 3.
     */
    @Query("UPDATE shopping_cart_table SET count= count+1 WHERE serial= :serial")
    fun increaseItemQuantity(serial: String)

    @Query("UPDATE shopping_cart_table SET count= count-1 WHERE serial= :serial")
    fun decreaseItemQuantity(serial: String)

    @Query("UPDATE shopping_cart_table SET count= :count WHERE serial= :serial")
    fun updateItemQuantity(serial: String, count: Int)

    /**
     * The list is filtered by the isFmcg value and sorted by title. It re-emits whenever the table
     * changes.
     */
    @Query("SELECT * FROM shopping_cart_table WHERE is_FMCG = :isFmcg ORDER BY productTitle ASC")
    fun getAllLive(isFmcg: Int): LiveData<List<ShoppingCart>>

    @Query("SELECT * FROM shopping_cart_table WHERE serial= :serial")
    fun getItemLive(serial: String): LiveData<ShoppingCart>

    @Query("SELECT * FROM shopping_cart_table WHERE serial= :serial")
    suspend fun getItem(serial: String): ShoppingCart

    @Query("SELECT * FROM shopping_cart_table WHERE is_FMCG = :isFmcg ORDER BY productTitle ASC")
    suspend fun getAllCartItems(isFmcg: Int): List<ShoppingCart>

    /**
     * By default this removes every row whose product_ex_type is "gift".
     */
    @Query("DELETE FROM shopping_cart_table WHERE product_ex_type= :type")
    suspend fun deleteGifts(type: String = "gift")

    @Query("UPDATE shopping_cart_table SET max_count= :maxCount WHERE serial= :serial")
    fun updateItemMaxQuantity(serial: String, maxCount :Int)


    /**
     * The price column takes the promotion price and orginalPrice takes the sale price. For
     * example, ("A1", "90", "100") stores price 90 and orginalPrice 100.
     */
    @Query("UPDATE shopping_cart_table SET price= :promotionPrice,orginalPrice=:salePrice WHERE serial= :serial")
    fun updateItemPrice(serial: String, promotionPrice :String,salePrice:String)
}
