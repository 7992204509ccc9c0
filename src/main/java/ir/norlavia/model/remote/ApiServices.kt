/*
 * Declares the HTTP calls the app makes, as a Retrofit interface whose implementation Retrofit
 * generates, with every path resolved against the base URL of the Retrofit instance that creates
 * it. Each method only builds a Call, and nothing goes over the network until the caller executes
 * or enqueues it, which a Call allows once. Most replies are parsed into Wrapper, BaharWrapper or
 * BaharWrapperObj envelopes around an entity, while others, such as the map lookups, the address
 * edits and free, return their own types. Form-encoded methods put their @Field values in the
 * request body, and the rest carry their arguments in the URL or, for the autocomplete call, in a
 * prebuilt body; most of them send the app version as a version query.
 */
package ir.norlavia.model.remote

import ir.norlavia.model.entities.Address
import ir.norlavia.model.entities.AuthenticationWrapper
import ir.norlavia.model.entities.AyandehGatewayResult
import ir.norlavia.model.entities.AyandehPaymentResult
import ir.norlavia.model.entities.Category
import ir.norlavia.model.entities.CategoryTypes
import ir.norlavia.model.entities.DeliveryTime
import ir.norlavia.model.entities.Gateway
import ir.norlavia.model.entities.JetTime
import ir.norlavia.model.entities.MapAddress
import ir.norlavia.model.entities.OrderBrief
import ir.norlavia.model.entities.PaymentPageUrl
import ir.norlavia.model.entities.PolygonWrapper
import ir.norlavia.model.entities.Product
import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.model.entities.Province
import ir.norlavia.model.entities.RegisterPhoneNumberResponse
import ir.norlavia.model.entities.RowItem
import ir.norlavia.model.entities.SaleType
import ir.norlavia.model.entities.SearchSuggestion
import ir.norlavia.model.entities.ShoppingCartOnline
import ir.norlavia.model.entities.SubmitCartResponse
import ir.norlavia.model.entities.SuggestNeighbourhoodWrapper
import ir.norlavia.model.entities.User
import ir.norlavia.model.entities.VerifyPhoneNumberResponse
import ir.norlavia.model.entities.WalletTransaction
import ir.norlavia.model.entities.Warehouse
import ir.norlavia.model.entities.Wrapper
import ir.norlavia.model.entities.bahar.BaharBalanceDto
import ir.norlavia.model.entities.bahar.BaharOrderResponseDto
import ir.norlavia.model.entities.bahar.BaharPay
import ir.norlavia.model.entities.bahar.BaharSendSmsDto
import ir.norlavia.model.entities.bahar.BaharWrapper
import ir.norlavia.model.entities.bahar.BaharWrapperObj
import ir.norlavia.model.entities.shipping.FreeShippingDto
import ir.norlavia.modules.orderList.orderdetail.pjo.OrderDetailWrapper

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface ApiServices {

    /**
     * Posts the mobile number to sendsms. The reply shares the AuthenticationWrapper envelope with
     * register, verifyMobile, updateUserInfo and forgetPassword, so a change to that entity
     * affects all five calls.
     */
    @FormUrlEncoded
    @POST("sendsms")
    fun authenticate(@Query("version") versionCode: Int,
                     @Field("mobile") phoneNumber: String): Call<Wrapper<AuthenticationWrapper>>

    /**
     * Field keys here are firstname, lastname and nationalcode without underscores, unlike
     * updateUserInfo. The server receives exactly these keys, so renaming one side changes the
     * request. A null nationalCode drops that key, while every other argument is non-null and
     * always sent.
     */
    @FormUrlEncoded
    @POST("register")
    fun register(@Query("version") versionCode: Int,
                 @Field("token") token: String,
                 @Field("mobile") phoneNumber: String,
                 @Field("firstname") firstName: String,
                 @Field("lastname") lastName: String,
                 @Field("nationalcode") nationalCode: String?,
                 @Field("email") email: String,
                 @Field("password") password: String): Call<Wrapper<AuthenticationWrapper>>

    /**
     * Sends the mobile number together with the code the user typed. The same pair of keys, mobile
     * and code, is used by verifyPhoneNumber on the separate verifymobilenumber2 path, which
     * parses a different reply type.
     */
    @FormUrlEncoded
    @POST("verifymobilenumber")
    fun verifyMobile(@Query("version") versionCode: Int,
                     @Field("mobile") phoneNumber: String,
                     @Field("code") code: String
    ): Call<Wrapper<AuthenticationWrapper>>

    /**
     * Uses the underscored keys first_name, last_name and national_code, so these field names are
     * not interchangeable with the ones register posts.
     */
    @FormUrlEncoded
    @POST("updateuserinfo")
    fun updateUserInfo(@Query("version") versionCode: Int,
                       @Field("token") token: String,
                       @Field("mobile") phoneNumber: String,
                       @Field("first_name") firstName: String,
                       @Field("last_name") lastName: String,
                       @Field("national_code") nationalCode: String?,
                       @Field("email") email: String
    ): Call<Wrapper<AuthenticationWrapper>>

    /**
     * The reply is parsed as Wrapper<User>, as in login and getUserInfo, rather than the
     * AuthenticationWrapper most other account calls return. oldpass and newpass travel as plain
     * form fields next to the token.
     */
    @FormUrlEncoded
    @POST("changePassword")
    fun changePassword(@Query("version") versionCode: Int,
                       @Field("token") token: String,
                       @Field("mobile") phoneNumber: String,
                       @Field("oldpass") oldPassword: String,
                       @Field("newpass") newPassword: String
    ): Call<Wrapper<User>>

    @FormUrlEncoded
    @POST("forgetPassword")
    fun forgetPassword(@Query("version") versionCode: Int,
                 @Field("mobile") phoneNumber: String
    ): Call<Wrapper<AuthenticationWrapper>>

    @FormUrlEncoded
    @POST("login")
    fun login(@Query("version") versionCode: Int,
              @Field("mobile") phoneNumber: String,
              @Field("password") password: String
    ): Call<Wrapper<User>>

    /**
     * Identifies the user by the token and mobile pair, as do the order, address and wallet calls
     * that take both.
     */
    @FormUrlEncoded
    @POST("getUserInfo")
    fun getUserInfo(@Query("version") versionCode: Int,
                    @Field("mobile") phoneNumber: String,
                    @Field("token") token: String
    ): Call<Wrapper<User>>

    /**
     * cityList and allcity take the same version and is_fmcg queries but are parsed into different
     * shapes, a flat Warehouse list versus a Province list. is_fmcg is declared Int, so a Boolean
     * flag has to be turned into a number before the call.
     */
    @GET("cityList")
    fun getWarehouseList(@Query("version") versionCode: Int,
                         @Query("is_fmcg") isFmcg: Int): Call<Wrapper<List<Warehouse>>>

    @GET("allcity")
    fun getAllCities(@Query("version") versionCode: Int,
                         @Query("is_fmcg") isFmcg: Int): Call<Wrapper<List<Province>>>

    /**
     * The query named fmcg carries selectedSaleTypeId, not a flag. A null token drops the token
     * query, so this request can be built without one.
     */
    @GET("home")
    fun getHomeData(@Query("version") versionCode: Int,
                    @Query("fmcg") selectedSaleTypeId: Int,
                    @Query("warehouse_id") selectedWarehouseCode: String,
                    @Query("token") token: String?): Call<Wrapper<List<RowItem>>>

    @GET("menu")
    fun getMenu(@Query("version") versionCode: Int): Call<Wrapper<CategoryTypes>>

    /**
     * Takes no arguments, so the URL is the bare maincategory2 path with no version query.
     */
    @GET("maincategory2")
    fun getMainCategoryList(): Call<Wrapper<List<Category>>>

    /**
     * A GET with every filter in the query string. categoryId, searchText and isFmcg are nullable
     * and each is left out when null, so passing only searchText gives a request with no
     * categoryid key, while warehouseid is always sent.
     */
    @GET("search")
    fun getSearchList(@Query("version") versionCode: Int,
                      @Query("categoryid") categoryId: String?,
                      @Query("search") searchText : String?,
                      @Query("warehouseid") warehouseId: String,
                      @Query("is_fmcg") isFmcg: Int?): Call<Wrapper<List<ProductDetail>>>

    /**
     * Declared POST without form encoding, so every argument still rides in the URL as a query,
     * and the same null omission applies to search and is_fmcg.
     */
    @POST("searchsuggestion")
    fun getSearchSuggestionList(@Query("version") versionCode: Int,
                      @Query("search") searchText : String?,
                      @Query("warehouseid") warehouseId: String,
                      @Query("is_fmcg") isFmcg: Int?): Call<Wrapper<List<SearchSuggestion>>>

    /**
     * Needs both the product id and warehouseid. productbyidnotfmcg below sends only the id, so
     * the caller picks the path that fits the sale type.
     */
    @FormUrlEncoded
    @POST("productbyid")
    fun getProductDetail(@Query("version") versionCode: Int,
                         @Field("id") productId: String,
                         @Field("warehouseid") warehouseid: String): Call<Wrapper<Product>>

    @FormUrlEncoded
    @POST("productbyidnotfmcg")
    fun getProductDetailNotFmcg(@Query("version") versionCode: Int,@Field("id") productId: String): Call<Wrapper<Product>>

    /**
     * is_active is a Boolean field and so reaches the server as the text true or false. The
     * NotFMCG variant drops warehouseid and is_fmcg and keeps only categoryid and is_active.
     */
    @FormUrlEncoded
    @POST("productsbycategoryid")
    fun getCategoryProducts(@Query("version") versionCode: Int,
                            @Field("warehouseid") warehouseid: String,
                            @Field("categoryid") categoryid: String,
                            @Field("is_active") isActive: Boolean,
                            @Field("is_fmcg") isFmcg: Int): Call<Wrapper<List<ProductDetail>>>

    @FormUrlEncoded
    @POST("productsbycategoryidnotfmcg")
    fun getCategoryProductsNotFMCG(@Query("version") versionCode: Int,
                                   @Field("categoryid") categoryid: String,
                                   @Field("is_active") isActive: Boolean
    ): Call<Wrapper<List<ProductDetail>>>

    /**
     * tagId travels under the key tag, and a null isFmcg leaves that key out of the body.
     */
    @FormUrlEncoded
    @POST("productsbytagid")
    fun getTagProducts(@Query("version") versionCode: Int,
                       @Field("warehouseid") warehouseid: String,
                       @Field("tag") tagId: String,
                       @Field("is_fmcg") isFmcg: Int?  ): Call<Wrapper<List<ProductDetail>>>
    /**
     * Carries only the version query and a warehouseid field; nothing user-specific is sent with
     * this request.
     */
    @FormUrlEncoded
    @POST("recommendation")
    fun getRecommendationList(@Query("version") version : Int,
                              @Field("warehouseid") warehouseId : String): Call<Wrapper<List<ProductDetail>>>

    /**
     * Authenticates through the x-api-key header instead of a token. Each entry of the polygon map
     * becomes its own query parameter, so a map of two entries yields two parameters. The reply is
     * a bare PolygonWrapper, not a Wrapper.
     */
    @GET("geofence/boundaries/")
    fun getPolygon(
        @Header("x-api-key") apiKey: String,
        @QueryMap polygon: Map<String,String>
    ): Call<PolygonWrapper>

    /**
     * Expands latLng into query parameters, one per map entry. Unlike getPolygon and
     * getSuggestionNeighbourhood, it sends no x-api-key header.
     */
    @GET("reverse/fast-reverse/")
    fun getAddressByTarget(
        @QueryMap latLng: Map<String,String>
    ): Call<MapAddress>

    /**
     * The body is passed through as a ready-made RequestBody, so the caller serializes it. The
     * fixed Content-Type header declares it as JSON, so the bytes it holds must be JSON text.
     */
    @Headers("Content-Type: application/json")
    @POST("search/v2/autocomplete")
    fun getSuggestionNeighbourhood(
        @Header("x-api-key") apiKey: String,
        @Body body: RequestBody): Call<SuggestNeighbourhoodWrapper>

    @GET("getsaletype")
    fun getSaleType(@Query("version") versionCode: Int): Call<Wrapper<SaleType>>

    /**
     * Sends no version query. warehouseid is an Int and cart is a single String, so the whole cart
     * has to be serialized into one text value before this call.
     */
    @FormUrlEncoded
    @POST("checkbasket")
    fun checkBasketItems(@Field("warehouseid") code: Int,
                         @Field("fmcg") fmcg: Int,
                         @Field("cart") cart: String): Call<Wrapper<List<ShoppingCartOnline>>>

    /**
     * requestSubmitCart and requestSubmitCartAyandeh post the same fifteen form fields and version
     * query to the same submitorder path. They differ only in the type the reply is parsed into,
     * PaymentPageUrl here versus AyandehGatewayResult, so the method chosen decides only how the
     * reply is read.
     */
    @FormUrlEncoded
    @POST("submitorder")
    fun requestSubmitCart(@Query("version") versionCode: Int,
                          @Field("token") token: String,
                          @Field("mobile") phoneNumber: String,
                          @Field("payment_type") paymentType : String,
                          @Field("shipping_address_id")  addressId : String,
                          @Field("shipping_address") address: String,
                          @Field("warehouseid") code: Int,
                          @Field("contact") receiverName: String,
                          @Field("city") cityName: String,
                          @Field("cart") cart: String,
                          @Field("discount_code") discountCode: String?,
                          @Field("description") description: String?,
                          @Field("timeid") timeId: String?,
                          @Field("is_jet") isJet: Boolean,
                          @Field("use_credit") useCredit: Boolean,
                          @Field("fmcg") fmcg: Int): Call<Wrapper<PaymentPageUrl>>

    /**
     * Passing null for discountCode, description and timeId drops those three keys, leaving twelve
     * fields in the body. isJet and useCredit are Booleans and always present as true or false.
     */
    @FormUrlEncoded
    @POST("submitorder")
    fun requestSubmitCartAyandeh(@Query("version") versionCode: Int,
                          @Field("token") token: String,
                          @Field("mobile") phoneNumber: String,
                          @Field("payment_type") paymentType : String,
                          @Field("shipping_address_id")  addressId : String,
                          @Field("shipping_address") address: String,
                          @Field("warehouseid") code: Int,
                          @Field("contact") receiverName: String,
                          @Field("city") cityName: String,
                          @Field("cart") cart: String,
                          @Field("discount_code") discountCode: String?,
                          @Field("description") description: String?,
                          @Field("timeid") timeId: String?,
                          @Field("is_jet") isJet: Boolean,
                          @Field("use_credit") useCredit: Boolean,
                          @Field("fmcg") fmcg: Int): Call<Wrapper<AyandehGatewayResult>>


    /**
     * Sends the same fifteen fields as submitorder, but to submitordernew, and parses the reply as
     * PaymentPageUrl like requestSubmitCart.
     */
    @FormUrlEncoded
    @POST("submitordernew")
    fun requestSubmitOrderByWallet(@Query("version") versionCode: Int,
                                 @Field("token") token: String,
                                 @Field("mobile") phoneNumber: String,
                                 @Field("payment_type") paymentType : String,
                                 @Field("shipping_address_id")  addressId : String,
                                 @Field("shipping_address") address: String,
                                 @Field("warehouseid") code: Int,
                                 @Field("contact") receiverName: String,
                                 @Field("city") cityName: String,
                                 @Field("cart") cart: String,
                                 @Field("discount_code") discountCode: String?,
                                 @Field("description") description: String?,
                                 @Field("timeid") timeId: String?,
                                 @Field("is_jet") isJet: Boolean,
                                 @Field("use_credit") useCredit: Boolean,
                                 @Field("fmcg") fmcg: Int): Call<Wrapper<PaymentPageUrl>>

    /**
     * Adds a sixteenth field, amount, as an Int. The reply is parsed straight into
     * BaharOrderResponseDto with no Wrapper envelope, so the caller reads its fields directly.
     */
    @FormUrlEncoded
    @POST("submitorderbahar")
    fun submitOrderBaharWallet(@Query("version") versionCode: Int,
                          @Field("token") token: String,
                          @Field("mobile") phoneNumber: String,
                          @Field("payment_type") paymentType : String,
                          @Field("shipping_address_id")  addressId : String,
                          @Field("shipping_address") address: String,
                          @Field("warehouseid") code: Int,
                          @Field("contact") receiverName: String,
                          @Field("city") cityName: String,
                          @Field("cart") cart: String,
                          @Field("discount_code") discountCode: String?,
                          @Field("description") description: String?,
                          @Field("timeid") timeId: String?,
                          @Field("is_jet") isJet: Boolean,
                          @Field("use_credit") useCredit: Boolean,
                          @Field("fmcg") fmcg: Int,
                          @Field("amount") amount: Int): Call<BaharOrderResponseDto>

    /**
     * A reduced order with no payment_type, discount_code, description, timeid, is_jet, use_credit
     * or fmcg fields. Only eight fields are posted: token, mobile, both address fields,
     * warehouseid, contact, city and cart.
     */
    @FormUrlEncoded
    @POST("submitordersharestan")
    fun requestSubmitCartSharestan(@Query("version") versionCode: Int,
                                 @Field("token") token: String,
                                 @Field("mobile") phoneNumber: String,
                                 @Field("shipping_address_id")  addressId : String,
                                 @Field("shipping_address") address: String,
                                 @Field("warehouseid") code: Int,
                                 @Field("contact") receiverName: String,
                                 @Field("city") cityName: String,
                                 @Field("cart") cart: String): Call<Wrapper<SubmitCartResponse>>

    /**
     * is_jet and is_fmcg are Strings here, so the caller controls their exact text, whereas the
     * submit calls send is_jet from a Boolean as true or false. price is also a String, and the
     * shipping cost comes back as a Wrapper<String>.
     */
    @FormUrlEncoded
    @POST("shippingprice")
    fun requestShippingPrice(@Query("version") versionCode: Int,
                             @Field("token") token: String,
                             @Field("mobile") phoneNumber: String,
                             @Field("is_jet") isJetOrder: String,
                             @Field("is_fmcg") isFmCgOrder: String,
                             @Field("warehouseid") code: Int,
                             @Field("city") cityName: String,
                             @Field("cart") cart: String,
                             @Field("price") payable: String): Call<Wrapper<String>>

    /**
     * is_jet is a Boolean here while price is a String, so the amount must already be formatted as
     * text. The reply is an Int inside the Wrapper.
     */
    @FormUrlEncoded
    @POST("checkcode")
    fun requestCheckDiscountCode(@Query("version") versionCode: Int,
                                 @Field("token") token: String,
                                 @Field("mobile") phoneNumber: String,
                                 @Field("code") discountCode: String,
                                 @Field("price") price: String,
                                 @Field("is_jet") isJet: Boolean): Call<Wrapper<Int>>

    /**
     * Both warehouse_id and fmcg are Strings here, unlike the Int fmcg used by the order calls.
     * The key is the underscored warehouse_id rather than warehouseid.
     */
    @FormUrlEncoded
    @POST("getwarehousegateways")
    fun requestGateways(@Query("version") versionCode: Int,
                        @Field("warehouse_id") warehouseId: String,
                        @Field("fmcg") fmcg: String): Call<Wrapper<List<Gateway>>>

    /**
     * The version value goes into the form body as a field, not into the query string as in most
     * calls, together with warehouse_id and ayandehtoken.
     */
    @FormUrlEncoded
    @POST("ayandehpaycheck")
    fun requestCheckAyandehPayment(@Field("version") versionCode: Int,
                        @Field("warehouse_id") warehouseId: String,
                        @Field("ayandehtoken") ayandehToken: String): Call<Wrapper<AyandehPaymentResult>>

    /**
     * A POST without form encoding, so version, token and mobile all appear in the URL rather than
     * in a body.
     */
    @POST("orderlist")
    fun getOrderList(@Query("version") versionCode: Int,
                     @Query("token") token: String,
                     @Query("mobile") mobile: String
                     ): Call<Wrapper<List<OrderBrief>>>

    /**
     * Sends the same token and mobile pair as getOrderList, but as form fields, plus the orderid
     * of the order to expand.
     */
    @FormUrlEncoded
    @POST("orderdetaillist")
    fun getOrderDetail(@Query("version") versionCode: Int,
                       @Field("token") token: String,
                       @Field("mobile") mobile: String,
                       @Field("orderid") orderid: String): Call<Wrapper<OrderDetailWrapper>>


    /**
     * The reply is a list of lists, so a payload shaped like [[a, b], [c]] parses into two inner
     * lists holding two and one DeliveryTime. polygon is sent as a String here, while
     * getAddressesByPolygon sends it as an Int; fresh is an Int field.
     */
    @FormUrlEncoded
    @POST("deliverytime")
    fun getNormalDeliveryTimes(@Query("version") versionCode: Int,
                               @Field("warehouseid") warehouseId: String,
                               @Field("polygon") polygon: String,
                               @Field("fresh") fresh: Int): Call<Wrapper<List<List<DeliveryTime>>>>

    /**
     * Only warehouseid is needed, and the reply is one JetTime object rather than a list.
     */
    @FormUrlEncoded
    @POST("newjetdeliverytime")
    fun getJetDeliveryTimes(@Query("version") versionCode: Int,
                            @Field("warehouseid") warehouseId: String
    ): Call<Wrapper<JetTime>>

    /**
     * Returns the address list for the token and mobile pair. The polygon variant below posts the
     * same pair plus an Int polygon field to useraddresslistbypolygon.
     */
    @FormUrlEncoded
    @POST("useraddresslist")
    fun getAddress(@Query("version") versionCode: Int,
                   @Field("token") token: String,
                   @Field("mobile") phoneNumber: String): Call<Wrapper<List<Address>>>

    @FormUrlEncoded
    @POST("useraddresslistbypolygon")
    fun getAddressesByPolygon(@Query("version") versionCode: Int,
                   @Field("token") token: String,
                   @Field("mobile") phoneNumber: String,
                   @Field("polygon") polygonId: Int): Call<Wrapper<List<Address>>>

    /**
     * Takes only the polygon id, under the key id, and no version. storesinpolygon below sends the
     * same id as a GET query together with a version, and both replies are Warehouse lists.
     */
    @FormUrlEncoded
    @POST("schedulestoresinpolygon")
    fun getScheduledStoresInPolygon(@Field("id") polygonId: Int): Call<Wrapper<List<Warehouse>>>

    @GET("storesinpolygon")
    fun getStoresInPolygon(@Query("version") versionCode: Int, @Query("id") id: Int): Call<Wrapper<List<Warehouse>>>

    @FormUrlEncoded
    @POST("chargelist")
    fun getWalletTransactionList(@Query("version") versionCode: Int,
                     @Field("token") token: String,
                     @Field("mobile") mobile: String
    ): Call<Wrapper<List<WalletTransaction>>>

    /**
     * The top-up amount goes as a String, so its exact text is what the server receives. The reply
     * is the same PaymentPageUrl type that requestSubmitCart returns.
     */
    @FormUrlEncoded
    @POST("chargebalance")
    fun getPaymentPageUrl(@Query("version") versionCode: Int,
                     @Field("token") token: String,
                     @Field("mobile") mobile: String,
                     @Field("amount") amount: String): Call<Wrapper<PaymentPageUrl>>

    /**
     * The key mobile carries the username argument, while mobileaddress carries the mobile
     * argument given for this address. lat, lng, polygon, alley, house_number and floor are
     * nullable, and each null one is dropped, so an address without coordinates sends neither lat
     * nor lng. The raw ResponseBody comes back unparsed, and whoever reads it has to close it.
     */
    @FormUrlEncoded
    @POST("insertuseraddress")
    fun postNewAddress(@Query("version") versionCode: Int,
                       @Field("token") token: String,
                       @Field("mobile") username: String,
                       @Field("cityid") cityId: Int,
                       @Field("title") title: String,
                       @Field("address") address: String,
                       @Field("postalcode") postalCode: String,
                       @Field("mobileaddress") mobile: String,
                       @Field("receiver") receiver: String,
                       @Field("lat") lat: Double?,
                       @Field("lng") lng: Double?,
                       @Field("polygon") polygonId: Int?,
                       @Field("alley") alley: String?,
                       @Field("house_number") houseNumber: String?,
                       @Field("floor") floor: String?): Call<ResponseBody>

    /**
     * Sends the same fields as postNewAddress plus id to select the address. A null id is left out
     * of the body like any other null field.
     */
    @FormUrlEncoded
    @POST("updateuseraddress")
    fun updateAddress(@Query("version") versionCode: Int,
                       @Field("token") token: String,
                       @Field("mobile") username: String,
                       @Field("id") id: String?,
                       @Field("cityid") cityId: Int,
                       @Field("title") title: String,
                       @Field("address") address: String,
                       @Field("postalcode") postalCode: String,
                       @Field("mobileaddress") mobile: String,
                       @Field("receiver") receiver: String,
                       @Field("lat") lat: Double?,
                       @Field("lng") lng: Double?,
                       @Field("polygon") polygonId: Int?,
                       @Field("alley") alley: String?,
                       @Field("house_number") houseNumber: String?,
                       @Field("floor") floor: String?): Call<ResponseBody>

    /**
     * Identifies the address by id alone next to the token and mobile pair. Like the other two
     * address edits, it returns an unparsed ResponseBody.
     */
    @FormUrlEncoded
    @POST("deluseraddress")
    fun deleteAddress(@Query("version") versionCode: Int,
                       @Field("token") token: String,
                       @Field("mobile") username: String,
                       @Field("id") id: String?): Call<ResponseBody>

    /**
     * Uses a path ending in 2 and sends no version and no token, only mobile and code. The reply
     * is a VerifyPhoneNumberResponse rather than an AuthenticationWrapper.
     */
    @FormUrlEncoded
    @POST("verifymobilenumber2")
    fun verifyPhoneNumber(
        @Field("mobile") phoneNumber: String,
        @Field("code") code: String): Call<Wrapper<VerifyPhoneNumberResponse>>

    /**
     * Sends only the mobile number to sendsms2, with no version query.
     */
    @FormUrlEncoded
    @POST("sendsms2")
    fun registerPhoneNumber(
        @Field("mobile") phoneNumber: String): Call<Wrapper<RegisterPhoneNumberResponse>>

    /**
     * A POST whose arguments all ride in the URL as queries. The reply is a bare FreeShippingDto.
     */
    @POST("free")
    fun freeShipping(
        @Query("mobile") phoneNumber: String,
        @Query("token") token: String): Call<FreeShippingDto>

    /**
     * Repeats the mobile and code keys that verifyPhoneNumber sends, next to profile fields keyed
     * like register's (firstname, lastname, nationalcode). There is no password field, and the
     * reply is the same VerifyPhoneNumberResponse type.
     */
    @FormUrlEncoded
    @POST("register2")
    fun completeRegister(@Field("mobile") phoneNumber: String,
                         @Field("code") code: String,
                         @Field("firstname") firstName: String,
                         @Field("lastname") lastName: String,
                         @Field("nationalcode") nationalCode: String?,
                         @Field("email") email: String): Call<Wrapper<VerifyPhoneNumberResponse>>

    /**
     * The Bahar calls use BaharWrapper or BaharWrapperObj envelopes instead of Wrapper. They send
     * everything as query parameters on a POST, with no version.
     */
    @POST("baharwallet")
    fun getBaharWalletBalance(@Query("mobile") phoneNumber: String,
                              @Query("token") token: String): Call<BaharWrapper<BaharBalanceDto>>

    /**
     * amount and order_id are Ints, and baharPayment below takes the same pair along with a code.
     */
    @POST("baharsms")
    fun sendBaharWalletVerifySms(@Query("mobile") phoneNumber: String,
                                 @Query("token") token: String,
                                 @Query("amount") amount: Int,
                                 @Query("order_id") orderId: Int): Call<BaharWrapper<BaharSendSmsDto>>

    /**
     * The query code is sent as entered, leading zeros included.
     */
    @POST("baharpay")
    fun baharPayment(@Query("token") token: String,
                            @Query("mobile") phoneNumber: String,
                            @Query("amount") amount: Int,
                            @Query("order_id") orderId: Int,
                            @Query("code") code: String): Call<BaharWrapperObj<BaharPay>>
}
