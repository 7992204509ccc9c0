/*
 * One shared instance, taken from getInstance, sends address, store and map requests through
 * Retrofit. Each public method makes a fresh MutableLiveData and builds a call against either the
 * main API or the map base URL. send then enqueues that call with one of three callback builders:
 * callback keeps the raw body, wrapped unpacks Wrapper.data, and done turns the Wrapper's status
 * into a Boolean. getInstance must run before any request, because the callbacks read the lateinit
 * app.
 */
package ir.norlavia.model.repositories

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import ir.norlavia.BuildConfig
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.Address
import ir.norlavia.model.entities.MapAddress
import ir.norlavia.model.entities.PolygonWrapper
import ir.norlavia.model.entities.SuggestNeighbourhoodRequest
import ir.norlavia.model.entities.SuggestNeighbourhoodWrapper
import ir.norlavia.model.entities.Warehouse
import ir.norlavia.model.entities.Wrapper
import ir.norlavia.model.remote.RetrofitClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The user's addresses (sent with the saved token and mobile), the stores of a delivery polygon,
 * and the map service lookups. Each method returns a new LiveData that gets null when the request
 * cannot be sent or fails.
 */
class AddressRepository private constructor() {

    /**
     * A JVM system property can replace the map service's base URL; otherwise the fixed default
     * applies.
     */
    private val mapUrl = System.getProperty("norlavia.map.url") ?: "https://map.ir/"

    private fun <T> callback(data: MutableLiveData<T>) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // Retrofit leaves the body null for an error status, so observers get null, and then
            // the error is shown with app.
            data.value = response.body()
            if (!response.isSuccessful) Consts.showRequestResponseError(response.code(), response.errorBody(), app)
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            data.value = null
        }
    }

    private fun <T> wrapped(data: MutableLiveData<T>) = object : Callback<Wrapper<T>> {
        override fun onResponse(call: Call<Wrapper<T>>, response: Response<Wrapper<T>>) {
            // A missing body or missing data both give observers null.
            data.value = response.body()?.data
            if (!response.isSuccessful) Consts.showRequestResponseError(response.code(), response.errorBody(), app)
        }

        override fun onFailure(call: Call<Wrapper<T>>, t: Throwable) {
            data.value = null
        }
    }

    /** The address calls answer a Wrapper whose status "ok" means done. */
    private fun done(data: MutableLiveData<Boolean>) = object : Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // Parses the body with Gson into a plain Wrapper and compares its status with
            // Consts.STATUS_SUCCESS. An HTTP error has no body, so it gives false, while a network
            // failure gives null: false means the server refused, null means the request never got
            // a reply.
            data.value = response.body()?.let { Gson().fromJson(it.charStream(), Wrapper::class.java)?.status == Consts.STATUS_SUCCESS } ?: false
            if (!response.isSuccessful) Consts.showRequestResponseError(response.code(), response.errorBody(), app)
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            data.value = null
        }
    }

    /**
     * A null call, meaning no API service, sets null at once and synchronously. The casts let one
     * helper serve every callback kind, so each caller must pair a call with a callback of the
     * same response type.
     */
    private fun <T> send(data: MutableLiveData<T>, call: Call<*>?, callback: Callback<*>) {
        @Suppress("UNCHECKED_CAST")
        (call as Call<Any?>?)?.enqueue(callback as Callback<Any?>) ?: run { data.value = null }
    }

    /**
     * Loaded from preferences on every access; with no saved user, the requests send an empty
     * token and mobile.
     */
    private val user get() = UserPreferences.getInstance(app).loadUserInfo()

    fun getAddresses(): MutableLiveData<List<Address>> {
        val data = MutableLiveData<List<Address>>()
        send(data, RetrofitClient.getAPIService()?.getAddress(BuildConfig.VERSION_CODE, user?.token ?: "", user?.mobile ?: ""), wrapped(data))
        return data
    }

    fun getAddressesByPolygon(polygonId: Int): MutableLiveData<List<Address>> {
        val data = MutableLiveData<List<Address>>()
        send(data, RetrofitClient.getAPIService()?.getAddressesByPolygon(BuildConfig.VERSION_CODE, user?.token ?: "", user?.mobile ?: "", polygonId), wrapped(data))
        return data
    }

    fun deleteAddress(id: String): MutableLiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        send(data, RetrofitClient.getAPIService()?.deleteAddress(BuildConfig.VERSION_CODE, user?.token ?: "", user?.mobile ?: "", id), done(data))
        return data
    }

    fun postNewAddress(
        cityId: Int, title: String?, address: String, postalCode: String?, mobile: String, receiver: String,
        lat: Double?, lng: Double?, polygonId: Int?, alley: String, houseNumber: String, floor: String?
    ): MutableLiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        // Null title and postalCode are sent as empty strings, while lat, lng, polygonId and floor
        // are passed on as null.
        send(data, RetrofitClient.getAPIService()?.postNewAddress(
            BuildConfig.VERSION_CODE, user?.token ?: "", user?.mobile ?: "", cityId, title ?: "", address, postalCode ?: "",
            mobile, receiver, lat, lng, polygonId, alley, houseNumber, floor
        ), done(data))
        return data
    }

    fun updateAddress(
        id: String, cityId: Int, title: String?, address: String, postalCode: String?, mobile: String, receiver: String,
        lat: Double?, lng: Double?, polygonId: Int?, alley: String, houseNumber: String, floor: String?
    ): MutableLiveData<Boolean> {
        val data = MutableLiveData<Boolean>()
        send(data, RetrofitClient.getAPIService()?.updateAddress(
            BuildConfig.VERSION_CODE, user?.token ?: "", user?.mobile ?: "", id, cityId, title ?: "", address, postalCode ?: "",
            mobile, receiver, lat, lng, polygonId, alley, houseNumber, floor
        ), done(data))
        return data
    }

    fun getStoresInPolygon(polygonId: Int): LiveData<List<Warehouse>> {
        val data = MutableLiveData<List<Warehouse>>()
        // The store lists send no user credentials; the scheduled list sends only the polygon id.
        send(data, RetrofitClient.getAPIService()?.getStoresInPolygon(BuildConfig.VERSION_CODE, polygonId), wrapped(data))
        return data
    }

    fun getScheduledStoresInPolygon(polygonId: Int): LiveData<List<Warehouse>> {
        val data = MutableLiveData<List<Warehouse>>()
        send(data, RetrofitClient.getAPIService()?.getScheduledStoresInPolygon(polygonId), wrapped(data))
        return data
    }

    fun getPolygon(apiKey: String, map: HashMap<String, String>): LiveData<PolygonWrapper> {
        val data = MutableLiveData<PolygonWrapper>()
        // Map lookups go to mapUrl and use the raw callback, since their answers have no Wrapper.
        send(data, RetrofitClient.getAPIService(mapUrl)?.getPolygon(apiKey, map), callback(data))
        return data
    }

    fun getAddressByTarget(map: HashMap<String, String>): MutableLiveData<MapAddress> {
        val data = MutableLiveData<MapAddress>()
        send(data, RetrofitClient.getAPIService(mapUrl)?.getAddressByTarget(map), callback(data))
        return data
    }

    fun getSuggestionNeighbourhood(apiKey: String, request: SuggestNeighbourhoodRequest): LiveData<SuggestNeighbourhoodWrapper> {
        val data = MutableLiveData<SuggestNeighbourhoodWrapper>()
        // The request's toString() is sent as the JSON body, so it must produce JSON.
        val body = request.toString().toRequestBody("application/json".toMediaType())
        send(data, RetrofitClient.getAPIService(mapUrl)?.getSuggestionNeighbourhood(apiKey, body), callback(data))
        return data
    }

    companion object {
        /**
         * Made on the first getInstance; later calls return the same repository.
         */
        private var repo: AddressRepository? = null
        lateinit var app: Application

        fun getInstance(application: Application): AddressRepository {
            // app is replaced on every call, before the instance check, so the callbacks use the
            // latest Application.
            app = application
            if (repo == null) repo = AddressRepository()
            return repo!!
        }
    }
}
