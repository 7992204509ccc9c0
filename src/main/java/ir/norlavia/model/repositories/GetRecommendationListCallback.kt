/*
 * Publishes the recommended ProductDetail list, taken from the reply's data field, into the
 * LiveData. Only non-2xx responses produce an error dialog, via Consts.showRequestResponseError
 * with ProductRepository.app. A successful reply whose data is null still publishes null without
 * any message.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.model.entities.Wrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetRecommendationListCallback(private val liveData: MutableLiveData<List<ProductDetail>?>):Callback<Wrapper<List<ProductDetail>>> {
    override fun onResponse(call: Call<Wrapper<List<ProductDetail>>>, response: Response<Wrapper<List<ProductDetail>>>) {
        // A non-2xx response publishes null here before the error is reported from its code and
        // body.
        liveData.value = response.body()?.data
        if (!response.isSuccessful) {
            Consts.showRequestResponseError(
                response.code(),
                response.errorBody(),
                ProductRepository.app
            )
        }
    }

    /**
     * A request that never gets a response also publishes null, and the Throwable is not logged.
     */
    override fun onFailure(call: Call<Wrapper<List<ProductDetail>>>, t: Throwable) {
        liveData.value = null
    }

}
