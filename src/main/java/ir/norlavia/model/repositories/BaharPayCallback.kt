package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.ErrorWrapper
import ir.norlavia.model.entities.bahar.BaharPay
import ir.norlavia.model.entities.bahar.BaharWrapperObj
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Publishes the payment message only when the body reports success. A failure flag shows an alert
 * instead; an error status publishes null.
 */
class BaharPayCallback(private val liveData: MutableLiveData<String>):
    Callback<BaharWrapperObj<BaharPay>> {

    override fun onFailure(call: Call<BaharWrapperObj<BaharPay>>, t: Throwable) {
        liveData.value = null
    }

    override fun onResponse(
        call: Call<BaharWrapperObj<BaharPay>>,
        response: Response<BaharWrapperObj<BaharPay>>
    ) {
        if(response.body()?.data != null) {
            // isSuccess must be present. When it is false, liveData keeps its previous value.
            if(response.body()?.data!!.isSuccess!!)
                liveData.value = response.body()?.data!!.message
            else {
                Consts.showErrorAlert(response.body()?.data!!.message)
            }
        }
        if(!response.isSuccessful) {
            liveData.value = null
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
}
