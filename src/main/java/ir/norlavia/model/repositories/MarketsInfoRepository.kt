/*
 * Fetches warehouse and city lists from the API and returns each result through a new
 * MutableLiveData that starts empty and is filled asynchronously. Both methods take the same path:
 * get a service from RetrofitClient, send the build's version code with isFmcg, and enqueue the
 * call. A success stores the body's data, while a failure or no connection stores null. HTTP
 * errors are also passed to Consts.showRequestResponseError with the stored Application.
 * getInstance must run before either fetch, because it sets app, which error reporting reads.
 */
package ir.norlavia.model.repositories

import android.app.Application
import androidx.lifecycle.MutableLiveData
import ir.norlavia.BuildConfig
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.Province
import ir.norlavia.model.entities.Warehouse
import ir.norlavia.model.entities.Wrapper
import ir.norlavia.model.remote.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**=================================================================================================**/
/**======================================= markets_info Repository =================================**/
/**=================================================================================================**/

class MarketsInfoRepository private constructor() {

    companion object {

        /**
         * Single shared instance, created by the first getInstance call.
         */
        private var repo: MarketsInfoRepository? = null

        lateinit var app: Application

        fun getInstance(application: Application): MarketsInfoRepository {
            // Overwritten on every call, so the most recently passed Application wins, even when
            // the instance already exists.
            app = application
            if (repo == null)
                repo = MarketsInfoRepository()
            return repo!!
        }
    }


    ///====================================   get warehouse list   ==========================================///
    fun getWarehouseList(isFmcg: Int): MutableLiveData<List<Warehouse>> {

        val data = MutableLiveData<List<Warehouse>>()

        // The version code goes with every request; only isFmcg varies.
        RetrofitClient.getAPIService()?.getWarehouseList(BuildConfig.VERSION_CODE, isFmcg)
                ?.enqueue(object : Callback<Wrapper<List<Warehouse>>> {
                    override fun onResponse(call: Call<Wrapper<List<Warehouse>>>, response: Response<Wrapper<List<Warehouse>>>) {

                        // Set before the success check, so an error response still sets the value.
                        // It is null in that case, since Retrofit parses no body for unsuccessful
                        // responses.
                        data.value = response.body()?.data

                        if (!response.isSuccessful)
                            Consts.showRequestResponseError(response.code(), response.errorBody(), app)

                    }

                    override fun onFailure(call: Call<Wrapper<List<Warehouse>>>, t: Throwable) {
                        // Network or conversion failure: observers get null, and no error message
                        // is shown.
                        data.value = null
                    }
                })
                ?: run{
                    // Reached only when getAPIService returned null because there is no
                    // connection. The value is set immediately instead of in a callback.
                    data.value = null
                }


        return data
    }


    ///========================================   get all cities   =============================================///
    fun getAllCities(isFmcg: Int): MutableLiveData<List<Province>> {

        val data = MutableLiveData<List<Province>>()

        // Same flow as getWarehouseList; only the endpoint and element type differ.
        RetrofitClient.getAPIService()?.getAllCities(BuildConfig.VERSION_CODE, isFmcg)
                ?.enqueue(object : Callback<Wrapper<List<Province>>> {
                    override fun onResponse(call: Call<Wrapper<List<Province>>>, response: Response<Wrapper<List<Province>>>) {

                        data.value = response.body()?.data

                        if (!response.isSuccessful)
                            Consts.showRequestResponseError(response.code(), response.errorBody(), app)

                    }

                    override fun onFailure(call: Call<Wrapper<List<Province>>>, t: Throwable) {
                        data.value = null
                    }
                })
                ?: run{
                    data.value = null
                }


        return data
    }


}
