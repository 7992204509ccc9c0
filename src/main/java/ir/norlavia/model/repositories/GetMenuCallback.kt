/*
 * Builds the menu as a list holding at most one Category, which wraps either the grocery or the
 * non-grocery part of the CategoryTypes payload. The part is picked by the sale type that Consts
 * returns for the app. Observers get an empty list rather than null when no branch matches or the
 * body is missing, and only onFailure posts null.
 */
package ir.norlavia.model.repositories

import androidx.lifecycle.MutableLiveData
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.Category
import ir.norlavia.model.entities.CategoryTypes
import ir.norlavia.model.entities.Wrapper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetMenuCallback(private val liveData: MutableLiveData<List<Category>?>):Callback<Wrapper<CategoryTypes>> {
    override fun onResponse(call: Call<Wrapper<CategoryTypes>>, response: Response<Wrapper<CategoryTypes>>) {
        val catList = ArrayList<Category>()
        val data = response.body()?.data

        // Both checks compare against fixed labels, so a sale type matching neither leaves catList
        // empty. A null grocery or nonGrocery part also skips the add. The matched label is passed
        // as the last Category argument.
        if (Consts.getSelectedSaleType(ProductRepository.app) == "سوپرمارکتی"&&data!=null ) {
            data.grocery?.let { Category(0,"","",it,"سوپرمارکتی") }?.let { catList.add(it) }
        }
        if (Consts.getSelectedSaleType(ProductRepository.app) == "لوازم خانگی"&&data!=null) {
            data.nonGrocery?.let { Category(0,"","",it,"لوازم خانگی") }?.let { catList.add(it) }
        }
        liveData.value = catList

        // The error dialog comes after the list is published, so observers may already hold an
        // empty list when it shows.
        if (!response.isSuccessful) {
            Consts.showRequestResponseError(
                response.code(),
                response.errorBody(),
                ProductRepository.app
            )
        }
    }

    override fun onFailure(call: Call<Wrapper<CategoryTypes>>, t: Throwable) {
        t.printStackTrace()
        liveData.value = null

    }

}
