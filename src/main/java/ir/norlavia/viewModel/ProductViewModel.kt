/*
 * Gives screens product, category, menu, search and tag data by forwarding each request, with its
 * arguments unchanged, to the ProductRepository instance fetched with the application. It keeps no
 * state of its own, and every call returns whatever LiveData the repository hands back for the
 * screen to observe. FMCG and non-FMCG listings use separate methods, and the non-FMCG ones take
 * no warehouse id.
 */
package ir.norlavia.viewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.norlavia.model.entities.Category
import ir.norlavia.model.entities.Product
import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.model.entities.SearchSuggestion
import ir.norlavia.model.entities.Wrapper
import ir.norlavia.model.repositories.ProductRepository

class ProductViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: ProductRepository =
        ProductRepository.getInstance(application)

    /**
     * The Product the LiveData carries may be null; callers must check it.
     */
    fun getProductDetail(productId: String, warehouseId: String): LiveData<Product?> {
        return repository.getProductDetail(productId, warehouseId)
    }

    //Not FMCG
    fun getProductDetailNotFmcg(
        productId: String
    ): LiveData<Product?> {
        return repository.getProductDetailNotFmcg(
            productId
        )
    }

    fun getMainCategoryList(): LiveData<List<Category>?> {
        return repository.getMainCategoryList()
    }

    fun getMenu(): LiveData<List<Category>?> {
        return repository.getMenu()
    }

    fun getSearchList(
        categoryId: String?,
        search: String,
        isFmcg: Int?
    ): LiveData<List<ProductDetail>?> {
        // categoryId and isFmcg may be null and are passed on as they are, so this method puts no
        // filter on the search.
        return repository.getSearchList(categoryId, search, isFmcg)
    }

    fun getSearchSuggestionList(
        search: String,
        isFmcg: Int?
    ): LiveData<List<SearchSuggestion>?> {
        return repository.getSearchSuggestionList(search, isFmcg)
    }

    /**
     * Here isFmcg is a non-null Int and isActive a Boolean, unlike the nullable isFmcg in the
     * search and tag calls. Each value is forwarded without checks.
     */
    fun getCategoryProducts(
        warehouseId: String,
        categoryId: String,
        isActive: Boolean,
        isFmcg: Int
    ): MutableLiveData<Wrapper<List<ProductDetail>>> {
        // Observers receive the product list inside a Wrapper rather than bare, and the return
        // type is mutable, so a caller can also post values to it.
        return repository.getCategoryProducts(
            warehouseId,
            categoryId,
            isActive,
            isFmcg
        )
    }

    //Not FMCG
    fun getCategoryProductsNotFMCG(
        categoryId: String,
        isActive: Boolean
    ): MutableLiveData<Wrapper<List<ProductDetail>>> {
        return repository.getCategoryProductsNotFMCG(
            categoryId,
            isActive
        )
    }

    /**
     * Unlike the category calls, this returns the bare product list without a Wrapper.
     */
    fun getTagProducts(
        warehouseId: String,
        tagId: String,
        isFmcg: Int?
    ): MutableLiveData<List<ProductDetail>> {
        return repository.getTagProducts(warehouseId, tagId, isFmcg)
    }

}
