/*
 * Exposes login state, user details, wallet history and payment links from the UserInfoRepository
 * instance fetched with the application. The properties have custom getters, so each read calls
 * the repository again instead of keeping a LiveData in this ViewModel.
 */
package ir.norlavia.viewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ir.norlavia.model.entities.User
import ir.norlavia.model.entities.WalletTransaction
import ir.norlavia.model.repositories.UserInfoRepository

class ProfileViewModel(application: Application) : AndroidViewModel(application) {
    private val repository: UserInfoRepository =
        UserInfoRepository.getInstance(application)

    val isUserLoggedIn: MutableLiveData<Boolean>
        get() = repository.isUserLoggedIn()

    /**
     * The JvmName is needed because the property's getter already takes the JVM name
     * isUserLoggedIn, which would clash with this method.
     */
    @JvmName("isUserLoggedInLive")
    fun isUserLoggedIn() = isUserLoggedIn

    val userInfo: MutableLiveData<User>
        get() = repository.requestUserInfo()

    /**
     * The renaming avoids a clash with the userInfo property's getter, which has the JVM name
     * getUserInfo.
     */
    @JvmName("requestUserInfo")
    fun getUserInfo() = userInfo

    val activeUser: MutableLiveData<User?> get() {
        return repository.getActiveUser()
    }

    fun logout() {
        repository.logout()
    }

    fun getPaymentPageUrl(amount: Int): LiveData<String?> {
        return repository.getPaymentPageUrl(amount)
    }

    val walletTransactionsList: LiveData<List<WalletTransaction>?>
        get() = repository.getWalletTransactionsList()
}
