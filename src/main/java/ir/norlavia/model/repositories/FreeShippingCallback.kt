/*
 * Forwards the free-shipping response body into a LiveData unchanged. A network failure, or an
 * error status whose body Retrofit leaves null, publishes null, and no alert is shown.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import ir.norlavia.model.entities.shipping.FreeShippingDto
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FreeShippingCallback(private val liveData: MutableLiveData<FreeShippingDto>):
    Callback<FreeShippingDto> {

    override fun onFailure(call: Call<FreeShippingDto>, t: Throwable) {
        liveData.value = null
    }

    override fun onResponse(call: Call<FreeShippingDto>, response: Response<FreeShippingDto>) {
        liveData.value = response.body()
    }
}
