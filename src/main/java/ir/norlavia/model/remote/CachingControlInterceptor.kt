package ir.norlavia.model.remote

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Marks every server answer as not to be reused, so lists and prices are always fetched fresh.
 */
class CachingControlInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request()).newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", "no-cache")
            .build()
}
