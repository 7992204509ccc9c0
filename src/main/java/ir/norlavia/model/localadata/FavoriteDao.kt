/*
 * Room access to favorite_table, in the same shape as the cart DAO. Each method's serial argument
 * is matched against the productFCrc column. Screens use the LiveData reads to observe, and
 * coroutines use the suspend reads for one-off results.
 */
package ir.norlavia.model.localadata

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import ir.norlavia.model.entities.FavoriteItem

@Dao
interface FavoriteDao {

    /**
     * A duplicate key is ignored, so favoriting an item twice keeps the first stored row.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(favoriteItem: FavoriteItem)

    @Update
    fun update(favoriteItem: FavoriteItem)

    @Query("DELETE FROM favorite_table WHERE productFCrc = :serial")
    fun deleteItem(serial: String)

    @Delete
    fun deleteItem(favoriteItem: FavoriteItem)

    @Query("DELETE FROM favorite_table")
     suspend fun deleteAll()

    /**
     * The list is filtered by the is_FMCG flag and ordered by title. It refreshes whenever
     * favorite_table changes.
     */
    @Query("SELECT * FROM favorite_table where is_FMCG = :isFmcg order by productTitle asc")
    fun getAllLive(isFmcg: Int): LiveData<List<FavoriteItem>>

    @Query("SELECT * FROM favorite_table WHERE productFCrc= :serial")
    fun getItemLive(serial: String): LiveData<FavoriteItem>

    /**
     * A one-shot read that must run inside a coroutine, unlike the LiveData version above.
     */
    @Query("SELECT * FROM favorite_table WHERE productFCrc= :serial")
    suspend fun getItem(serial: String): FavoriteItem

    @Query("SELECT * FROM favorite_table where is_FMCG = :isFmcg order by productTitle asc")
   suspend fun getAllFavoriteItems(isFmcg: Int): List<FavoriteItem>

}
