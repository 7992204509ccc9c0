/*
 * Passes login, one-time-code, registration, password and profile calls to UserInfoRepository and
 * returns its LiveData, where the Wrapper-based results may carry null. saveUserInfo is the one
 * method with its own logic: it turns a phone-verification response into a stored User and saves
 * the shipping price from the same response.
 */
package ir.norlavia.viewModel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import ir.norlavia.model.entities.AuthenticationWrapper
import ir.norlavia.model.entities.RegisterPhoneNumberResponse
import ir.norlavia.model.entities.User
import ir.norlavia.model.entities.VerifyPhoneNumberResponse
import ir.norlavia.model.entities.Wrapper
import ir.norlavia.model.repositories.UserInfoRepository

class AuthViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Obtained through getInstance with the Application, the same way AddressViewModel gets its
     * repository.
     */
    private val repository = UserInfoRepository.getInstance(application)

    fun requestLogin(username: String, password: String): MutableLiveData<User> {
        return repository.requestLogin(username, password)
    }

    /**
     * The direction string is passed through unchanged; this class attaches no meaning to it.
     */
    fun sendMobileFor(mobile: String, direction: String):MutableLiveData<Wrapper<AuthenticationWrapper>?>{
        return repository.sendMobileFor(mobile, direction)
    }

    fun requestSendCode(mobile: String, code: String): MutableLiveData<Wrapper<AuthenticationWrapper>?> {
        return repository.requestSendCode(mobile, code)
    }

    fun postNewPassword(oldPass: String, newPassword: String): MutableLiveData<User> {
        return repository.postNewPassword(oldPass,newPassword)
    }

    /**
     * The seven arguments are forwarded by position, and all but nationalCode are non-null
     * Strings, so their order here must match the repository's.
     */
    fun register(
        token: String,
        mobile: String,
        name: String,
        family: String,
        nationalCode: String?,
        email: String,
        password: String
    ): MutableLiveData<Wrapper<AuthenticationWrapper>?> {
        return repository.register(token,mobile,name,family,nationalCode,email, password)
    }

    fun updateUserInfo(firstName: String, lastName: String, nationalCode:String?,email: String): MutableLiveData<Wrapper<AuthenticationWrapper>?> {
        return repository.updateUserInfo(firstName,lastName,nationalCode,email)
    }

    fun registerPhoneNumber(phoneNumber: String): MutableLiveData<Wrapper<RegisterPhoneNumberResponse>?> {
        return repository.registerPhoneNumber(phoneNumber)
    }

    fun verifyPhoneNumber(phoneNumber: String, code: String): MutableLiveData<Wrapper<VerifyPhoneNumberResponse>?> {
        return repository.verifyPhoneNumber(phoneNumber, code)
    }

    fun completeRegister(
        phoneNumber: String,
        code: String,
        firstName: String,
        lastName: String,
        nationalCode: String,
        email: String
    ): MutableLiveData<Wrapper<VerifyPhoneNumberResponse>?> {
        return repository.completeRegister(phoneNumber, code, firstName, lastName, nationalCode, email)
    }

    /**
     * Missing fields fall back to fixed values: a response with userId and token both null is
     * stored as User(id = 0, token = ""). Balance is always 0, role is always null, and mobile
     * comes from the phoneNumber argument rather than the response.
     */
    fun saveUserInfo(phoneNumber: String, response: VerifyPhoneNumberResponse) {
        val user = User(
            id = response.userId ?: 0,
            firstName = response.firstName,
            lastName = response.lastName,
            mobile = phoneNumber,
            nationalCode = response.nationalCode,
            balance = 0,
            email = response.email,
            role = null,
            token = response.token ?: ""
        )
        repository.saveUserInfo(user)
        // Runs after the user has been saved. A null priceFree makes the !! throw a
        // NullPointerException, leaving the user saved but no shipping price stored.
        repository.saveShippingPrice(response.priceFree!!)
    }
}
