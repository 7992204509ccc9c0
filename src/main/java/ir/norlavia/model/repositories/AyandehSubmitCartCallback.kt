/*
 * Relays the Ayandeh gateway's cart-submission result into a LiveData as a Retrofit callback.
 * onResponse publishes the wrapped data, and onFailure publishes null on network or conversion
 * errors. For a non-2xx status, it also parses the error body and shows an alert.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.AyandehGatewayResult
import ir.norlavia.model.entities.ErrorWrapper
import ir.norlavia.model.entities.Wrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AyandehSubmitCartCallback(private val liveData: MutableLiveData<AyandehGatewayResult>):
    Callback<Wrapper<AyandehGatewayResult>> {

    override fun onFailure(call: Call<Wrapper<AyandehGatewayResult>>, t: Throwable) {
        liveData.value = null
    }

    override fun onResponse(
        call: Call<Wrapper<AyandehGatewayResult>>,
        response: Response<Wrapper<AyandehGatewayResult>>
    ) {
        // This is published before the status check, so an error status, whose body Retrofit
        // leaves null, also publishes null here.
        liveData.value = response.body()?.data

        if(!response.isSuccessful)
            response.errorBody()?.let {
                try {
                    val responseObj: ErrorWrapper = Gson().fromJson(
                        it.charStream(),
                        ErrorWrapper::class.java
                    )
                    // The alert shows the data message from the ErrorWrapper JSON error body; any
                    // other body shows nothing.
                    Consts.showNotExistenceAlert(responseObj.data?.message)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }
}
