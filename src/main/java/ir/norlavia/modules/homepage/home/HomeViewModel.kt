/*
 * Passes home-data and sale-type fetches through to the shared HomeRepository. Each getter call
 * starts a new request and returns fresh LiveData, so observe one result rather than calling
 * repeatedly.
 */
package ir.norlavia.modules.homepage.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import ir.norlavia.model.entities.RowItem
import ir.norlavia.model.entities.SaleType

class HomeViewModel(application: Application) : AndroidViewModel(application) {

     private val repository: HomeRepository = HomeRepository.getInstance(application)


     fun getHomeData(): MutableLiveData<List<RowItem>?> = repository.getHomeData()

      fun getSaleType(): MutableLiveData<SaleType?> = repository.getSaleType()







  }
