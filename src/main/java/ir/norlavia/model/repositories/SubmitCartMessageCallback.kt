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

/**
 * The wallet order's callback: publishes the payment page URL when part is left to pay, otherwise
 * the server message.
 */
class SubmitCartMessageCallback(private val liveData: MutableLiveData<String>):
    Callback<Wrapper<PaymentPageUrl>> {

    override fun onFailure(call: Call<Wrapper<PaymentPageUrl>>, t: Throwable) {
        liveData.value = null
    }

    override fun onResponse(
        call: Call<Wrapper<PaymentPageUrl>>,
        response: Response<Wrapper<PaymentPageUrl>>
    ) {
        // Null on an error status. The parsed error message is shown separately, not published.
        liveData.value = response.body()?.data?.let { it.url ?: it.message }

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
