/*
 * Lets screens read and change favorite items by passing each call to the ProductRepository
 * instance fetched with the application. Reads return LiveData or suspend, while writes run as
 * coroutines on the IO dispatcher.
 */
package ir.norlavia.viewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import ir.norlavia.model.entities.FavoriteItem
import ir.norlavia.model.repositories.ProductRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class FavoriteViewModel(application: Application) : AndroidViewModel(application) {
    private val repository =
        ProductRepository.getInstance(application)

    fun getItemsLive(isFmcg: Int): LiveData<List<FavoriteItem>> {
        return repository.getFavoriteItemsLive(isFmcg)
    }

    suspend fun getItems(isFmcg: Int): List<FavoriteItem> {
        return repository.getFavoriteItems(isFmcg)
    }

    suspend fun getItem(id: String): FavoriteItem? {
        return repository.getFavoriteItem(id)
    }

    /**
     * This runs in viewModelScope, so the write is cancelled if the ViewModel is cleared first.
     * The returned Job lets a caller join it before reading the item again.
     */
    fun updateData(item: FavoriteItem): Job = viewModelScope.launch(Dispatchers.IO) {
        repository.updateFavoriteItem(item);
    }

    fun clearAll(): Job = viewModelScope.launch(Dispatchers.IO) {
        repository.clearFavorites();
    }

}
