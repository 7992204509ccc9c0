/*
 * Delivers the normal delivery-time reply, a list of lists of DeliveryTime, to a LiveData passed
 * in by TransactionRepository.getNormalDeliveryTimes. Success posts the data; an HTTP error posts
 * null and shows an error; a transport failure posts null.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.DeliveryTime
import ir.norlavia.model.entities.Wrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class NormalDeliveryTimesCallback(private val liveData: MutableLiveData<List<List<DeliveryTime>>?>) :
    Callback<Wrapper<List<List<DeliveryTime>>>> {
    override fun onResponse(
        call: Call<Wrapper<List<List<DeliveryTime>>>>,
        response: Response<Wrapper<List<List<DeliveryTime>>>>
    ) {
        // Assigning value on the thread Retrofit uses for Android callbacks (the main thread by
        // default) makes observers fire right away.
        liveData.value = response.body()?.data
        if (!response.isSuccessful)
            // Reads TransactionRepository.app, so TransactionRepository.getInstance must already
            // have run, or the lateinit access throws.
            Consts.showRequestResponseError(response.code(), response.errorBody(), TransactionRepository.app)
    }

    override fun onFailure(call: Call<Wrapper<List<List<DeliveryTime>>>>, t: Throwable) {
        liveData.value = null
    }

}
