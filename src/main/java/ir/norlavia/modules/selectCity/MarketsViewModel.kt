/*
 * Exposes the repository's warehouse and province lookups to the UI, both keyed by an isFmcg flag.
 * Each call returns the MutableLiveData that MarketsInfoRepository hands back, so observers
 * receive whatever the repository posts to it later.
 */
package ir.norlavia.modules.selectCity

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import ir.norlavia.model.entities.Province
import ir.norlavia.model.entities.Warehouse
import ir.norlavia.model.repositories.MarketsInfoRepository

class MarketsViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: MarketsInfoRepository = MarketsInfoRepository.getInstance(application)

    fun getWarehouseList(isFmcg: Int): MutableLiveData<List<Warehouse>> {
        return repository.getWarehouseList(isFmcg)
    }

    fun getAllCities(isFmcg: Int): MutableLiveData<List<Province>> {
        return repository.getAllCities(isFmcg)
    }

}
