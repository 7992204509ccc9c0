/*
 * Handles a cart submission that returns a payment page. The URL inside the wrapped data goes to
 * the LiveData. Null goes there when the call fails, the status is an error, or the body, data or
 * URL is missing.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.ErrorWrapper
import ir.norlavia.model.entities.PaymentPageUrl
import ir.norlavia.model.entities.Wrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubmitCartCallback(private val liveData: MutableLiveData<String>):
    Callback<Wrapper<PaymentPageUrl>> {

    override fun onFailure(call: Call<Wrapper<PaymentPageUrl>>, t: Throwable) {
        liveData.value = null
    }

    override fun onResponse(
        call: Call<Wrapper<PaymentPageUrl>>,
        response: Response<Wrapper<PaymentPageUrl>>
    ) {
        // Because of the safe-call chain, observers cannot tell a 2xx response without a URL from
        // a failed call.
        liveData.value = response.body()?.data?.url

        if(!response.isSuccessful)
            response.errorBody()?.let {
                // The data message of an ErrorWrapper JSON error body is shown; any other body
                // shows nothing.
                try {
                    val responseObj: ErrorWrapper = Gson().fromJson(
                        it.charStream(),
                        ErrorWrapper::class.java
                    )
                    Consts.showNotExistenceAlert(responseObj.data?.message)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
    }
}
