/*
 * Room database for the cart and favorite tables, built once per process and shared. Callers
 * obtain it through getDatabase and then take their DAOs from it.
 */
package ir.norlavia.model.localadata

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import ir.norlavia.model.entities.FavoriteItem
import ir.norlavia.model.entities.ShoppingCart

@Database(entities = [ShoppingCart::class, FavoriteItem::class], autoMigrations = [], version = 6)
abstract class AppDataBase : RoomDatabase() {

    abstract fun shoppingDao(): Dao
    abstract fun favoriteDao(): FavoriteDao

    companion object {
        /**
         * Volatile makes a fully built instance visible to threads that read it outside the lock.
         */
        @Volatile
        private var INSTANCE: AppDataBase? = null

        fun getDatabase(context: Context): AppDataBase {
            return INSTANCE ?: synchronized(this) {
                // INSTANCE is checked again under the lock so that two racing threads don't both
                // build. Using the application context keeps no Activity alive. The destructive
                // fallback drops and recreates the tables when the version changes without a
                // migration.
                val instance = INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDataBase::class.java,
                    "jalnonex.db"
                ).fallbackToDestructiveMigration().build()

                INSTANCE = instance
                instance
            }

        }
    }

}
