/*
 * Feeds search suggestions into a LiveData typed to hold null, so observers must read null as
 * failure, whether from the network or from an error status.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.SearchSuggestion
import ir.norlavia.model.entities.Wrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchSuggestionListCallback(private val liveData: MutableLiveData<List<SearchSuggestion>?>):
    Callback<Wrapper<List<SearchSuggestion>>> {

    override fun onFailure(call: Call<Wrapper<List<SearchSuggestion>>>, t: Throwable) {
        liveData.value = null
    }

    override fun onResponse(call: Call<Wrapper<List<SearchSuggestion>>>, response: Response<Wrapper<List<SearchSuggestion>>>) {
        // An unsuccessful response has no body, so null is published.
        liveData.value = response.body()?.data
        // The status code and error body go to Consts only after the LiveData is set, so observers
        // see the null first.
        if(!response.isSuccessful)
            Consts.showRequestResponseError(response.code(), response.errorBody(), ProductRepository.app)
    }
}
