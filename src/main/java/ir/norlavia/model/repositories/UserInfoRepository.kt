/*
 * Keeps the signed-in user for the app and runs the login, verification, password, profile and
 * wallet requests against the remote API. One instance, made through getInstance, reads the stored
 * user from UserPreferences when it is built and mirrors it into two LiveData fields: the user and
 * a logged-in flag. saveUserInfo and logout keep those fields in step with storage. Most request
 * methods create a fresh LiveData, enqueue a Retrofit call and return at once; the callback later
 * sets that LiveData once, to the parsed result or to null when the call fails or cannot be built.
 * Successful login, profile and registration responses go back through saveUserInfo, so observers
 * of getActiveUser see them.
 */
package ir.norlavia.model.repositories

import android.app.Application
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import ir.norlavia.BuildConfig
import ir.norlavia.helpers.Consts
import ir.norlavia.helpers.isNotNullAndEmpty
import ir.norlavia.model.entities.AuthenticationWrapper
import ir.norlavia.model.entities.ErrorWrapper
import ir.norlavia.model.entities.PaymentPageUrl
import ir.norlavia.model.entities.RegisterPhoneNumberResponse
import ir.norlavia.model.entities.User
import ir.norlavia.model.entities.VerifyPhoneNumberResponse
import ir.norlavia.model.entities.WalletTransaction
import ir.norlavia.model.entities.Wrapper
import ir.norlavia.model.remote.RetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserInfoRepository private constructor(){

    /**
     * Logged-in flag taken from the stored token on load, set true by saveUserInfo and false by
     * logout. isUserLoggedIn() returns this same MutableLiveData, so callers can write to it too.
     */
    private val isUserLoggedIn = MutableLiveData<Boolean>()
    /**
     * Current user, or null after logout or when nothing was stored; getActiveUser hands out this
     * same instance.
     */
    private val userLiveData = MutableLiveData<User?>()

    /**
     * Runs during construction and uses app, so app must already be set; getInstance assigns it
     * before calling the constructor.
     */
    init {
        loadUserInfo()
    }

    /**
     * Reads the stored user, publishes it and the logged-in flag, and returns it. LiveData.value
     * must be set on the main thread, so this method and every caller, the init block included,
     * must run there. Any exception while reading is printed and the method returns null.
     */
    private fun loadUserInfo():User?{
        var user:User? = null
        try {
            user = UserPreferences.getInstance(app).loadUserInfo()
            userLiveData.value = user
            // The flag follows whatever isNotNullAndEmpty reports for the token; a null user gives
            // a null token and goes through the same check.
            isUserLoggedIn.value = user?.token.isNotNullAndEmpty()
        }catch (e:Exception){
            e.printStackTrace()
            user = null
        }

        return user
    }

    companion object{
        /**
         * Reassigned on every getInstance call, so the latest Application passed wins; reading it
         * before the first getInstance call throws UninitializedPropertyAccessException.
         */
        internal lateinit var app:Application
        private var repo:UserInfoRepository?=null
        /**
         * Creates the single repository on first use. Construction sets LiveData values, so the
         * first call must happen on the main thread.
         */
        fun getInstance(application: Application):UserInfoRepository{
            app = application
            if (repo == null){
                repo = UserInfoRepository()
            }
            return repo!!
        }
    }

    /**
     * Persists the user, then publishes it and marks the flag true whatever the token holds. Every
     * successful login, refresh, password change or registration callback ends here.
     */
    fun saveUserInfo(user: User){
        UserPreferences.getInstance(app).saveUserInfo(user)
        userLiveData.value = user
        isUserLoggedIn.value = true
    }

    /**
     * Only stores the price; neither LiveData changes.
     */
    fun saveShippingPrice(price:Int){
        UserPreferences.getInstance(app).saveShippingPrice(price)


    }

    /**
     * Clears storage through UserPreferences, then nulls the user and lowers the flag so observers
     * switch to the logged-out state.
     */
    fun logout() {
        UserPreferences.getInstance(app).logout()
        userLiveData.value = null
        isUserLoggedIn.value = false
    }

    fun isUserLoggedIn(): MutableLiveData<Boolean> {
        return isUserLoggedIn
    }

    /**
     * Sends the credentials with the app version code. On a successful status the user in
     * body.data is saved before the returned LiveData receives it. On an error status the code and
     * error body go to Consts.showRequestResponseError, and the LiveData gets body().data, which
     * is null because Retrofit parses no body for error statuses.
     */
    fun requestLogin(username:String,password:String):MutableLiveData<User>{
        val data = MutableLiveData<User>()
        RetrofitClient.getAPIService()?.login(BuildConfig.VERSION_CODE,username,password)?.enqueue(object :
            Callback<Wrapper<User>> {
            override fun onResponse(call: Call<Wrapper<User>>, response: Response<Wrapper<User>>) {
                if (response.isSuccessful){
                    response.body()?.data?.let{user->
                        saveUserInfo(user)
                    }
                }
                else{
                    Consts.showRequestResponseError(response.code(),response.errorBody(),app)
                }
                data.value = response.body()?.data
            }

            override fun onFailure(call: Call<Wrapper<User>>, t: Throwable) {

                data.value = null
            }

        })?:kotlin.run {
            data.value = null
        }
        return data
    }

    /**
     * Refreshes the stored user from the server, sending the stored mobile and token, each as an
     * empty string when null. With no usable token nothing is requested and the returned LiveData
     * is never set, so observers receive no value at all.
     */
    fun requestUserInfo():MutableLiveData<User>{
        val data = MutableLiveData<User>()
        // This read also republishes the stored user and flag before any network work.
        val user = loadUserInfo()
        if (user?.token.isNotNullAndEmpty()){
            // Storage is read a second time here, and this second user supplies the mobile and
            // token for the request.
            loadUserInfo()?.let{
                RetrofitClient.getAPIService()?.getUserInfo(BuildConfig.VERSION_CODE,
                    it.mobile ?: "",it.token?: "")?.enqueue(object : Callback<Wrapper<User>> {
                    override fun onResponse(
                        call: Call<Wrapper<User>>,
                        response: Response<Wrapper<User>>
                    ) {
                        if (response.isSuccessful){

                            response.body()?.data?.let{user->
                                saveUserInfo(user)
                            }

                        }
                        else{
                            Consts.showRequestResponseError(response.code(),response.errorBody(),app)
                        }
                        data.value = response.body()?.data
                    }

                    override fun onFailure(call: Call<Wrapper<User>>, t: Throwable) {

                        data.value = null
                    }

                })?:kotlin.run {
                    data.value = null
                }
            }

        }
        return data
    }

    fun getActiveUser():MutableLiveData<User?>{
        return userLiveData
    }

    /**
     * A direction equal to "register" calls authenticate; any other value calls forgetPassword.
     * Both results go through the same callback.
     */
    fun sendMobileFor(mobile:String,direction:String):MutableLiveData<Wrapper<AuthenticationWrapper>?>{
        val data = MutableLiveData<Wrapper<AuthenticationWrapper>?>()
        (if (direction=="register")
            RetrofitClient.getAPIService()?.authenticate(BuildConfig.VERSION_CODE,mobile)

        else{
            RetrofitClient.getAPIService()?.forgetPassword(BuildConfig.VERSION_CODE,mobile)
        })?.enqueue(object : Callback<Wrapper<AuthenticationWrapper>> {
            override fun onResponse(
                call: Call<Wrapper<AuthenticationWrapper>>,
                response: Response<Wrapper<AuthenticationWrapper>>
            ) {
                val wrapper = response.body()
                // On 403, the code is stamped on the wrapper when Retrofit parsed one, the wrapper
                // is posted, and then the server's message is shown as a short toast. Observers
                // therefore get their value before the toast appears.
                if(response.code()==403){
                    // a 403 carries its message in the error body
                    wrapper?.code=403
                    data.value = wrapper
                    response.errorBody()?.let{responseError->
                        try {
                            val errorWrapper = Gson().fromJson(
                                responseError.charStream(),
                                ErrorWrapper::class.java
                            )
                            Toast.makeText(app,errorWrapper.data?.message,Toast.LENGTH_SHORT).show()
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }
                }
                else{
                    // Every other status, successful ones included, is passed to
                    // showRequestResponseError before the body is posted.
                    Consts.showRequestResponseError(response.code(),response.errorBody(),app)
                    data.value = wrapper
                }

            }

            override fun onFailure(call: Call<Wrapper<AuthenticationWrapper>>, t: Throwable) {
                data.value = null
            }

        }) ?: run{
            data.value = null
        }
        return data
    }
    /**
     * Posts the body first, so observers get a value even on error statuses, where it is null.
     * Errors then go to showRequestResponseError. Nothing is saved here.
     */
    fun requestSendCode(mobile:String,code:String):MutableLiveData<Wrapper<AuthenticationWrapper>?>{
        val data = MutableLiveData<Wrapper<AuthenticationWrapper>?>()
        RetrofitClient.getAPIService()?.verifyMobile(BuildConfig.VERSION_CODE,
            mobile,code)?.enqueue(object :Callback<Wrapper<AuthenticationWrapper>>{
            override fun onResponse(
                call: Call<Wrapper<AuthenticationWrapper>>,
                response: Response<Wrapper<AuthenticationWrapper>>
            ) {
                data.value = response.body()
                if (!response.isSuccessful){
                    Consts.showRequestResponseError(response.code(),response.errorBody(),app)
                }
            }

            override fun onFailure(call: Call<Wrapper<AuthenticationWrapper>>, t: Throwable) {
                data.value = null
            }

        }) ?: run{
            data.value = null
        }
        return data
    }

    /**
     * Takes the token and mobile from the user in UserPreferences, not from userLiveData. toString
     * sends a null field as the text "null". Without a stored user the LiveData is set to null at
     * once. A successful response replaces the stored user with the one returned.
     */
    fun postNewPassword(oldPass:String,newPassword:String):MutableLiveData<User>{
        val data = MutableLiveData<User>()
        UserPreferences.getInstance(app).loadUserInfo()?.let { user ->
            RetrofitClient.getAPIService()?.changePassword(BuildConfig.VERSION_CODE,
                user.token.toString(),user.mobile.toString(),oldPass,newPassword)?.enqueue(object :Callback<Wrapper<User>>{
                override fun onResponse(
                    call: Call<Wrapper<User>>,
                    response: Response<Wrapper<User>>
                ) {
                    // The value is set before saving, and LiveData notifies active observers
                    // synchronously, so they run before saveUserInfo updates storage and the
                    // active user.
                    data.value = response.body()?.data
                    if (response.isSuccessful){
                        response.body()?.data?.let{
                            saveUserInfo(it)
                        }
                    }
                    else{
                        Consts.showRequestResponseError(response.code(),response.errorBody(),app)
                    }
                }

                override fun onFailure(call: Call<Wrapper<User>>, t: Throwable) {
                    data.value = null
                }

            }) ?: run{
                data.value = null
            }
        } ?: run{
            data.value = null
        }
        return data
    }


    /**
     * On success the user is saved from the arguments given here plus the userId from the
     * response, which is 0 when absent. For example, userId 42 with mobile m saves User(42, name,
     * family, m, nationalCode, 0, email, "", token); the fixed 0 and "" are passed as they stand.
     */
    fun register(
        token: String,
        mobile: String,
        name: String,
        family: String,
        nationalCode: String?,
        email: String,
        password: String
    ):MutableLiveData<Wrapper<AuthenticationWrapper>?>{
        val data = MutableLiveData<Wrapper<AuthenticationWrapper>?>()
        RetrofitClient.getAPIService()?.register(
            BuildConfig.VERSION_CODE,token,mobile,name,family,
            nationalCode,email,password)?.enqueue(object :Callback<Wrapper<AuthenticationWrapper>>{
            override fun onResponse(
                call: Call<Wrapper<AuthenticationWrapper>>,
                response: Response<Wrapper<AuthenticationWrapper>>
            ) {
                // Posted before saveUserInfo, so observers reacting to this value still see the
                // previous active user.
                data.value = response.body()
                if (response.isSuccessful){
                    val userId = response.body()?.data?.userId?:0
                    saveUserInfo(User(userId,name,family,mobile,
                        nationalCode,0,email,"",token))
                }
                else{
                    Consts.showRequestResponseError(response.code(),response.errorBody(),app)
                }
            }

            override fun onFailure(call: Call<Wrapper<AuthenticationWrapper>>, t: Throwable) {
                data.value = null
            }

        }) ?: run{
            data.value = null
        }
        return data
    }
    /**
     * Sends the new profile fields with the stored token and mobile. On success the stored user is
     * rebuilt from these fields plus the stored mobile and token, so every other field of the
     * stored User is replaced by the fixed 0 and empty-string values.
     */
    fun updateUserInfo(firstName:String,lastName:String,nationalCode:String?,email:String):MutableLiveData<Wrapper<AuthenticationWrapper>?>{
        val data = MutableLiveData<Wrapper<AuthenticationWrapper>?>()
        val user = UserPreferences.getInstance(app).loadUserInfo()
        user?.let {
            RetrofitClient.getAPIService()?.updateUserInfo(BuildConfig.VERSION_CODE,
                it.token.toString(),it.mobile.toString(),firstName,lastName,
                nationalCode,email)?.enqueue(object :Callback<Wrapper<AuthenticationWrapper>>{
                override fun onResponse(
                    call: Call<Wrapper<AuthenticationWrapper>>,
                    response: Response<Wrapper<AuthenticationWrapper>>
                ) {
                    data.value = response.body()
                    if (response.isSuccessful){
                        val userId = response.body()?.data?.userId?:0

                        saveUserInfo(User(userId,firstName,lastName,it.mobile.toString(),
                            nationalCode,0,email,"",it.token.toString()))
                    }
                    else{
                        Consts.showRequestResponseError(response.code(),response.errorBody(),app)
                    }
                }

                override fun onFailure(
                    call: Call<Wrapper<AuthenticationWrapper>>,
                    t: Throwable
                ) {
                    data.value = null
                }

            }) ?: run{
                data.value = null
            }
        }?: run{
            data.value = null
        }

        return data
    }
    /**
     * Asks the server for a payment page for amount, sent as its decimal string; for example,
     * 50000 becomes "50000". The LiveData gets the url, or null on an error status, a failure, a
     * missing stored user or a call that cannot be built.
     */
    fun getPaymentPageUrl(amount:Int):LiveData<String?>{
        val data = MutableLiveData<String?>()
        UserPreferences.getInstance(app).loadUserInfo()?.let { user ->
            RetrofitClient.getAPIService()?.getPaymentPageUrl(
                BuildConfig.VERSION_CODE,
                user.token.toString(), user.mobile.toString(), amount.toString()
            )?.enqueue(object : Callback<Wrapper<PaymentPageUrl>> {
                override fun onResponse(
                    call: Call<Wrapper<PaymentPageUrl>>,
                    response: Response<Wrapper<PaymentPageUrl>>
                ) {
                    data.value = response.body()?.data?.url
                    if (!response.isSuccessful) {
                        Consts.showRequestResponseError(
                            response.code(), response.errorBody(),
                            app
                        )
                    }
                }

                override fun onFailure(call: Call<Wrapper<PaymentPageUrl>>, t: Throwable) {
                    data.value = null
                }

            }) ?: run {
                data.value = null

            }
        }?: run {
            data.value = null

        }
            return data

    }

    /**
     * Fetches the wallet history for the stored user. The list comes straight from body().data and
     * is null on an error status, a failure, or when no user is stored.
     */
    fun getWalletTransactionsList(): LiveData<List<WalletTransaction>?> {
        val data = MutableLiveData<List<WalletTransaction>?>()
        UserPreferences.getInstance(app).loadUserInfo()?.let { user ->
            RetrofitClient.getAPIService()
                ?.getWalletTransactionList(
                    BuildConfig.VERSION_CODE,
                    user.token.toString(), user.mobile.toString()
                )
                ?.enqueue(object : Callback<Wrapper<List<WalletTransaction>>?> {
                    override fun onResponse(
                        call: Call<Wrapper<List<WalletTransaction>>?>,
                        response: Response<Wrapper<List<WalletTransaction>>?>
                    ) {
                        data.value = response.body()?.data
                        if (!response.isSuccessful) {
                            Consts.showRequestResponseError(response.code(), response.errorBody(), app)
                        }
                    }

                    override fun onFailure(
                        call: Call<Wrapper<List<WalletTransaction>>?>,
                        t: Throwable
                    ) {
                        data.value = null
                    }
                })
                ?: run {
                    data.value = null
                }

        } ?: run {
            data.value = null
        }
        return data
    }

    /**
     * Starts phone-number sign-up. A 403 and all other statuses are handled as in sendMobileFor: a
     * 403 toasts the error body's message, and everything else goes to showRequestResponseError.
     */
    fun registerPhoneNumber(phoneNumber: String):MutableLiveData<Wrapper<RegisterPhoneNumberResponse>?>{
        val data = MutableLiveData<Wrapper<RegisterPhoneNumberResponse>?>()
        // This call and the two below take no version code argument, unlike the other API calls.
        RetrofitClient.getAPIService()?.registerPhoneNumber(phoneNumber)?.enqueue(object :Callback<Wrapper<RegisterPhoneNumberResponse>?>{
            override fun onResponse(
                call: Call<Wrapper<RegisterPhoneNumberResponse>?>,
                response: Response<Wrapper<RegisterPhoneNumberResponse>?>
            ) {
                val wrapper = response.body()
                if(response.code()==403){
                    // a 403 carries its message in the error body
                    wrapper?.code=403
                    data.value = wrapper
                    response.errorBody()?.let{responseError->
                        try {
                            val errorWrapper = Gson().fromJson(
                                responseError.charStream(),
                                ErrorWrapper::class.java
                            )
                            Toast.makeText(app,errorWrapper.data?.message,Toast.LENGTH_SHORT).show()
                        }catch (e:Exception){
                            e.printStackTrace()
                        }
                    }
                }
                else{
                    Consts.showRequestResponseError(response.code(),response.errorBody(),app)
                    data.value = wrapper
                }
            }

            override fun onFailure(call: Call<Wrapper<RegisterPhoneNumberResponse>?>, t: Throwable) {
                data.value = null
            }

        }) ?: run{
            data.value = null
        }
        return data
    }

    /**
     * Unlike most calls, an error status is not passed to showRequestResponseError. The only
     * feedback is a toast of the message parsed from the error body, and nothing is saved even on
     * success.
     */
    fun verifyPhoneNumber(
        phoneNumber: String,
        code: String
    ):MutableLiveData<Wrapper<VerifyPhoneNumberResponse>?>{
        val data = MutableLiveData<Wrapper<VerifyPhoneNumberResponse>?>()
        RetrofitClient.getAPIService()?.verifyPhoneNumber(phoneNumber,code)?.enqueue(object :Callback<Wrapper<VerifyPhoneNumberResponse>?>{
            override fun onResponse(
                call: Call<Wrapper<VerifyPhoneNumberResponse>?>,
                response: Response<Wrapper<VerifyPhoneNumberResponse>?>
            ) {
                data.value = response.body()
                if (!response.isSuccessful){
                    response.errorBody()?.let{responseError->
                        try {
                            val errorWrapper = Gson().fromJson(
                                responseError.charStream(),
                                ErrorWrapper::class.java
                            )
                            Toast.makeText(app,errorWrapper.data?.message,Toast.LENGTH_SHORT).show()
                        }catch (e:java.lang.Exception){
                            e.printStackTrace()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<Wrapper<VerifyPhoneNumberResponse>?>, t: Throwable) {
                data.value = null
            }

        }) ?: run{
            data.value = null
        }
        return data
    }

    /**
     * Finishes sign-up with the code and profile. On success the user is saved with the userId and
     * token from the response, or 0 and an empty token when they are missing, and saveUserInfo
     * then raises the logged-in flag for this new phone-number user.
     */
    fun completeRegister(
        phoneNumber: String,
        code: String,
        firstName: String,
        lastName: String,
        nationalCode: String?,
        email: String
    ):MutableLiveData<Wrapper<VerifyPhoneNumberResponse>?>{
        val data = MutableLiveData<Wrapper<VerifyPhoneNumberResponse>?>()
        RetrofitClient.getAPIService()?.completeRegister(phoneNumber,code,firstName,lastName,
            nationalCode,email)?.enqueue(object :Callback<Wrapper<VerifyPhoneNumberResponse>?>{
            override fun onResponse(
                call: Call<Wrapper<VerifyPhoneNumberResponse>?>,
                response: Response<Wrapper<VerifyPhoneNumberResponse>?>
            ) {
                data.value = response.body()
                if (response.isSuccessful){
                    val userId = response.body()?.data?.userId?:0
                    val userToken = response.body()?.data?.token?:""
                    saveUserInfo(User(userId,firstName,lastName,phoneNumber,nationalCode,0,email,"",userToken))
                }
                else{
                    Consts.showRequestResponseError(response.code(),response.errorBody(),app)
                }
            }

            override fun onFailure(call: Call<Wrapper<VerifyPhoneNumberResponse>?>, t: Throwable) {
                data.value = null
            }

        }) ?: run{
            data.value = null
        }
        return data
    }



}
