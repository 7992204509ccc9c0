package ir.norlavia.modules

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import java.time.Duration
import ir.norlavia.R
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.SaleType
import ir.norlavia.model.entities.User
import ir.norlavia.model.entities.Warehouse
import ir.norlavia.model.repositories.UserInfoRepository
import ir.norlavia.server.ShopServer
import org.robolectric.RuntimeEnvironment
import androidx.room.RoomDatabase
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.lang.reflect.Modifier
import org.robolectric.Shadows.shadowOf

// Steps the home, profile and login tests share: the state a user reaches before these screens.

val app: Application get() = RuntimeEnvironment.getApplication()

/** Runs the main looper (server answers, Room, layout) until [done] holds. */
fun idleUntil(what: String, timeoutMs: Long = 20000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for: $what" }
        Thread.sleep(20)
    }
}

/**
 * Each test gets a new Application, but the app's singletons outlive it: the repositories (with their LiveData
 * and, in UserPreferences, the earlier Application's preferences holding its login) and the Room database.
 * Lets the earlier test's server answers land first, then drops them so this test's Application builds its own.
 */
fun freshApp() {
    ShopServer.ensureStarted()
    val client = Class.forName("ir.norlavia.model.remote.RetrofitClient").getDeclaredField("retrofit")
        .apply { isAccessible = true }.get(null) as Retrofit?
    val calls = (client?.callFactory() as OkHttpClient?)?.dispatcher
    val end = System.currentTimeMillis() + 10000
    while (calls != null && calls.runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(20)
    shadowOf(Looper.getMainLooper()).idle()
    for (name in listOf("model.repositories.UserInfoRepository", "model.repositories.UserPreferences",
        "model.repositories.ProductRepository", "model.repositories.AddressRepository",
        "model.repositories.MarketsInfoRepository", "model.repositories.TransactionRepository",
        "modules.homepage.home.HomeRepository", "modules.orderList.OrderListRepository", "model.localadata.AppDataBase")) {
        val type = Class.forName("ir.norlavia.$name")
        for (f in type.declaredFields.filter { Modifier.isStatic(it.modifiers) && it.type == type }) {
            f.isAccessible = true
            (f.get(null) as? RoomDatabase)?.close()
            f.set(null, null)
        }
    }
}

/** The state after the store picker: grocery in the central online store (55701), tutorial seen. */
fun storeChosen() {
    freshApp()
    Consts.saveSaleTypes(app, SaleType(1, 1))
    Consts.saveSelectedSaleType(app, "سوپرمارکتی")
    Consts.saveSelectedCity(app, Warehouse(cityId = 1, cityName = "tehran", cityNameFa = "تهران", code = 55701,
        name = "فروشگاه - اینترنتی مرکزی", phone = "02188055701", address = null, id = 55701, imageUrl = null,
        status = "active", hasMap = 0, isWalletInFmcg = 1, isWalletInNotFmcg = 1, fmcg = 1, notfmcg = 1, isJet = 0))
    app.getSharedPreferences("show_case_prefs", 0).edit()
        .putBoolean("SALE_TYPE", true).putBoolean("STORE", true).putBoolean("CATEGORY", true).putBoolean("CART", true).commit()
}

/** The seeded customer 09120000001 logged in, as the login flow leaves it. */
fun loggedIn() {
    UserInfoRepository.getInstance(app).saveUserInfo(User(1, "علی", "رضایی", "09120000001", "0012345678", 0,
        "ali@example.com", "customer", "seed-token-1"))
}

/** A finger lifted on [v]: PrimaryButton takes its clicks from the touch stream. */
fun touchUp(v: View) {
    val t = SystemClock.uptimeMillis()
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1f, 1f, 0))
}

/** Types [digits] on the app's KeyboardView. */
fun typeOn(keyboard: View, digits: String) {
    val keys = intArrayOf(R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4, R.id.key_5, R.id.key_6,
        R.id.key_7, R.id.key_8, R.id.key_9)
    digits.forEach { keyboard.findViewById<View>(keys[it - '0']).performClick() }
}

fun <T : View> ViewGroup.all(type: Class<T>): List<T> {
    val out = mutableListOf<T>()
    fun walk(v: View) {
        if (type.isInstance(v)) out.add(type.cast(v))
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(this)
    return out
}
