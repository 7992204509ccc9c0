/*
 * Holds app-wide constants and helper functions in one singleton object. Many helpers read or
 * write the private "user_prefs" SharedPreferences file. They store city, warehouse, polygon and
 * sale-type choices either as plain ints and strings or as Gson JSON, which the matching getters
 * parse back. -1 and empty strings stand for "nothing chosen". The three cart methods price each
 * item by the same rule, so the subtotal equals payable plus discount for items whose prices
 * convert. The alert helpers build a DialogRequestsSubmit on the current App.activity and do
 * nothing when that activity or the message is null.
 */
package ir.norlavia.helpers

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.text.Html
import android.text.TextUtils
import android.util.Patterns
import android.widget.Toast
import com.google.gson.Gson
import ir.jalnonex.helpers.isNotNullAndEmpty
import ir.jalnonex.helpers.openCafeBazaar
import ir.norlavia.model.entities.City
import ir.norlavia.model.entities.ErrorWrapper
import ir.norlavia.model.entities.SaleType
import ir.norlavia.model.entities.ShoppingCart
import ir.norlavia.model.entities.StorePolygon
import ir.norlavia.model.entities.Warehouse
import ir.norlavia.model.repositories.UserPreferences
import ir.norlavia.modules.cart.CartActivity
import ir.norlavia.modules.registration.LoginRegisterActivity
import okhttp3.ResponseBody
import java.text.DecimalFormat

object Consts {
    //    Response status
    const val STATUS_SUCCESS = "ok"
    const val STATUS_FAILED = "fail"

    //  Http request response codes
    const val RESPONSE_CODE_SUCCESS = 200
    const val RESPONSE_CODE_BAD = 400
    const val RESPONSE_CODE_EXPIRED_TOKEN = 401
    const val RESPONSE_CODE_WRONG_TOKEN = 403
    const val RESPONSE_CODE_SERVER_ERROR = 500
    /**
     * showRequestResponseError treats this code as the signal to open the update page rather than
     * as a missing resource.
     */
    const val RESPONSE_CODE_DEPRICATED_VERSION = 404

    //    App Configuration keys
    const val APP_CONTEXT_KEY = "appContext"
    const val APP_THEME_KEY = "appTheme"
    const val APP_PRIMARY_COLOR_KEY = "primaryColor"
    const val APP_ACCENT_COLOR_KEY = "accentColor"

    //  Alerts
    const val DEAD_LINE_TIME_TO_SUCCESS_DIALOG = 3000

    //  Fallback warehouse code when none is selected
    const val STATIC_WAREHOUSE_CODE_FMCG = 55701
    /**
     * getSelectedSaleTypeId compares the saved sale type against this exact string, so a change
     * here also changes which saved value maps to id 1.
     */
    const val STATIC_GROCERY_TITLE = "سوپرمارکتی"
    const val STATIC_NOT_GROCERY_TITLE = "لوازم خانگی"
    const val STATIC_TEHRAN_ID = 303
    /**
     * The four Tehran values are the corners of a latitude/longitude box: minimum and maximum
     * latitude, then minimum and maximum longitude.
     */
    const val STATIC_TEHRAN_MIN_LAT = 35.57896
    const val STATIC_TEHRAN_MIN_LNG = 51.098596
    const val STATIC_TEHRAN_MAX_LAT = 35.829229
    const val STATIC_TEHRAN_MAX_LNG = 51.606501

    const val CLICK_TYPE_SEARCH = "search"
    const val CLICK_TYPE_CATEGORY = "category"
    const val CLICK_TYPE_TAG = "tag"
    const val CLICK_TYPE_URL = "url"

    const val URL_BASE = "https://api.market.example/mobile/v1/"
    const val URL_STATICS = "https://statics.market.example/"
    const val MEDIA_BASE_URL = "https://market.example"

    //    SharedPrefs keys
    const val USER_PREFS_KEY = "user_prefs"
    const val USER_ID_KEY = "user_id"
    const val USER_TOKEN_KEY = "user_token"
    const val USER_FIRST_NAME_KEY = "user_first_name"
    const val USER_LAST_NAME_KEY = "user_last_name"
    const val USER_EMAIL_KEY = "user_email_code"
    const val USER_ROLE_KEY = "user_role"
    const val USER_BALANCE_KEY = "user_balance_code"
    const val USER_MOBILE_KEY = "user_mobile"
    const val USER_NATIONAL_CODE_KEY = "user_national_code"
    const val USER_SELECTED_STORE_TYPE = "user_selected_store_type"
    const val USER_SELECTED_WAREHOUSE = "user_selected_warehouse"
    const val USER_VISITED_INTRO_KEY = "user_visited_intro"
    const val USER_SELECTED_STORE = "user_selected_store"
    const val USER_SELECTED_CITY_KEY = "user_selected_city_code"
    const val USER_SELECTED_CITY_SUPPORT_PHONE = "user_selected_city_support_phone"
    const val USER_SELECTED_CITY_ADDRESS = "user_selected_city_address"
    const val USER_SELECTED_POLYGON = "user_selected_polygon"
    const val VERSION_CODE_PREFS_KEY = "version_code_prefs"
    const val SALE_TYPES_KEY = "sale_types_key"
    const val USER_SELECTED_SALE_TYPE_KEY = "user_selected_sale_type"
    const val SHIPPING_PRICE_KEY = "shipping_price"

    //    RequestCodes
    const val REQUEST_CODE_SELECT_CITY = 100
    const val REQUEST_CODE_SELECT_TYPE = 120
    const val REQUEST_CODE_GET_ADDRESS = 150
    const val REQUEST_CODE_NEW_ADDRESS = 160
    const val REQUEST_CODE_LOGIN = 170

    //    Preferences (Shared)
    const val SHOW_CASE_PREFS_TITLE = "show_case_prefs"

    //    Pagination
    const val PAGINATION_PAGE_SIZE = 10
    /**
     * Pages are counted from zero.
     */
    const val PAGINATION_FIRST_PAGE = 0
    const val MAX_WALLET_TRANSACTION_VISIBLE = 4
    const val MAX_RECOMMENDATION_VISIBLE = 20
    const val MAX_SUGGESTION_VISIBLE = 6

    //    Sharing
    const val SHARE_WHATSAPP = "WhatsApp"
    const val SHARE_TELEGRAM = "Telegram"
    const val SHARE_INSTAGRAM = "Instagram"
    const val SHARE_FACEBOOK = "Facebook"
    const val SHARE_TWITTER = "Twitter"
    const val SHARE_EMAIL = "Email"
    const val SHARE_SMS = "SMS"
    const val SHARE_MORE = "More"

//    Packages to check installed on device or not
    const val WHATSAPP_PACKAGE = "com.whatsapp"
    const val TELEGRAM_PACKAGE = "org.telegram.messenger"
    const val INSTAGRAM_PACKAGE = "com.instagram.android"
    const val FACEBOOK_PACKAGE = "com.facebook.katana"
    const val TWITTER_PACKAGE = "com.twitter.android"

    const val SHARE_TRANSITION_DURATION = 250L
    const val HIGH_PRIORITY_CHANNEL_ID = 1001
    const val terms = "https://market.example/home/privacy"

    const val GIFT_STATIC_PRICE = 1000
    const val MINIMUM_AMOUNT_TO_GET_GIFT = 1500000
    const val SCHEDULE_DELIVERY = "SCHEDULE_DELIVERY"

    val STORE_TYPES_LIST_FA = listOf(
        "فروشگاه مرکزی",
        "هایپر مارکت نمونه",
        "فروشگاه محلی نمونه"
    )

    /**
     * The "#,###" pattern groups thousands, so 1500000 formats as "1,500,000", using the default
     * locale's grouping symbol.
     */
    val formatter = DecimalFormat("#,###")

    /**
     * This is held only in memory for the process. The preference writers in this object never set
     * or read it.
     */
    var selectedCity: City? = null

    fun isSelectedCity(context: Context): Boolean {
        // An int of -1 is the "no city" sentinel, written by clearWarehouseAndStoreInfo and by
        // saveSelectedCity when it gets a null warehouse.
        val shared = context.getSharedPreferences(USER_PREFS_KEY, Context.MODE_PRIVATE)
        return shared.getInt(USER_SELECTED_CITY_KEY, -1) != -1
    }

    fun isSelectedType(context: Context): Boolean {
        val shared = context.getSharedPreferences(USER_PREFS_KEY, Context.MODE_PRIVATE)
        // True as soon as any non-empty sale type string has been saved.
        // clearWarehouseAndStoreInfo does not reset this key.
        return shared.getString(USER_SELECTED_SALE_TYPE_KEY, "") != ""
    }

    fun saveSelectedStoreType(context: Context, position: Int) {
        val shared = context.getSharedPreferences(USER_PREFS_KEY, Context.MODE_PRIVATE)
        shared.edit().putInt(USER_SELECTED_STORE_TYPE, position).apply()
    }

    /**
     * Resets the city key to -1 so isSelectedCity turns false, and empties the address, phone,
     * polygon, warehouse and store strings. It leaves the sale type and sale types untouched.
     */
    fun clearWarehouseAndStoreInfo(context: Context) {
        val shared = context.getSharedPreferences(USER_PREFS_KEY, Context.MODE_PRIVATE)
        val editor = shared.edit()

        // All puts go through one editor. Each apply writes the changes gathered so far, so the
        // final apply leaves every reset in place.
        editor.putInt(USER_SELECTED_CITY_KEY, -1).apply()
        editor.putString(USER_SELECTED_CITY_ADDRESS, "").apply()
        editor.putString(USER_SELECTED_CITY_SUPPORT_PHONE, "").apply()
        editor.putString(USER_SELECTED_POLYGON, "").apply()
        editor.putString(USER_SELECTED_WAREHOUSE, "").apply()
        editor.putString(USER_SELECTED_STORE, "").apply()
        editor.putInt(USER_SELECTED_STORE_TYPE, -1).apply()
    }

    /**
     * The warehouse code is stored under the city key, which makes isSelectedCity depend on the
     * warehouse. A null warehouse writes -1, empty strings and the JSON text "null", which
     * getSelectedWarehouse reads back as null.
     */
    fun saveSelectedCity(context: Context, warehouse: Warehouse?) {

        val shared = context.getSharedPreferences(USER_PREFS_KEY, Context.MODE_PRIVATE)
        val editor = shared.edit()

        editor.putInt(USER_SELECTED_CITY_KEY, warehouse?.code ?: -1).apply()
        editor.putString(USER_SELECTED_CITY_ADDRESS, warehouse?.cityNameFa?: "").apply()
        editor.putString(USER_SELECTED_CITY_SUPPORT_PHONE, warehouse?.phone ?: "").apply()
        editor.putString(USER_SELECTED_WAREHOUSE, Gson().toJson(warehouse) ?: "").apply()

    }

    fun saveSaleTypes(context: Context, saleType: SaleType) {
        val shared = context.getSharedPreferences(USER_PREFS_KEY, Context.MODE_PRIVATE)
        shared.edit().putString(SALE_TYPES_KEY, Gson().toJson(saleType) ?: "").apply()
    }

    fun getSaleTypes(context: Context): SaleType? {
        val shared = context.getSharedPreferences(USER_PREFS_KEY, Context.MODE_PRIVATE)
        // Gson returns null for empty input, so this gives null until saveSaleTypes has run.
        return Gson().fromJson(shared.getString(SALE_TYPES_KEY, ""), SaleType::class.java)
    }

    fun isBothSaleAvailable(context: Context): Boolean {
        val shared = context.getSharedPreferences(USER_PREFS_KEY, Context.MODE_PRIVATE)
        val type: SaleType? = Gson().fromJson(shared.getString(SALE_TYPES_KEY, ""), SaleType::class.java)
        // Both flags must be exactly 1. With nothing stored, type is null and the result is false.
        return type?.fmcg == 1 && type?.notfmcg == 1
    }

    fun saveSelectedSaleType(context: Context, type: String) {
        val shared = context.getSharedPreferences(USER_PREFS_KEY, Context.MODE_PRIVATE)
        shared.edit().putString(USER_SELECTED_SALE_TYPE_KEY, type).apply()
    }

    fun getSelectedSaleType(context: Context): String {
        val shared = context.getSharedPreferences(USER_PREFS_KEY, Context.MODE_PRIVATE)
        return shared.getString(USER_SELECTED_SALE_TYPE_KEY, "") ?: ""
    }

    //  1 is fmcg and 0 is not fmcg
    fun getSelectedSaleTypeId(context: Context) = if (getSelectedSaleType(context) == STATIC_GROCERY_TITLE) 1 else 0

    fun saveSelectedPolygon(context: Context, polygon: StorePolygon?) {
        val shared = context.getSharedPreferences(USER_PREFS_KEY, Context.MODE_PRIVATE)
        shared.edit().putString(USER_SELECTED_POLYGON, Gson().toJson(polygon) ?: "").apply()
    }

    fun getSelectedPolygon(context: Context): StorePolygon? {
        val shared = context.getSharedPreferences(USER_PREFS_KEY, Context.MODE_PRIVATE)
        // Returns null both when nothing is stored (empty string) and after saving a null polygon,
        // because that writes "null".
        return Gson().fromJson(shared.getString(USER_SELECTED_POLYGON, ""), StorePolygon::class.java)
    }

    fun getSelectedWarehouse(context: Context): Warehouse? {
        val shared = context.getSharedPreferences(USER_PREFS_KEY, Context.MODE_PRIVATE)
        return Gson().fromJson(shared.getString(USER_SELECTED_WAREHOUSE, ""), Warehouse::class.java)
    }

    fun isScheduleDelivery(context: Context): Boolean {
        val shared = context.getSharedPreferences(USER_PREFS_KEY, Context.MODE_PRIVATE)
        return shared.getBoolean(SCHEDULE_DELIVERY, false)
    }

    fun setScheduleDelivery(context: Context, status: Boolean) {
        val shared = context.getSharedPreferences(USER_PREFS_KEY, Context.MODE_PRIVATE)
        shared.edit().putBoolean(SCHEDULE_DELIVERY, status).apply()
    }

    fun getSelectedWarehouseCode(context: Context): Int {
        // Example: with no saved warehouse, the result is 55701.
        return getSelectedWarehouse(context)?.code ?: Consts.STATIC_WAREHOUSE_CODE_FMCG
    }

    fun appInstalledOrNot(context: Context, uri: String): Boolean {
        return try {
            // Only the lookup's success matters. A NameNotFoundException means the package was not
            // found, and the method reports false.
            context.packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun isValidEmail(target: CharSequence?): Boolean {
        // Null or empty input is rejected before the Android e-mail pattern is applied.
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches())
    }

    /**
     * Checks only length and prefix, so the characters after "09" are not tested to be digits.
     */
    fun isValidMobile(mobile: String) = mobile.length == 11 && mobile.startsWith("09")

    /**
     * Null and empty titles both get the fixed placeholder. Any other title is returned unchanged,
     * including one made of blanks.
     */
    infix fun getTitleStandard(title: String?) = if (title.isNullOrEmpty()) "بدون عنوان" else title

    infix fun getNameStandard(name: String?) = if (name.isNullOrEmpty()) "بی نام" else name

    fun getNameStandard(firstName: String?, lastName: String?): String {
        // The placeholder is used only when both parts are null or empty; otherwise the present
        // parts are joined with one space.
        return if (firstName.isNullOrEmpty() && lastName.isNullOrEmpty())
            "بی نام"
        else {
            "${firstName.orEmpty()} ${lastName.orEmpty()}".trim()
        }
    }

    /**
     * Keeps only ASCII digits and parses them. For example, "1,250,000" becomes 1250000. Input
     * with no digits, or a number above Int.MAX_VALUE, makes toInt throw, and the method then
     * returns 0.
     */
    fun getIntAmount(amount: String): Int {
        var coins = 0

        try {
            val clearAmount = amount.filter { it in '0'..'9' }
            coins = clearAmount.toInt()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return coins
    }

    fun getFormattedDate(date: String?): String {
        var formatted = "---"

        // Expects exactly eight characters split 4/2/2. For example, "12345678" becomes
        // "1234/56/78". Null or any other length gives "---". The characters themselves are not
        // validated.
        if (date != null && date.length == 8) {
            formatted = "${date.subSequence(0, 4)}/${date.subSequence(4, 6)}/${date.subSequence(6, 8)}"
        }

        return formatted
    }

    /**
     * Every hyphen is replaced by the spaced joining text, so a range like "8-12" keeps both ends.
     * A null time gives "---".
     */
    infix fun getFormattedTime(time: String?) = time?.replace("-", " الی ") ?: "---"

    /**
     * The message is rendered as HTML. Nothing happens when the message or App.activity is null.
     */
    fun showNotExistenceAlert(message: String?) {

        if (message != null) {
            val activity = App.activity
            if (activity != null) {
                DialogRequestsSubmit(activity)
                    .setDialogMessage(Html.fromHtml(message))
                    .setDeniedText("")
                    .setSubmitText("تایید")
                    .setOnResultAction(object : DialogRequestsSubmit.OnResultAction {
                        override fun onSubmit() {
                            // The current activity is finished first. After a 1000 ms delay,
                            // CartActivity is started from whatever App.activity is at that
                            // moment, and is skipped if that is null.
                            activity.finish()

                            Handler().postDelayed({
                                App.activity?.run {
                                    startActivity(Intent(this, CartActivity::class.java))
                                }
                            }, 1000)

                        }

                        override fun onDenied() {

                        }
                    })
            }
        }
    }

    /**
     * Same dialog setup as showNotExistenceAlert, but neither button runs any action.
     */
    fun showErrorAlert(message: String?) {

        if (message != null) {
            val activity = App.activity
            if (activity != null) {
                DialogRequestsSubmit(activity)
                    .setDialogMessage(Html.fromHtml(message))
                    .setDeniedText("")
                    .setSubmitText("تایید")
                    .setOnResultAction(object : DialogRequestsSubmit.OnResultAction {
                        override fun onSubmit() {

                        }

                        override fun onDenied() {

                        }
                    })
            }
        }
    }

    /**
     * Sums sales price times count for each item. An item whose price fails to convert adds 0
     * instead of aborting the whole total.
     */
    fun getCartTotal(items: List<ShoppingCart>): Int {

        var subtotal = 0

        items.forEach { cart ->

            val price = try {
                cart.sales_price.toInt() * cart.count
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }

            subtotal += price
        }

        return subtotal

    }

    /**
     * Gift items always use GIFT_STATIC_PRICE as their promotion price. For example, a gift with
     * sales price 5000 and count 2 adds (5000 − 1000) × 2 = 8000.
     */
    fun getCartTotalDiscount(items: List<ShoppingCart>): Int {

        var discount = 0

        items.forEach { cart ->

            val price = try {
                val sales_price = cart.sales_price.toInt()

                val promotion_price = if (cart.type == "gift") GIFT_STATIC_PRICE else cart.promotion_price.toInt()

                // A promotion price of 0, or one equal to the sales price, means no discount.
                // Otherwise the difference is counted per unit. Example: 5000 and 4000 with count
                // 2 add 2000.
                if (promotion_price == 0 || promotion_price == sales_price)
                    0
                else
                    (sales_price - promotion_price) * cart.count
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }

            discount += price
        }

        return discount

    }

    /**
     * Uses the same promotion rule as getCartTotalDiscount. For example, 5000 and 4000 with count
     * 2 pay 8000, which matches getCartTotal's 10000 minus the 2000 discount.
     */
    fun getCartTotalPayable(items: List<ShoppingCart>): Int {

        var payable = 0

        items.forEach { cart ->

            val price = try {
                val sales_price = cart.sales_price.toInt()

                val promotion_price = if (cart.type == "gift") GIFT_STATIC_PRICE else cart.promotion_price.toInt()

                if (promotion_price == 0 || promotion_price == sales_price)
                    cart.count * sales_price
                else
                    cart.count * promotion_price
            } catch (e: Exception) {
                e.printStackTrace()
                0
            }

            payable += price
        }

        return payable

    }

    /**
     * A null response body does nothing. The 403 and 404 branches need App.activity for their
     * dialog, while other codes only show a toast on the application context. Each branch reads
     * the body stream once, and a parse failure is caught and printed.
     */
    fun showRequestResponseError(code: Int, response: ResponseBody?, app: Application) {

        // Codes not matched here, such as 401 and 500, fall through to the toast branch.
        if (response != null && code == RESPONSE_CODE_WRONG_TOKEN) {

            App.activity?.run {
                try {
                    val error = Gson()
                        .fromJson(response.charStream(), ErrorWrapper::class.java)

                    DialogRequestsSubmit(this)
                        .setDialogMessage(error.data?.message ?: "")
                        .isCancelable(false)
                        .setDeniedText("")
                        .setSubmitText("تایید")
                        .setOnResultAction(object : DialogRequestsSubmit.OnResultAction {
                            override fun onSubmit() {
                                // force user to login
                                UserPreferences.getInstance(app).logout()
                                startActivity(Intent(this@run, LoginRegisterActivity::class.java))
                            }

                            override fun onDenied() {

                            }
                        })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (response != null && code == RESPONSE_CODE_DEPRICATED_VERSION) {

            App.activity?.run {
                try {
                    val error = Gson()
                        .fromJson(response.charStream(), ErrorWrapper::class.java)

                    DialogRequestsSubmit(this)
                        .setDialogMessage(error.data?.message ?: "")
                        .isCancelable(false)
                        .setDeniedText("")
                        .setSubmitText("تایید")
                        .setOnResultAction(object : DialogRequestsSubmit.OnResultAction {
                            override fun onSubmit() {
                                // force user to update app
                               openCafeBazaar(this@run, Intent.ACTION_VIEW)
                            }

                            override fun onDenied() {

                            }
                        })
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (response != null) {
            try {
                val error = Gson()
                    .fromJson(response.charStream(), ErrorWrapper::class.java)

                // A null message is passed straight to makeText.
                Toast.makeText(app, error.data?.message, Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * Returns 1 when the list of items with isFmcg == 1 passes isNotNullAndEmpty, and 0 otherwise.
     * This is an int flag, not a count.
     */
    fun hasCartFmcg(cart: List<ShoppingCart>) = if (cart.filter { cartItem -> cartItem.isFmcg == 1 }.isNotNullAndEmpty()) 1 else 0

}
