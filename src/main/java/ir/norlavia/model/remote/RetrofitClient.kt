/*
 * Builds Retrofit instances that return RxJava2 types, parse JSON with Gson and share one OkHttp
 * setup. getAPIService is the entry point. It returns null when App reports no connection, so
 * every caller must handle a missing service. With no base URL, it reuses one lazily built client
 * aimed at the norlavia.api.url system property or a fixed fallback. A given base URL gets a new
 * client on every call.
 */
package ir.norlavia.model.remote

import ir.norlavia.helpers.App
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitClient {

    companion object {
        /**
         * Cached only for the default base URL; calls with a custom URL never read or set it.
         */
        private var retrofit: Retrofit? = null
        private fun getRetrofitClient(baseUrl: String?): Retrofit {
            if (baseUrl != null) {
                return Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(getClient())
                    .build()
            } else {
                if (retrofit == null) {
                    retrofit = Retrofit.Builder()
                        .baseUrl(System.getProperty("norlavia.api.url") ?: "https://api.shop.example/api/v1/")
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(getClient())
                        .build()
                }
                // Non-null here, because the block above assigns it whenever it was null.
                return retrofit!!
            }
        }

        private fun getClient(): OkHttpClient {
            var logging = HttpLoggingInterceptor()
            // request bodies carry passwords and activation codes, so they are not logged
            logging.level = HttpLoggingInterceptor.Level.BASIC

            // Each call builds a separate OkHttpClient with 60-second connect, write and read
            // timeouts.
            return OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .addNetworkInterceptor(CachingControlInterceptor())
                .build()
        }

        fun getAPIService(baseUrl: String? = null): ApiServices? {
            return if (App.isConnectInternet())
                getRetrofitClient(baseUrl).create(ApiServices::class.java)
            else
                null
        }
    }
}
