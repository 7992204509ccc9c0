/*
 * Forwards delivery-time requests for a warehouse to the TransactionRepository instance fetched
 * with the application. It returns the repository's MutableLiveData so that screens observe the
 * result.
 */
package ir.norlavia.viewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import ir.norlavia.model.entities.DeliveryTime
import ir.norlavia.model.entities.JetTime
import ir.norlavia.model.repositories.TransactionRepository

class TransactionViewModel(application: Application) : AndroidViewModel(
    application
) {
    private val repository: TransactionRepository =
        TransactionRepository.getInstance(application)

    /**
     * Returns a repository-owned LiveData whose value may be null; callers must handle that.
     */
    fun getJetDeliveryTimes(warehouseId: String): MutableLiveData<JetTime?> {
        return repository.getJetDeliveryTimes(warehouseId)
    }

    /**
     * The result is a list of lists of DeliveryTime and may be null. polygon and fresh are passed
     * on unchanged, and the meaning of each inner list is left to the repository.
     */
    fun getNormalDeliveryTimes(
        warehouseId: String,
        polygon: String,
        fresh: Int
    ): MutableLiveData<List<List<DeliveryTime>>?> {
        return repository.getNormalDeliveryTimes(warehouseId, polygon, fresh)
    }

}
