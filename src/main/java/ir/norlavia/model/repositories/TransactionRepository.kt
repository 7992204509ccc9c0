/*
 * Lazily created singleton that starts delivery-time requests and returns a LiveData at once, to
 * be filled later by the matching callback. It stores the Application that those callbacks use to
 * report errors.
 */
package ir.norlavia.model.repositories

import android.app.Application
import androidx.lifecycle.MutableLiveData
import ir.norlavia.BuildConfig
import ir.norlavia.model.entities.DeliveryTime
import ir.norlavia.model.entities.JetTime
import ir.norlavia.model.remote.RetrofitClient

internal class TransactionRepository private constructor() {
    companion object {
        private var repo: TransactionRepository? = null

        /**
         * Each call replaces app with the given Application, even when the instance already
         * exists.
         */
        fun getInstance(application: Application): TransactionRepository {
            app = application
            if (repo == null)
                repo = TransactionRepository()
            return repo!!
        }

        // Read by the response callbacks to report request errors
        lateinit var app: Application
    }

    /**
     * Passes the app's version code with the warehouse id; the returned LiveData stays unset until
     * the reply arrives.
     */
    fun getJetDeliveryTimes(warehouseId: String): MutableLiveData<JetTime?> {
        val data = MutableLiveData<JetTime?>()

        val service = RetrofitClient.getAPIService()
        service?.getJetDeliveryTimes(BuildConfig.VERSION_CODE, warehouseId)?.enqueue(JetDeliveryTimesCallback(data))
            ?: run { data.value = null }


        return data
    }


    /**
     * fresh and polygon go to the request unchanged; as with jet times, a missing service yields
     * null synchronously.
     */
    fun getNormalDeliveryTimes(
        warehouseId: String,
        polygon: String,
        fresh: Int
    ): MutableLiveData<List<List<DeliveryTime>>?> {
        val data = MutableLiveData<List<List<DeliveryTime>>?>()

        val service = RetrofitClient.getAPIService()
        service?.getNormalDeliveryTimes(BuildConfig.VERSION_CODE, warehouseId, polygon, fresh)?.enqueue(
            NormalDeliveryTimesCallback(data)
        ) ?: run { data.value = null }


        return data
    }


}
