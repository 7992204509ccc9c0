/*
 * Turns the basket-check reply into a list of ShoppingCartOnline items in the LiveData. For a
 * non-2xx reply it parses the error body as ErrorWrapper and passes the message to
 * Consts.showNotExistenceAlert. A network failure only posts null.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.ErrorWrapper
import ir.norlavia.model.entities.ShoppingCartOnline
import ir.norlavia.model.entities.Wrapper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckBasketItemsCallback(private val liveData: MutableLiveData<List<ShoppingCartOnline>>) :Callback<Wrapper<List<ShoppingCartOnline>>> {

    override fun onResponse(call: Call<Wrapper<List<ShoppingCartOnline>>>, response: Response<Wrapper<List<ShoppingCartOnline>>>) {
        // This is set before the status check. Retrofit's body() is null for a non-2xx reply, so
        // such a reply publishes null ahead of the alert.
        liveData.value = response.body()?.data
        if (!response.isSuccessful) {
            val errorBody: ResponseBody? = response.errorBody()
            if (errorBody != null) {
                // The error stream can be read only once. Nothing is shown when the payload has no
                // data or isn't the error JSON.
                try {
                    val errorWrapper: ErrorWrapper = Gson()
                        .fromJson(errorBody.charStream(), ErrorWrapper::class.java)

                    // The message is null when the parsed ErrorWrapper has no data, and it is
                    // passed on unchanged.
                    Consts.showNotExistenceAlert(errorWrapper.data?.message)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onFailure(call: Call<Wrapper<List<ShoppingCartOnline>>>,t: Throwable) {
        liveData.value = null
    }

}
