/*
 * Forwards the whole payment-status Wrapper, not just its data, into the LiveData. An unsuccessful
 * response and a network failure both publish null, with no error shown and the Throwable dropped.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import ir.norlavia.model.entities.AyandehPaymentResult
import ir.norlavia.model.entities.Wrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckPaymentStatusCallback(private val liveData: MutableLiveData<Wrapper<AyandehPaymentResult>?>): Callback<Wrapper<AyandehPaymentResult>> {
    override fun onResponse(
        call: Call<Wrapper<AyandehPaymentResult>>,
        response: Response<Wrapper<AyandehPaymentResult>>
    ) {
        liveData.value = response.body()
    }

    override fun onFailure(call: Call<Wrapper<AyandehPaymentResult>>, t: Throwable) {
        liveData.value = null
    }
}
