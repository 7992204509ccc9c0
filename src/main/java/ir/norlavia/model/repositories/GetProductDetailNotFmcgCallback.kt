/*
 * Unwraps the Product from this detail reply's data field into the LiveData, leaving null when the
 * reply fails or lacks data. For non-2xx codes, the code and error body go to
 * Consts.showRequestResponseError with ProductRepository.app. onFailure ignores the Throwable and
 * posts null.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.Product
import ir.norlavia.model.entities.Wrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetProductDetailNotFmcgCallback(private val liveData: MutableLiveData<Product?>):Callback<Wrapper<Product>> {
    override fun onResponse(call: Call<Wrapper<Product>>,response: Response<Wrapper<Product>>) {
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
