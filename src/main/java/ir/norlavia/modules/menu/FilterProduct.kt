/*
 * Offers stateless filters over product lists. Each filter returns the input list itself when its
 * condition is off, so calls can be chained in any order.
 */
package ir.norlavia.modules.menu

import ir.norlavia.helpers.isNotNullAndEmpty
import ir.norlavia.model.entities.ProductDetail

object FilterProduct {

    fun filterByCategory(productList: List<ProductDetail>, categoryName: String?): List<ProductDetail> {
        var filterList = productList
        if (categoryName.isNotNullAndEmpty()) {
                    filterList = productList.filter { it.category_name == categoryName }
        }
        return filterList
    }

    fun filterByInventory(arrayLst: List<ProductDetail>, filterState: Boolean): List<ProductDetail> {
        var filterlst = arrayLst
        if (filterState )
            // A null inventory counts as 0, so products without inventory data are dropped.
            filterlst = arrayLst.filter {(it.inventory?.toInt() ?: 0) > 0 }
        return filterlst
    }

    fun filterByDiscount(arrayLst: List<ProductDetail>, filterState: Boolean): List<ProductDetail> {
        var filterlst = arrayLst
        if (filterState)
            // A product is kept when its sale price exceeds its promotion price: sale 1000 and
            // promotion 800 give 200, so the product is kept; a null promotion price counts as 0,
            // so any positive sale price is kept.
            filterlst = arrayLst.filter { val salePrice = it.sale_price?.toInt() ?: 0
                val proprice = it.promotion_price?.toInt() ?: 0
                val discount = salePrice - proprice
                discount > 0
            }
        return filterlst
    }

    fun filterByBrands(productList: List<ProductDetail>, brands: ArrayList<String>):List<ProductDetail> {
        val list = arrayListOf<ProductDetail>()
        brands.forEach { brand->
            list.addAll(productList.filter { it.brand_title == brand })
        }
        // The result is grouped in the order of brands: for brands [B, A], all B products come
        // first, then all A products; an empty brands list returns the input unchanged.
        return if(brands.size!=0) list else productList
    }
}
