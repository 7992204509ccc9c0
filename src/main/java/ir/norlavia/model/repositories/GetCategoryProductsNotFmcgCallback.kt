/*
 * Follows the same flow as the plain category-products callback: the full Wrapper of ProductDetail
 * items goes to the LiveData. A non-2xx status triggers Consts.showRequestResponseError with the
 * response code, error body and ProductRepository.app.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.model.entities.Wrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetCategoryProductsNotFmcgCallback(private val liveData: MutableLiveData<Wrapper<List<ProductDetail>>>):Callback<Wrapper<List<ProductDetail>>> {
    override fun onResponse(call: Call<Wrapper<List<ProductDetail>>>,response: Response<Wrapper<List<ProductDetail>>>) {
        // An unsuccessful response publishes null first, then the error is shown from its code
        // and body.
        liveData.value = response.body()
        if (!response.isSuccessful) {
            Consts.showRequestResponseError(
                response.code(),
                response.errorBody(),
                ProductRepository.app
            )
        }
    }

    /**
     * Only null is published here and the Throwable is ignored, so no dialog appears when the call
     * fails before any response.
     */
    override fun onFailure(call: Call<Wrapper<List<ProductDetail>>>, t: Throwable) {
        liveData.value = null
    }

}
