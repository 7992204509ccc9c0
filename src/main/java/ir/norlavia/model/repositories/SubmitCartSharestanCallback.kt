/*
 * Publishes the submitted cart reply's data through a caller-supplied LiveData. An unsuccessful
 * reply or transport failure leaves observers with null, and an unsuccessful reply also triggers
 * an error report.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.SubmitCartResponse
import ir.norlavia.model.entities.Wrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class SubmitCartSharestanCallback(private val liveData: MutableLiveData<SubmitCartResponse>) :
    Callback<Wrapper<SubmitCartResponse>> {
    override fun onResponse(
        call: Call<Wrapper<SubmitCartResponse>>,
        response: Response<Wrapper<SubmitCartResponse>>
    ) {
        liveData.value = response.body()?.data
        if (!response.isSuccessful)
            // Reports through ProductRepository.app rather than TransactionRepository.app, so that
            // repository's context must be set before this reply arrives.
            Consts.showRequestResponseError(response.code(), response.errorBody(), ProductRepository.app)
    }

    override fun onFailure(call: Call<Wrapper<SubmitCartResponse>>, t: Throwable) {
        // Failure sets null even though the LiveData type is declared non-null.
        liveData.value = null
    }

}
