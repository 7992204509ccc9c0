/*
 * Passes the order list and order detail fetches straight to the shared repository, so each call
 * runs a fresh fetch and returns a new LiveData.
 */
package ir.norlavia.modules.orderList

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import ir.norlavia.model.entities.OrderBrief
import ir.norlavia.modules.orderList.orderdetail.pjo.OrderDetailWrapper

class OrderViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = OrderListRepository.getInstance(application)


    fun getOrderList(): MutableLiveData<List<OrderBrief>> {
        return repository.getOrderList()
    }

    fun getOrderDetail(orderId: String): MutableLiveData<OrderDetailWrapper> {
        return repository.getDetailOrder(orderId)
    }
}
