/*
 * Delivers the list of payment gateways to a LiveData, publishing the wrapped list or null on
 * failure.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.Gateway
import ir.norlavia.model.entities.Wrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GatewaysCallback(private val liveData: MutableLiveData<List<Gateway>>): Callback<Wrapper<List<Gateway>>> {
    override fun onFailure(call: Call<Wrapper<List<Gateway>>>, t: Throwable) {
        liveData.value = null
    }

    override fun onResponse(call: Call<Wrapper<List<Gateway>>>, response: Response<Wrapper<List<Gateway>>>) {
        // A null body publishes null through the safe call.
        liveData.value = response.body()?.data
        // Error statuses go to Consts with the status code and the raw error body, after null has
        // already been published.
        if(!response.isSuccessful)
            Consts.showRequestResponseError(response.code(), response.errorBody(), ProductRepository.app)
    }

}
