/*
 * Publishes the products for a tag to a LiveData, using null for network failures and error
 * statuses alike.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.model.entities.Wrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TagProductsCallback(private val liveData: MutableLiveData<List<ProductDetail>>):
    Callback<Wrapper<List<ProductDetail>>> {

    override fun onFailure(call: Call<Wrapper<List<ProductDetail>>>, t: Throwable) {
        liveData.value = null
    }

    override fun onResponse(call: Call<Wrapper<List<ProductDetail>>>, response: Response<Wrapper<List<ProductDetail>>>) {
        // An empty list from the server is passed through, distinct from null.
        liveData.value = response.body()?.data
        if(!response.isSuccessful)
            // Consts handles the status code and error body only after the null is published, so
            // observers react to the null first.
            Consts.showRequestResponseError(response.code(), response.errorBody(), ProductRepository.app)
    }
}
