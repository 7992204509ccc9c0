/*
 * Defines string key constants in a companion object, so they are read as BundleKeys.NAME without
 * creating an instance.
 */
package ir.norlavia.model.entities

class BundleKeys {
    companion object {
        val PRODUCT = "product"
        val PRODUCT_ID = "productId"
        /**
         * Mixed case here, unlike its neighbours; a reader must use this exact spelling to find
         * the value.
         */
        val WAREHOUSE_ID = "wareHouseId"
        val CATEGORY_ID = "categoryid"
        val URL = "url"
        val IS_FMCG = "is_fmcg"
        val SALE_TYPE = "sale_type"
        val TAGID = "tagid"
        val CATEGORY_TYPE = "categorytype"
        val SEARCH = "search"
        val PRODUCT_TYPE = "product_type"
        val ORDER_ID = "order_id"
        val ORDER = "order"
        val TOKEN = "token"
        val MOBILE_NO = "mobile_no"
        val FROM_FAVORITE = "from_favorite"

    }
}
