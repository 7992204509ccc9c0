/*
 * Turns the jet delivery-time reply into a value on a LiveData that
 * TransactionRepository.getJetDeliveryTimes hands in and returns. Observers get the reply's data,
 * or null on error or failure.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.JetTime
import ir.norlavia.model.entities.Wrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class JetDeliveryTimesCallback (private val liveData: MutableLiveData<JetTime?>) :
    Callback<Wrapper<JetTime>> {
    override fun onResponse(
        call: Call<Wrapper<JetTime>>,
        response: Response<Wrapper<JetTime>>
    ) {
        // Set before the status check, so an unsuccessful reply, whose body Retrofit leaves null,
        // still posts null to observers.
        liveData.value = response.body()?.data
        if (!response.isSuccessful)
            Consts.showRequestResponseError(response.code(), response.errorBody(), TransactionRepository.app)
    }

    override fun onFailure(call: Call<Wrapper<JetTime>>, t: Throwable) {
        // Network or conversion failures post null without reporting an error.
        liveData.value = null
    }
}
