/*
 * Unwraps the Int payload of a discount-code reply into the LiveData, so observers see either the
 * number or null. A non-2xx status shows the request error through Consts using
 * ProductRepository.app, while a network failure only posts null.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.Wrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetCodeDiscountCallback(private val liveData: MutableLiveData<Int?>): Callback<Wrapper<Int>> {
    override fun onResponse(call: Call<Wrapper<Int>>, response: Response<Wrapper<Int>>) {
        liveData.value = response.body()?.data
        if (!response.isSuccessful) {
            Consts.showRequestResponseError(
                response.code(),
                response.errorBody(),
                ProductRepository.app
            )
        }
    }

    override fun onFailure(call: Call<Wrapper<Int>>, t: Throwable) {
        liveData.value = null
    }

}
