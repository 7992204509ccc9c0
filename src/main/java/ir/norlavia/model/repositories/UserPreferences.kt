/*
 * Singleton wrapper around the private "user_prefs" SharedPreferences file that stores the
 * logged-in user's fields and a shipping price. getInstance must run first so the lateinit app is
 * set; every method reopens the file through it. Saving writes all nine user fields, logout
 * overwrites them with zero or empty values, and loading rebuilds a User from whatever is stored.
 */
package ir.norlavia.model.repositories

import android.app.Application
import android.content.Context
import ir.norlavia.model.entities.User

internal class UserPreferences private constructor() {

    /**
     * Writes every user field in one editor; apply() commits in memory at once and writes to disk
     * in the background.
     */
    fun saveUserInfo(user: User) {
        val preferences = app.getSharedPreferences(USER_PREF_DATA, Context.MODE_PRIVATE)
        preferences.edit().apply {
            putInt(KEY_USER_ID, user.id)
            putString(KEY_FIRST_NAME, user.firstName)
            putString(KEY_LAST_NAME, user.lastName)
            putString(KEY_MOBILE, user.mobile)
            putString(KEY_NATIONAL_CODE, user.nationalCode)
            putInt(KEY_BALANCE, user.balance)
            putString(KEY_EMAIL, user.email)
            putString(KEY_ROLE, user.role)
            putString(KEY_TOKEN, user.token)
        }.apply()
    }

    /**
     * Overwrites rather than removes the keys, so loadUserInfo afterwards returns a User with id 0
     * and empty strings, not null. The shipping price is left in place.
     */
    fun logout() {
        val preferences = app.getSharedPreferences(USER_PREF_DATA, Context.MODE_PRIVATE)
        preferences.edit().apply {
            putInt(KEY_USER_ID, 0)
            putString(KEY_FIRST_NAME, "")
            putString(KEY_LAST_NAME, "")
            putString(KEY_MOBILE, "")
            putString(KEY_NATIONAL_CODE, "")
            putInt(KEY_BALANCE, 0)
            putString(KEY_EMAIL, "")
            putString(KEY_ROLE, "")
            putString(KEY_TOKEN, "")
        }.apply()
    }

    /**
     * Missing keys fall back to 0 or "", so a fresh install also yields a non-null User with id 0.
     * Null is returned only when reading throws, for example when app was never set.
     */
    fun loadUserInfo(): User? {
        return try {
            val preferences = app.getSharedPreferences(USER_PREF_DATA, Context.MODE_PRIVATE)
            User(
                preferences.getInt(KEY_USER_ID, 0),
                preferences.getString(KEY_FIRST_NAME, ""),
                preferences.getString(KEY_LAST_NAME, ""),
                preferences.getString(KEY_MOBILE, ""),
                preferences.getString(KEY_NATIONAL_CODE, ""),
                preferences.getInt(KEY_BALANCE, 0),
                preferences.getString(KEY_EMAIL, ""),
                preferences.getString(KEY_ROLE, ""),
                preferences.getString(KEY_TOKEN, "")
            )
        } catch (e: Exception) {
            // UninitializedPropertyAccessException is a RuntimeException, so an unset app lands
            // here.
            e.printStackTrace()
            null
        }
    }

    /**
     * Shares the user file, so the stored price survives logout.
     */
    fun saveShippingPrice(price: Int) {
        val preferences = app.getSharedPreferences(USER_PREF_DATA, Context.MODE_PRIVATE)
        preferences.edit().apply {
            putInt(SHIPPING_PRICE, price)
        }.apply()
    }

    /**
     * Returns 0 when no price has been saved, so callers cannot tell an unsaved price from a saved
     * zero; null only signals an exception.
     */
    fun loadShippingPrice(): Int? {
        return try {
            val preferences = app.getSharedPreferences(USER_PREF_DATA, Context.MODE_PRIVATE)
            preferences.getInt(SHIPPING_PRICE, 0)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object {
        /**
         * Set by getInstance and replaced on every call with the latest Application.
         */
        private lateinit var app: Application
        private var repo: UserPreferences? = null
        private const val USER_PREF_DATA = "user_prefs"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_FIRST_NAME = "user_first_name"
        private const val KEY_LAST_NAME = "user_last_name"
        private const val KEY_MOBILE = "user_mobile"
        private const val KEY_NATIONAL_CODE = "user_national_code"
        /**
         * The stored key strings must stay the same, or data saved under the old names will no
         * longer load.
         */
        private const val KEY_BALANCE = "user_balance_code"
        private const val KEY_EMAIL = "user_email_code"
        private const val KEY_ROLE = "user_role"
        private const val KEY_TOKEN = "user_token"
        private const val SHIPPING_PRICE = "shipping_price"

        /**
         * Creates the instance once; later calls return it and only refresh app.
         */
        fun getInstance(application: Application): UserPreferences {
            app = application
            if (repo == null)
                repo = UserPreferences()
            return repo!!
        }
    }

}
