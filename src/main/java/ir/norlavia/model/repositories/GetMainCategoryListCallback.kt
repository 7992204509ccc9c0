/*
 * Fills the LiveData with the main categories taken from the response's data field. Non-2xx
 * replies are reported through Consts.showRequestResponseError with ProductRepository.app as
 * context. A call that fails before any response sets null and reports nothing.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.Category
import ir.norlavia.model.entities.Wrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetMainCategoryListCallback(private val liveData: MutableLiveData<List<Category>?>):Callback<Wrapper<List<Category>>> {
    override fun onResponse(call: Call<Wrapper<List<Category>>>, response: Response<Wrapper<List<Category>>>) {
        // An unsuccessful response yields null here, and the error dialog then handles the code
        // and body.
        liveData.value = response.body()?.data
        if (!response.isSuccessful) {
            // The error body is handed over unread, so this helper is the one that reads it.
            Consts.showRequestResponseError(
                response.code(),
                response.errorBody(),
                ProductRepository.app
            )
        }
    }

    override fun onFailure(call: Call<Wrapper<List<Category>>>, t: Throwable) {
        liveData.value = null
    }

}
