package ir.norlavia.modules

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import ir.norlavia.helpers.Consts
import ir.norlavia.model.entities.ShoppingCart
import ir.norlavia.model.repositories.ProductRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The grocery sale type and store 55701 chosen, as the store picker leaves them; cart and favourites empty. */
internal fun chooseGroceryStore(): Context {
    // On a device Retrofit and OkHttp see the Dalvik VM and answer on the main thread (the callbacks set LiveData values)
    System.setProperty("java.vm.name", "Dalvik")
    freshApp()
    val app = RuntimeEnvironment.getApplication()
    app.getSharedPreferences(Consts.USER_PREFS_KEY, Context.MODE_PRIVATE).edit()
        .putString(Consts.USER_SELECTED_SALE_TYPE_KEY, Consts.STATIC_GROCERY_TITLE)
        .putString(Consts.USER_SELECTED_WAREHOUSE, """{"id":1,"code":55701,"fmcg":1,"notfmcg":1}""")
        .commit()
    runBlocking(Dispatchers.IO) {
        repository().clearCart()
        repository().clearFavorites()
    }
    return app
}

internal fun repository() =
    ProductRepository.getInstance(RuntimeEnvironment.getApplication())

internal fun cartLine(productId: String) = runBlocking(Dispatchers.IO) { repository().getItem(productId) }

internal fun putInCart(
    pkpId: String, productId: String, count: Int, title: String,
    salePrice: String, promotionPrice: String, type: String? = null
) = runBlocking(Dispatchers.IO) {
    repository().updateItemCount(
        ShoppingCart(pkpId, productId, count, 10, title, salePrice, promotionPrice, "0", type, "", 0, 1), count
    )
}

/** Runs the main looper until [done] holds: server answers and Room reads arrive on background threads. */
internal fun waitFor(what: String, timeoutMs: Long = 20_000, done: () -> Boolean) = idleUntil(what, timeoutMs, done)

/** Lets [ms] of main-looper time pass (delayed posts run), with background work running meanwhile. */
internal fun letTimePass(ms: Long) {
    repeat((ms / 20).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(5) }
}

/** The visible rows' view with [id], laid out. */
internal fun RecyclerView.rows(id: Int): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return (0 until childCount).map { getChildAt(it).findViewById<View>(id) }
}

internal fun RecyclerView.rowTexts(id: Int) = rows(id).map { (it as TextView).text.toString() }
