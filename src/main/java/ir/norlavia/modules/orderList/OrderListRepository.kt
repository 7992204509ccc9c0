/*
 * Fetches the signed-in user's order list and a single order's detail over Retrofit. Each fetch
 * returns a fresh LiveData that starts empty and is filled once the async call ends. Both fetches
 * follow the same path: load the stored user, build the call from the app version code, token and
 * mobile, enqueue it, then post the body's data or null. Non-2xx replies also try to parse the
 * error body and toast its message. Both fetches read the Application that getInstance stores, so
 * getInstance must run first.
 */
package ir.norlavia.modules.orderList

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import ir.norlavia.BuildConfig
import ir.norlavia.helpers.App
import ir.norlavia.model.entities.ErrorWrapper
import ir.norlavia.model.entities.OrderBrief
import ir.norlavia.model.entities.Wrapper
import ir.norlavia.model.remote.RetrofitClient
import ir.norlavia.model.repositories.UserPreferences
import ir.norlavia.modules.orderList.orderdetail.pjo.OrderDetailWrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderListRepository {

    /**
     * Returns at once. Observers see null when no user is stored, when there is no service or
     * call, when the request fails outright, or when the server replies with a non-2xx status.
     */
    fun getOrderList(): MutableLiveData<List<OrderBrief>> {
        val data = MutableLiveData<List<OrderBrief>>()

        val user = UserPreferences.getInstance(app).loadUserInfo()
        if (user != null) {
            val service = RetrofitClient.getAPIService()
            val call = service?.getOrderList(BuildConfig.VERSION_CODE, user.token.toString(), user.mobile.toString())
            // enqueue returns Unit, so the Elvis branch below runs only when the service or the
            // call is null, and observers still get a null value.
            call?.enqueue(object : Callback<Wrapper<List<OrderBrief>>> {
                override fun onResponse(
                    call: Call<Wrapper<List<OrderBrief>>>,
                    response: Response<Wrapper<List<OrderBrief>>>
                ) {
                    // This is set before the status check. A non-2xx reply, whose body Retrofit
                    // leaves null, therefore also pushes null to observers, ahead of any toast.
                    data.value = response.body()?.data
                    if (!response.isSuccessful) {
                        response.errorBody()?.let { body ->
                            try {
                                val errorWrapper = Gson().fromJson(
                                    body.charStream(),
                                    ErrorWrapper::class.java
                                )
                                // An empty error body parses to null, and then no toast is
                                // shown; a body that isn't the error JSON is only printed.
                                errorWrapper?.data?.message?.let {
                                    Toast.makeText(App.context, it, Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                }

                // Network or conversion failures carry no error body, so they only clear the value
                // and show nothing.
                override fun onFailure(call: Call<Wrapper<List<OrderBrief>>>, t: Throwable) {
                    data.value = null
                }

            }) ?: run { data.value = null }
        } else {
            data.value = null
        }

        return data
    }

    /**
     * Works the same way as getOrderList, with order_id added to the request as given.
     */
    fun getDetailOrder(order_id: String): MutableLiveData<OrderDetailWrapper> {
        val data = MutableLiveData<OrderDetailWrapper>()
        val user = UserPreferences.getInstance(app).loadUserInfo()
        if (user != null) {
            val service = RetrofitClient.getAPIService()
            val call = service?.getOrderDetail(BuildConfig.VERSION_CODE, user.token.toString(), user.mobile.toString(), order_id)
            call?.enqueue(object : Callback<Wrapper<OrderDetailWrapper>> {
                override fun onResponse(
                    call: Call<Wrapper<OrderDetailWrapper>>,
                    response: Response<Wrapper<OrderDetailWrapper>>
                ) {
                    data.value = response.body()?.data
                    if (!response.isSuccessful) {
                        response.errorBody()?.let { body ->
                            try {
                                val errorWrapper = Gson().fromJson(
                                    body.charStream(),
                                    ErrorWrapper::class.java
                                )
                                errorWrapper?.data?.message?.let {
                                    Toast.makeText(App.context, it, Toast.LENGTH_SHORT).show()
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                }

                override fun onFailure(call: Call<Wrapper<OrderDetailWrapper>>, t: Throwable) {
                    data.value = null
                }
            }) ?: run { data.value = null }
        } else {
            data.value = null
        }

        return data
    }

    companion object {
        /**
         * Reassigned on every getInstance call, so the latest Application wins; being lateinit, a
         * fetch before the first getInstance throws.
         */
        private lateinit var app: Application
        private var repo: OrderListRepository? = null

        /**
         * Creates the repository on the first call and returns that same one afterwards, while
         * still updating app each time.
         */
        fun getInstance(application: Application): OrderListRepository {

            app = application
            if (repo == null) {
                repo = OrderListRepository()
            }
            return repo!!
        }
    }

}
