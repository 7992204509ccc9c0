/*
 * Fetches home-page rows and the sale type from the remote API and returns them as LiveData that
 * fills in when the request finishes. Each call returns a new LiveData at once, and its value is
 * set from the Retrofit callback. The value is the body's data on any response, and null on
 * network failure or when no API service is available. Non-success responses also show an error
 * through Consts. The shared Application comes from getInstance, which must run before either
 * fetch.
 */
package ir.norlavia.modules.homepage.home

import android.app.Application
import androidx.lifecycle.MutableLiveData
import ir.norlavia.BuildConfig
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.RowItem
import ir.norlavia.model.entities.SaleType
import ir.norlavia.model.entities.Wrapper
import ir.norlavia.model.remote.RetrofitClient
import ir.norlavia.model.repositories.UserPreferences
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomeRepository{

    /**
     * The request carries the app version code, the selected sale type, the selected warehouse and
     * the saved user's token. The token is null when loadUserInfo returns nothing.
     */
    fun getHomeData(): MutableLiveData<List<RowItem>?> {

        val data = MutableLiveData<List<RowItem>?>()

        RetrofitClient.getAPIService()?.getHomeData(
                BuildConfig.VERSION_CODE,
            selectedSaleTypeId = Consts.getSelectedSaleTypeId(app.baseContext),
            selectedWarehouseCode = Consts.getSelectedWarehouseCode(app.baseContext).toString()
            , token = UserPreferences.getInstance(app).loadUserInfo()?.token

        )?.enqueue(object : Callback<Wrapper<List<RowItem>>> {

            override fun onResponse(call: Call<Wrapper<List<RowItem>>>, response: Response<Wrapper<List<RowItem>>>) {
                // The value is set before the status check, so an error response still posts
                // whatever body Retrofit parsed, and observers always get a value.
                data.value = response.body()?.data
                if (!response.isSuccessful)
                    Consts.showRequestResponseError(response.code(), response.errorBody(), app)

            }

            override fun onFailure(call: Call<Wrapper<List<RowItem>>>, t: Throwable) {
                data.value = null
            }
        }) ?: run {
                    data.value = null
                }


        return data

    }

    fun getSaleType(): MutableLiveData<SaleType?> {

        val data = MutableLiveData<SaleType?>()

        RetrofitClient.getAPIService()?.getSaleType(BuildConfig.VERSION_CODE)?.enqueue(object : Callback<Wrapper<SaleType>> {

            override fun onResponse(call: Call<Wrapper<SaleType>>, response: Response<Wrapper<SaleType>>) {
                data.value = response.body()?.data

                if (!response.isSuccessful) {
                    Consts.showRequestResponseError(response.code(), response.errorBody(), app)

                }

            }

            override fun onFailure(call: Call<Wrapper<SaleType>>, t: Throwable) {
                data.value = null
            }
        }) ?: run {
            data.value = null;
        }


        return data

    }
    companion object {
        /**
         * Overwritten on every getInstance call, so the latest Application is used. Reading it
         * before any getInstance call throws UninitializedPropertyAccessException.
         */
        lateinit var app: Application
        private var repo: HomeRepository?=null

        /**
         * Creates the repository on first call and returns that same instance afterwards.
         */
        fun getInstance(application: Application):HomeRepository{
            app=application

            if(repo==null)
                repo= HomeRepository()

            return repo!!
        }
    }



}
