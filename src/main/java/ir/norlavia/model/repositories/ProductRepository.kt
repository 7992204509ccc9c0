/*
 * Provides one access point for product, category, search, cart, favorite, checkout and payment
 * data. Cart and favorite rows come from a local database through shoppingDao and favoriteDao,
 * either as suspend calls or as the DAO's LiveData. Remote methods create a new MutableLiveData on
 * each call, enqueue a request with its own callback, and return at once; the callback fills the
 * value later. If the API service or the call is null, or an authenticated request finds no stored
 * user, null is set synchronously instead. The companion object holds the single instance and the
 * Application it reads from.
 */
package ir.norlavia.model.repositories

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.norlavia.BuildConfig
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.AyandehGatewayResult
import ir.norlavia.model.entities.AyandehPaymentResult
import ir.norlavia.model.entities.Category
import ir.norlavia.model.entities.FavoriteItem
import ir.norlavia.model.entities.Gateway
import ir.norlavia.model.entities.Product
import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.model.entities.SearchSuggestion
import ir.norlavia.model.entities.ShoppingCart
import ir.norlavia.model.entities.ShoppingCartOnline
import ir.norlavia.model.entities.SubmitCartResponse
import ir.norlavia.model.entities.Wrapper
import ir.norlavia.model.entities.bahar.BaharBalanceDto
import ir.norlavia.model.entities.bahar.BaharWrapper
import ir.norlavia.model.entities.shipping.FreeShippingDto
import ir.norlavia.model.localadata.AppDataBase
import ir.norlavia.model.remote.RetrofitClient

/**
 * The constructor is private, so the only way to get an instance is getInstance. That method
 * assigns app before constructing, and this order matters: init reads the lateinit app and would
 * throw if it were still unset.
 */
class ProductRepository private constructor() {
    /**
     * Obtained once per instance from the Application set at construction. Every cart and favorite
     * method goes through it.
     */
    private val db: AppDataBase

    init {
        db = AppDataBase.getDatabase(app)
    }

    /**
     * Passes isFmcg to the DAO query unchanged and returns its LiveData as is, so observers follow
     * cart changes. getCartItems is the one-shot suspend form of the same read.
     */
    fun getCartLive(isFmcg: Int): LiveData<List<ShoppingCart>> {
        return db.shoppingDao().getAllLive(isFmcg)
    }

    suspend fun getCartItems(isFmcg: Int): List<ShoppingCart> {
        return db.shoppingDao().getAllCartItems(isFmcg)
    }

    /**
     * On the success path the caller sees no value until GetProductDetailCallback sets one.
     * Observers must tell "not yet" apart from the null set on failure.
     */
    fun getProductDetail(productId: String, warehouseId: String): MutableLiveData<Product?> {
        val productDetail: MutableLiveData<Product?> = MutableLiveData<Product?>()
        // A null service and a null call both reach the run block. Only a non-null call is
        // enqueued.
        RetrofitClient.getAPIService()?.getProductDetail(
            BuildConfig.VERSION_CODE,
            productId, warehouseId
        )?.let { it ->
            it.enqueue(GetProductDetailCallback(productDetail))
        } ?: run {
            // This synchronous null uses setValue, which LiveData permits only on the main thread.
            // That applies to every method here that can take such a path.
            productDetail.value = null
        }

        return productDetail
    }

    /**
     * Follows the same flow as getProductDetail but sends no warehouse id and uses its own
     * callback. On success the value stays unset until that callback runs.
     */
    fun getProductDetailNotFmcg(productId: String): MutableLiveData<Product?> {
        val productDetail: MutableLiveData<Product?> = MutableLiveData<Product?>()
        RetrofitClient.getAPIService()?.getProductDetailNotFmcg(
            BuildConfig.VERSION_CODE,
            productId
        )?.let { it ->
            it.enqueue(GetProductDetailNotFmcgCallback(productDetail))
        } ?: run {
            productDetail.value = null
        }

        return productDetail
    }


    /**
     * Sends no version code and no other argument. Null is set right away when no call can be
     * built.
     */
    fun getMainCategoryList(): MutableLiveData<List<Category>?> {
        val categories: MutableLiveData<List<Category>?> = MutableLiveData<List<Category>?>()
        RetrofitClient.getAPIService()?.getMainCategoryList()?.let { it ->
            it.enqueue(GetMainCategoryListCallback(categories))
        } ?: run {
            categories.value = null
        }

        return categories
    }

    /**
     * Sends only the version code. Each call makes a new LiveData, so repeated calls start
     * separate requests rather than sharing one result.
     */
    fun getMenu(): MutableLiveData<List<Category>?> {
        val menu = MutableLiveData<List<Category>?>()

        RetrofitClient.getAPIService()?.getMenu(BuildConfig.VERSION_CODE)?.let { it ->
            it.enqueue(GetMenuCallback(menu))
        } ?: run {
            menu.value = null
        }

        return menu
    }

    /**
     * Reconciles the stored row for product_id with newCount. If the row exists and newCount is 0,
     * the row is deleted. If the row exists and newCount is anything else, including a negative
     * number, its quantity is updated. If the row is absent and newCount > 0, the given object is
     * inserted. If the row is absent and newCount ≤ 0, nothing happens. Example: absent row,
     * newCount 3 → a row with count 3 is inserted.
     */
    suspend fun updateItemCount(shoppingCart: ShoppingCart, newCount: Int) {
        val item: ShoppingCart? = db.shoppingDao().getItem(shoppingCart.product_id)
        item?.let {
            if (newCount == 0) {
                // Deletes the stored row found by product_id, not the object the caller passed.
                db.shoppingDao().deleteItem(item)
            } else {
                db.shoppingDao().updateItemQuantity(shoppingCart.product_id, newCount)
            }
        } ?: run {
            if (newCount > 0) {
                // Mutates the caller's object so the inserted row carries newCount rather than the
                // count it held before.
                shoppingCart.count = newCount;
                db.shoppingDao().insert(shoppingCart)
            }
        }
    }

    /**
     * Reads only product_id from shoppingCart; the other fields of the object are ignored.
     */
    suspend fun updateItemMaxCount(shoppingCart: ShoppingCart, maxCount: Int) {
        db.shoppingDao().updateItemMaxQuantity(shoppingCart.product_id, maxCount)
    }

    suspend fun updateItemPrice(
        shoppingCart: ShoppingCart,
        promotionPrice: String,
        salePrice: String
    ) {
        // Both prices are forwarded as the strings given, with no parsing or checks.
        db.shoppingDao().updateItemPrice(shoppingCart.product_id, promotionPrice, salePrice);
    }

    /**
     * The observable form of getItem, for watching a single product's cart row by id.
     */
    fun getItemLive(id: String): LiveData<ShoppingCart> {
        return db.shoppingDao().getItemLive(id)
    }

    suspend fun getItem(id: String): ShoppingCart? {
        return db.shoppingDao().getItem(id)
    }

    /**
     * categoryId and isFmcg may be null and are passed through. The warehouse code is read through
     * the Application's base context at call time and sent as its string form.
     */
    fun getSearchList(
        categoryId: String?, search: String, isFmcg: Int?
    ): LiveData<List<ProductDetail>?> {
        val searchList = MutableLiveData<List<ProductDetail>?>()

        val apiService = RetrofitClient.getAPIService()
        if (apiService != null) {
            apiService.getSearchList(
                BuildConfig.VERSION_CODE,
                categoryId,
                search,
                Consts.getSelectedWarehouseCode(app.baseContext).toString(),
                isFmcg
            )?.enqueue(GetSearchListCallback(searchList)) ?: run {
                // Reached when the service exists but yields no call object. The outer else covers
                // a missing service, so observers see both failures as the same null.
                searchList.value = null
            }
        } else {
            searchList.value = null
        }

        return searchList
    }

    /**
     * Has the same structure as getSearchList but takes no category. A new search returns a new
     * LiveData, which the caller must observe in place of the old one.
     */
    fun getSearchSuggestionList(
        search: String, isFmcg: Int?
    ): LiveData<List<SearchSuggestion>?> {
        val suggestionList = MutableLiveData<List<SearchSuggestion>?>()

        val apiService = RetrofitClient.getAPIService()
        if (apiService != null) {
            apiService.getSearchSuggestionList(
                BuildConfig.VERSION_CODE,
                search,
                Consts.getSelectedWarehouseCode(app.baseContext).toString(),
                isFmcg
            )?.enqueue(SearchSuggestionListCallback(suggestionList)) ?: run {
                suggestionList.value = null
            }
        } else {
            suggestionList.value = null
        }

        return suggestionList
    }

    /**
     * The declared value type is a non-null Wrapper, yet the failure paths set null, so observers
     * still have to handle null.
     */
    fun getCategoryProducts(
        warehouseId: String,
        categoryId: String,
        isActive: Boolean,
        isFmcg: Int
    ): MutableLiveData<Wrapper<List<ProductDetail>>> {
        val products = MutableLiveData<Wrapper<List<ProductDetail>>>()

        val apiService = RetrofitClient.getAPIService()
        if (apiService != null) {
            apiService.getCategoryProducts(
                BuildConfig.VERSION_CODE, warehouseId, categoryId, isActive, isFmcg
            )?.enqueue(GetCategoryProductsCallback(products)) ?: run {
                products.value = null
            }
        } else {
            products.value = null
        }

        return products
    }


    /**
     * Sends neither warehouse id nor isFmcg, and uses a separate callback type from
     * getCategoryProducts.
     */
    fun getCategoryProductsNotFMCG(
        categoryId: String,
        isActive: Boolean
    ): MutableLiveData<Wrapper<List<ProductDetail>>> {
        val products = MutableLiveData<Wrapper<List<ProductDetail>>>()

        val apiService = RetrofitClient.getAPIService()
        if (apiService != null) {
            apiService.getCategoryProductsNotFMCG(
                BuildConfig.VERSION_CODE, categoryId, isActive
            )?.enqueue(GetCategoryProductsNotFmcgCallback(products)) ?: run {
                products.value = null
            }
        } else {
            products.value = null
        }

        return products
    }


    /**
     * Unlike the search methods, the caller supplies the warehouse id here; the selected warehouse
     * code is not read.
     */
    fun getTagProducts(
        warehouseId: String, tagId: String, isFmcg: Int?
    ): MutableLiveData<List<ProductDetail>> {
        val list = MutableLiveData<List<ProductDetail>>()

        val apiService = RetrofitClient.getAPIService()
        if (apiService != null) {
            apiService.getTagProducts(
                BuildConfig.VERSION_CODE, warehouseId, tagId, isFmcg
            )?.enqueue(TagProductsCallback(list)) ?: run {
                list.value = null
            }
        } else {
            list.value = null
        }

        return list
    }

    /**
     * Requires stored user info. A missing user, service or call each set null. A null token or
     * mobile does not stop the request; it is sent as an empty string.
     */
    fun submitCartSharestan(
        addressId: String,
        address: String,
        code: Int,
        receiverName: String,
        cityName: String,
        cart: String
    ): LiveData<SubmitCartResponse> {
        val submit = MutableLiveData<SubmitCartResponse>()

        val userInfo = UserPreferences.getInstance(app).loadUserInfo()
        userInfo?.let {
            val apiService = RetrofitClient.getAPIService()
            if (apiService != null) {
                apiService.requestSubmitCartSharestan(
                    BuildConfig.VERSION_CODE,
                    it.token ?: "",
                    it.mobile ?: "",
                    addressId,
                    address,
                    code,
                    receiverName,
                    cityName,
                    cart
                )?.enqueue(SubmitCartSharestanCallback(submit)) ?: run {
                    submit.value = null
                }
            } else {
                submit.value = null
            }
        } ?: run {
            submit.value = null
        }

        return submit
    }

    /**
     * orderPayType selects the endpoint. "normal" calls requestSubmitCart and "wallet" calls
     * requestSubmitOrderByWallet; both take identical arguments but use different callbacks
     * writing the same LiveData<String>. Any other value makes no request and leaves the value
     * unset, so observers never fire.
     */
    fun submitCart(
        orderPayType: String,
        paymentType: String,
        addressId: String,
        address: String,
        warehouseId: Int,
        receiverName: String,
        cityName: String,
        cart: String,
        discountCode: String?,
        description: String?,
        timeId: String?,
        isJet: Boolean,
        useCredit: Boolean,
        isFmcg: Int
    ): LiveData<String> {
        val submit = MutableLiveData<String>()
        if (orderPayType == "normal") {
            val userInfo = UserPreferences.getInstance(app).loadUserInfo()
            userInfo?.let {
                val apiService = RetrofitClient.getAPIService()
                if (apiService != null) {
                    apiService.requestSubmitCart(
                        BuildConfig.VERSION_CODE,
                        it.token ?: "",
                        it.mobile ?: "",
                        paymentType,
                        addressId,
                        address,
                        warehouseId,
                        receiverName,
                        cityName,
                        cart,
                        discountCode,
                        description,
                        timeId,
                        isJet,
                        useCredit,
                        isFmcg
                    )?.enqueue(SubmitCartCallback(submit)) ?: run {
                        submit.value = null
                    }
                } else {
                    submit.value = null
                }
            } ?: run {
                submit.value = null
            }
        }
        // This is a separate if, not an else. Because the two strings differ, at most one branch
        // runs per call.
        if (orderPayType == "wallet") {
            val userInfo = UserPreferences.getInstance(app).loadUserInfo()
            userInfo?.let {
                val apiService = RetrofitClient.getAPIService()
                if (apiService != null) {
                    apiService.requestSubmitOrderByWallet(
                        BuildConfig.VERSION_CODE,
                        it.token ?: "",
                        it.mobile ?: "",
                        paymentType,
                        addressId,
                        address,
                        warehouseId,
                        receiverName,
                        cityName,
                        cart,
                        discountCode,
                        description,
                        timeId,
                        isJet,
                        useCredit,
                        isFmcg
                    )?.enqueue(SubmitCartMessageCallback(submit)) ?: run {
                        submit.value = null
                    }
                } else {
                    submit.value = null
                }
            } ?: run {
                submit.value = null
            }
        }

        return submit
    }

    /**
     * Takes the same order data as submitCart minus orderPayType. It always uses one endpoint and
     * delivers an AyandehGatewayResult instead of a String.
     */
    fun submitCartAyandeh(
        paymentType: String,
        addressId: String,
        address: String,
        warehouseId: Int,
        receiverName: String,
        cityName: String,
        cart: String,
        discountCode: String?,
        description: String?,
        timeId: String?,
        isJet: Boolean,
        useCredit: Boolean,
        isFmcg: Int
    ): LiveData<AyandehGatewayResult> {
        val submit = MutableLiveData<AyandehGatewayResult>()

        val userInfo = UserPreferences.getInstance(app).loadUserInfo()
        userInfo?.let {
            val apiService = RetrofitClient.getAPIService()
            if (apiService != null) {
                apiService.requestSubmitCartAyandeh(
                    BuildConfig.VERSION_CODE,
                    it.token ?: "",
                    it.mobile ?: "",
                    paymentType,
                    addressId,
                    address,
                    warehouseId,
                    receiverName,
                    cityName,
                    cart,
                    discountCode,
                    description,
                    timeId,
                    isJet,
                    useCredit,
                    isFmcg
                )?.enqueue(AyandehSubmitCartCallback(submit)) ?: run {
                    submit.value = null
                }
            } else {
                submit.value = null
            }
        } ?: run {
            submit.value = null
        }

        return submit
    }

    /**
     * Unlike most requests here, this one sends no user credentials and no version code.
     */
    fun checkBasketItems(
        warehouseId: Int, isFmcg: Int, cart: String
    ): MutableLiveData<List<ShoppingCartOnline>> {
        val shoppingCart = MutableLiveData<List<ShoppingCartOnline>>()

        val apiService = RetrofitClient.getAPIService()
        apiService?.checkBasketItems(warehouseId, isFmcg, cart)?.let { call ->
            call.enqueue(CheckBasketItemsCallback(shoppingCart))
        } ?: run {
            shoppingCart.value = null
        }

        return shoppingCart
    }

    /**
     * isJet and isFmcg are sent in string form (true becomes "true", 1 becomes "1"), while
     * warehouseId stays an Int. A missing user, service or call each set null.
     */
    fun getShippingPrice(
        isJet: Boolean, isFmcg: Int, warehouseId: Int, cityName: String, cart: String, payable: String
    ): LiveData<String?> {
        val shippingPrice = MutableLiveData<String?>()

        val userInfo = UserPreferences.getInstance(app).loadUserInfo()
        userInfo?.let {
            val apiService = RetrofitClient.getAPIService()
            apiService?.requestShippingPrice(
                BuildConfig.VERSION_CODE, it.token ?: "", it.mobile ?: "", isJet.toString(),
                isFmcg.toString(), warehouseId, cityName, cart, payable
            )?.let { call ->
                call.enqueue(ShippingPriceCallback(shippingPrice))
            } ?: run {
                shippingPrice.value = null
            }
        } ?: run {
            shippingPrice.value = null
        }

        return shippingPrice
    }

    /**
     * Deletes by the serial string alone; no lookup happens first, unlike updateItemCount.
     */
    suspend fun deleteItem(serial: String) {
        db.shoppingDao().deleteItem(serial)
    }

    suspend fun clearCart() {
        db.shoppingDao().deleteAll()
    }

    suspend fun clearGifts() {
        db.shoppingDao().deleteGifts()
    }

    /**
     * Sends no user credentials. The warehouse code is read at call time, so it reflects whatever
     * is selected at that moment.
     */
    fun getRecommendationList(): LiveData<List<ProductDetail>?> {
        val recommendation = MutableLiveData<List<ProductDetail>?>()

        val apiService = RetrofitClient.getAPIService()
        apiService?.getRecommendationList(
            BuildConfig.VERSION_CODE, Consts.getSelectedWarehouseCode(app.baseContext).toString()
        )?.let {
            it.enqueue(GetRecommendationListCallback(recommendation))
        } ?: run {
            recommendation.value = null
        }

        return recommendation
    }

    /**
     * Sets null when there is no user or service. The server's answer arrives later through
     * GetCodeDiscountCallback.
     */
    fun getCodeDiscount(code: String, price: String, isJet: Boolean): MutableLiveData<Int?> {
        val result = MutableLiveData<Int?>()

        val userInfo = UserPreferences.getInstance(app).loadUserInfo()
        userInfo?.let {
            val apiService = RetrofitClient.getAPIService()
            // price goes as a string and isJet as a Boolean, whereas getShippingPrice stringifies
            // isJet.
            apiService?.requestCheckDiscountCode(
                BuildConfig.VERSION_CODE, it.token ?: "", it.mobile ?: "", code, price, isJet
            )?.let { call ->
                call.enqueue(GetCodeDiscountCallback(result))
            } ?: run {
                result.value = null
            }
        } ?: run {
            result.value = null
        }

        return result
    }

    /**
     * Both warehouseId and fmcg are strings here, while the submit methods take warehouseId as an
     * Int.
     */
    fun requestGateways(warehouseId: String, fmcg: String): MutableLiveData<List<Gateway>> {
        val gateway = MutableLiveData<List<Gateway>>()

        val apiService = RetrofitClient.getAPIService()
        apiService?.requestGateways(
            BuildConfig.VERSION_CODE, warehouseId, fmcg
        )?.let {
            it.enqueue(GatewaysCallback(gateway))
        } ?: run {
            gateway.value = null
        }

        return gateway
    }

    /**
     * token comes from the caller, not from stored user info. No preferences are read, so this
     * works without a saved user.
     */
    fun checkPaymentStatus(
        warehouseId: String, token: String
    ): MutableLiveData<Wrapper<AyandehPaymentResult>?> {
        val paymentResultAyandeh = MutableLiveData<Wrapper<AyandehPaymentResult>?>()

        val apiService = RetrofitClient.getAPIService()
        apiService?.requestCheckAyandehPayment(BuildConfig.VERSION_CODE, warehouseId, token)
            ?.let {
                it.enqueue(CheckPaymentStatusCallback(paymentResultAyandeh))
            } ?: run {
            paymentResultAyandeh.value = null
        }

        return paymentResultAyandeh
    }

    /**
     * Returns the favorite DAO's LiveData for the isFmcg flag, mirroring getCartLive for the
     * favorite table.
     */
    fun getFavoriteItemsLive(isFmcg: Int): LiveData<List<FavoriteItem>> {
        return db.favoriteDao().getAllLive(isFmcg)
    }

    suspend fun getFavoriteItems(isFmcg: Int): List<FavoriteItem> {
        return db.favoriteDao().getAllFavoriteItems(isFmcg)
    }

    suspend fun getFavoriteItem(id: String): FavoriteItem? {
        return db.favoriteDao().getItem(id)
    }

    /**
     * Toggles a favorite. If a row with the same product_id exists, that stored row is deleted;
     * otherwise the given object is inserted. Two calls with the same item therefore return to the
     * starting state.
     */
    suspend fun updateFavoriteItem(favorite: FavoriteItem) {
        val item: FavoriteItem? = db.favoriteDao().getItem(favorite.product_id)
        item?.let {
            db.favoriteDao().deleteItem(item)
        } ?: run {
            db.favoriteDao().insert(favorite)
        }
    }

    suspend fun clearFavorites() {
        db.favoriteDao().deleteAll()
    }


    /**
     * Credentials come from the caller rather than preferences, and no version code is sent.
     */
    fun getBaharWalletBalance(
        userPhoneNumber: String, userToken: String
    ): MutableLiveData<BaharWrapper<BaharBalanceDto>?> {
        val result = MutableLiveData<BaharWrapper<BaharBalanceDto>?>()

        val apiService = RetrofitClient.getAPIService()
        apiService?.getBaharWalletBalance(userPhoneNumber, userToken)?.let {
            it.enqueue(GetBaharWalletBalanceCallback(result))
        } ?: run {
            result.value = null
        }

        return result
    }

    /**
     * smsType picks the action. 0 submits the whole order through submitOrderBaharWallet. 1 sends
     * a verification SMS for amount and orderId. Any other value makes no request and leaves the
     * result unset. orderId is used only for type 1.
     */
    fun sendBaharSms(
        orderId: String,
        smsType: Int,
        paymentType: String,
        addressId: String,
        address: String,
        warehouseId: Int,
        receiverName: String,
        cityName: String,
        cart: String,
        discountCode: String?,
        description: String?,
        timeId: String?,
        isJet: Boolean,
        useCredit: Boolean,
        isFmcg: Int,
        amount: Int
    ): LiveData<String> {
        val send = MutableLiveData<String>()
        if (smsType == 0) {
            val userInfo = UserPreferences.getInstance(app).loadUserInfo()
            userInfo?.let {
                val apiService = RetrofitClient.getAPIService()
                if (apiService != null) {
                    apiService.submitOrderBaharWallet(
                        BuildConfig.VERSION_CODE,
                        it.token ?: "",
                        it.mobile ?: "",
                        paymentType,
                        addressId,
                        address,
                        warehouseId,
                        receiverName,
                        cityName,
                        cart,
                        discountCode,
                        description,
                        timeId,
                        isJet,
                        useCredit,
                        isFmcg,
                        amount,

                        )?.enqueue(BaharSmsCallback(send)) ?: run {
                        send.value = null
                    }
                } else {
                    send.value = null
                }
            } ?: run {
                send.value = null
            }
        }
        if (smsType == 1) {
            val userInfo = UserPreferences.getInstance(app).loadUserInfo()
            userInfo?.let {
                val apiService = RetrofitClient.getAPIService()
                if (apiService != null) {
                    // This call puts mobile before token, the reverse of the submit calls, and
                    // sends no version code. orderId.toInt throws NumberFormatException for
                    // non-numeric input before any request is made.
                    apiService.sendBaharWalletVerifySms(
                        it.mobile ?: "",
                        it.token ?: "",
                        amount,
                        orderId.toInt()
                    )?.enqueue(BaharSendSmsCallback(send)) ?: run {
                        send.value = null
                    }
                } else {
                    send.value = null
                }
            } ?: run {
                send.value = null
            }
        }

        return send
    }

    /**
     * Overloads the earlier getShippingPrice by parameter list. It uses caller-supplied
     * credentials instead of stored user info, sends no version code, and delivers a
     * FreeShippingDto through FreeShippingCallback.
     */
    fun getShippingPrice(
        userPhoneNumber: String, userToken: String
    ): MutableLiveData<FreeShippingDto> {
        val result = MutableLiveData<FreeShippingDto>()

        val apiService = RetrofitClient.getAPIService()
        apiService?.freeShipping(userPhoneNumber, userToken)?.let {
            it.enqueue(FreeShippingCallback(result))
        } ?: run {
            result.value = null
        }

        return result
    }

    /**
     * Converts orderId with toInt before building the request, so a non-numeric id throws rather
     * than setting null. code is forwarded unchanged.
     */
    fun sendBaharPay(
        orderId: String, code: String, amount: Int
    ): LiveData<String> {
        val send = MutableLiveData<String>()
        val userInfo =
            UserPreferences.getInstance(app).loadUserInfo()
        userInfo?.let {
            val apiService = RetrofitClient.getAPIService()
            if (apiService != null) {
                apiService.baharPayment(
                    it.token ?: "",
                    it.mobile ?: "",
                    amount,
                    orderId.toInt(),
                    code
                )?.enqueue(BaharPayCallback(send)) ?: run {
                    send.value = null
                }
            } else {
                send.value = null
            }
        } ?: run {
            send.value = null
        }

        return send
    }

    companion object {
        /**
         * Once created, it is kept by the companion object and returned on every later call.
         */
        private var repo: ProductRepository? = null
        /**
         * Overwritten on every getInstance call. Later calls can therefore change the Application
         * the existing instance uses for preferences and warehouse lookups, while db keeps the one
         * it was built with.
         */
        lateinit var app: Application

        fun getInstance(application: Application): ProductRepository {
            app = application
            // Only the first call constructs. Later calls return the same instance whatever
            // application they pass.
            if (repo == null) repo = ProductRepository()
            return repo!!
        }
    }
}
