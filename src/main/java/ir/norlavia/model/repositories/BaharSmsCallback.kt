package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import ir.norlavia.helpers.App
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.ErrorWrapper
import ir.norlavia.model.entities.bahar.BaharOrderResponseDto
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.widget.Toast

/**
 * Publishes the order id from a successful body and toasts the message returned with it.
 */
class BaharSmsCallback(private val liveData: MutableLiveData<String>):
    Callback<BaharOrderResponseDto> {

    override fun onFailure(call: Call<BaharOrderResponseDto>, t: Throwable) {
        liveData.value = null
    }

    override fun onResponse(
        call: Call<BaharOrderResponseDto>,
        response: Response<BaharOrderResponseDto>
    ) {
        // an unsuccessful response has no body; its error body is handled below
        if(response.body() != null) {
            // A successful body must carry both refahData and dataBahar. The order id is published
            // before the toast.
            liveData.value = response.body()?.refahData!!.orderId
            Toast.makeText(App.context, response.body()?.dataBahar!!.message, Toast.LENGTH_LONG).show()
        }
        if(!response.isSuccessful)
            response.errorBody()?.let {
                // Error bodies are parsed as ErrorWrapper JSON, and their data message is shown as
                // an alert; any other body shows nothing.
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
