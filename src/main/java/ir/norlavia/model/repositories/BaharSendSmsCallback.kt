package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.ErrorWrapper
import ir.norlavia.model.entities.bahar.BaharSendSmsDto
import ir.norlavia.model.entities.bahar.BaharWrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Publishes the send-SMS message. On an error status liveData is left unchanged and the error is
 * alerted.
 */
class BaharSendSmsCallback(private val liveData: MutableLiveData<String>):
    Callback<BaharWrapper<BaharSendSmsDto>> {

    override fun onFailure(call: Call<BaharWrapper<BaharSendSmsDto>>, t: Throwable) {
        liveData.value = null
    }

    override fun onResponse(
        call: Call<BaharWrapper<BaharSendSmsDto>>,
        response: Response<BaharWrapper<BaharSendSmsDto>>
    ) {
        // an unsuccessful response has no body; its error body is handled below
        if(response.body() != null)
            // A non-null body must hold data. Its message is what observers receive.
            liveData.value = response.body()?.data!!.message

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
