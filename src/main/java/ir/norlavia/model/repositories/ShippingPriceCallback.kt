/*
 * Receives the shipping price as a wrapped string and publishes it to a LiveData, with null for
 * any failure.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.Wrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShippingPriceCallback(private val liveData: MutableLiveData<String?>):
    Callback<Wrapper<String>> {

    override fun onFailure(call: Call<Wrapper<String>>, t: Throwable) {
        liveData.value = null
    }

    override fun onResponse(call: Call<Wrapper<String>>, response: Response<Wrapper<String>>) {
        liveData.value = response.body()?.data
        // Only non-2xx responses reach Consts, so a 2xx response with a null data field publishes
        // null silently.
        if(!response.isSuccessful)
            Consts.showRequestResponseError(response.code(), response.errorBody(), ProductRepository.app)
    }
}
