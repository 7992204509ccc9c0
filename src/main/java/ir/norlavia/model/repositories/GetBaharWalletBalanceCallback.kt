/*
 * Passes the wallet balance BaharWrapper from the response body straight into the LiveData.
 * Observers cannot tell a non-2xx reply from a network failure, because both leave the value null
 * and nothing is reported.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import ir.norlavia.model.entities.bahar.BaharBalanceDto
import ir.norlavia.model.entities.bahar.BaharWrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetBaharWalletBalanceCallback(
    private val liveData: MutableLiveData<BaharWrapper<BaharBalanceDto>?>):
    Callback<BaharWrapper<BaharBalanceDto>>{

    override fun onResponse(
        call: Call<BaharWrapper<BaharBalanceDto>>,
        response: Response<BaharWrapper<BaharBalanceDto>>,
    ) {
        liveData.value=response.body()

    }

    override fun onFailure(call: Call<BaharWrapper<BaharBalanceDto>>,t: Throwable) {
        liveData.value=null
    }
}
