/*
 * Gives cart screens one object through which to read and change the shopping cart, price
 * shipping, check discount codes, submit orders and drive gateway and wallet payments. Each member
 * forwards its work to the single ProductRepository obtained at construction, so no cart state is
 * kept here. Reads come back as LiveData for the UI to observe or as suspend results.
 * Cart-changing calls are launched on the IO dispatcher inside viewModelScope and are cancelled
 * once the ViewModel is cleared. The order of steps, such as submitting before paying, is left to
 * callers.
 */
package ir.norlavia.viewModel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import ir.norlavia.model.entities.AyandehGatewayResult
import ir.norlavia.model.entities.AyandehPaymentResult
import ir.norlavia.model.entities.Gateway
import ir.norlavia.model.entities.ProductDetail
import ir.norlavia.model.entities.ShoppingCart
import ir.norlavia.model.entities.ShoppingCartOnline
import ir.norlavia.model.entities.SubmitCartResponse
import ir.norlavia.model.entities.Wrapper
import ir.norlavia.model.entities.bahar.BaharBalanceDto
import ir.norlavia.model.entities.bahar.BaharWrapper
import ir.norlavia.model.entities.shipping.FreeShippingDto
import ir.norlavia.model.repositories.ProductRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CartViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Obtained once from the application, and every method below uses this same repository.
     */
    private val repository: ProductRepository = ProductRepository.getInstance(application)

    fun getCartLive(isFmcg: Int): LiveData<List<ShoppingCart>> {
        return repository.getCartLive(isFmcg)
    }

    /**
     * No dispatcher switch happens here: this runs in the caller's coroutine context, so leaving
     * the main thread is up to the repository or the caller.
     */
    suspend fun getCartItems(isFmcg: Int): List<ShoppingCart> {
        return repository.getCartItems(isFmcg)
    }

    /**
     * Returns the launched Job so a caller can join it before reading the cart again. Without
     * joining, a read that follows right away may still see the old count.
     */
    fun updateItemCount(shoppingCart: ShoppingCart, newCount: Int): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            repository.updateItemCount(shoppingCart, newCount)
        }
    }

    fun updateItemMaxCount(shoppingCart: ShoppingCart, maxCount: Int): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            repository.updateItemMaxCount(shoppingCart, maxCount)
        }
    }

    /**
     * Unlike the neighbouring updates, this returns no Job, so callers cannot wait for the price
     * write to finish.
     */
    fun updateItemPrice(shoppingCart: ShoppingCart, promotionPrice: String, salePrice: String) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.updateItemPrice(shoppingCart, promotionPrice, salePrice)
        }
    }

    fun getItemLive(id: String): LiveData<ShoppingCart> {
        return repository.getItemLive(id)
    }

    suspend fun getItem(id: String): ShoppingCart? {
        return repository.getItem(id)
    }

    /**
     * Starts the repository's recommendation request and returns the list it answers.
     */
    val recommendationList: LiveData<List<ProductDetail>?> get() {
        // Nothing is cached here: every read of this property calls getRecommendationList again.
        return repository.getRecommendationList()
    }

    fun submitCartSharestan(
        addressId: String,
        address: String,
        code: Int,
        receiverName: String,
        cityName: String,
        cart: String,
    ): LiveData<SubmitCartResponse> {
        return repository.submitCartSharestan(
            addressId,
            address,
            code,
            receiverName,
            cityName,
            cart
        )
    }

    /**
     * Overload chosen by parameter list. This one takes cart details and answers a nullable price
     * string, while the two-argument version further down answers a FreeShippingDto.
     */
    fun getShippingPrice(
        isJet: Boolean,
        isFmcg: Int,
        warehouseId: Int,
        cityName: String,
        cart: String,
        payable: String,
    ): LiveData<String?> {
        return repository.getShippingPrice(
            isJet,
            isFmcg,
            warehouseId,
            cityName,
            cart,
            payable
        )
    }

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
        isFmcg: Int,
    ): LiveData<String> {
        return repository.submitCart(
            orderPayType,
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
        )
    }

    /**
     * Takes the same inputs as submitCart without orderPayType, but answers with an
     * AyandehGatewayResult for the gateway flow instead of a plain string.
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
        isFmcg: Int,
    ): LiveData<AyandehGatewayResult> {
        return repository.submitCartAyandeh(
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
        )
    }

    /**
     * Hands back the repository's MutableLiveData as is, so observers receive a writable holder.
     */
    fun checkBasketItems(
        warehouseId: Int,
        isFmcg: Int,
        cart: String,
    ): MutableLiveData<List<ShoppingCartOnline>> {
        return repository.checkBasketItems(warehouseId, isFmcg, cart)
    }

    fun clearCart(): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            repository.clearCart()
        }
    }

    /**
     * A suspend call rather than a launched Job, so the caller's coroutine waits until the gifts
     * are cleared.
     */
    suspend fun clearGifts() {
        repository.clearGifts()
    }

    /**
     * Only the product's id reaches the repository, converted to a String.
     */
    fun deleteItem(product: ProductDetail): Job {
        return viewModelScope.launch(Dispatchers.IO) {
            repository.deleteItem(product.product_id.toString())
        }
    }

    /**
     * Answers a nullable Int, so observers must handle a null result as well as a discount value.
     */
    fun getCodeDiscount(code: String, price: String, isJet: Boolean): MutableLiveData<Int?> {
        return repository.getCodeDiscount(code, price, isJet)
    }

    fun requestGateways(warehouseId: String, fmcg: String): LiveData<List<Gateway>> {
        return repository.requestGateways(warehouseId, fmcg)
    }

    fun checkPaymentStatus(warehouseId: String, token: String): LiveData<Wrapper<AyandehPaymentResult>?> {
        return repository.checkPaymentStatus(warehouseId, token)
    }

    /**
     * Named for a user balance here but forwarded to getBaharWalletBalance with the phone number
     * and token unchanged.
     */
    fun getBaharUserBalance(userPhoneNumber: String, token: String): LiveData<BaharWrapper<BaharBalanceDto>?> {
        return repository.getBaharWalletBalance(userPhoneNumber, token)
    }

    /**
     * All sixteen arguments are passed positionally in the same order. A parameter added here must
     * go in the matching position of sendBaharSms, or values shift into the wrong fields.
     */
    fun sendSmsBahar(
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
        amount: Int,
    ): LiveData<String> {
        return repository.sendBaharSms(
            orderId,
            smsType,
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
        )
    }

    /**
     * Same name as the earlier getShippingPrice, told apart only by its two String parameters.
     */
    fun getShippingPrice(
        userPhoneNumber: String,
        token: String,
    ): LiveData<FreeShippingDto> {
        return repository.getShippingPrice(userPhoneNumber, token)
    }

    /**
     * Takes the orderId used for the earlier sendSmsBahar step, together with a code and amount,
     * and returns whatever string the repository reports.
     */
    fun sendBaharPay(
        orderId: String,
        code: String,
        amount: Int,
    ): LiveData<String> {
        return repository.sendBaharPay(
            orderId,
            code,
            amount,
        )
    }
}
