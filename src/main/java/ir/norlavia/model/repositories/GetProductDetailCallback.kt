/*
 * Publishes the single Product from a detail reply's data field to the LiveData, or null if the
 * body or data is missing. A non-2xx status also shows the request error through Consts with
 * ProductRepository.app. A network failure only posts null.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.Product
import ir.norlavia.model.entities.Wrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetProductDetailCallback(private val liveData: MutableLiveData<Product?>):Callback<Wrapper<Product>> {
    override fun onResponse(call: Call<Wrapper<Product>>, response: Response<Wrapper<Product>>) {
        liveData.value = response.body()?.data
        if (!response.isSuccessful) {
            Consts.showRequestResponseError(
                response.code(),
                response.errorBody(),
                ProductRepository.app
            )
        }
    }

    override fun onFailure(call: Call<Wrapper<Product>>, t: Throwable) {
        liveData.value = null
    }

}
