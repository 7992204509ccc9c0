// Stand-in for the shop backend (api/v1) and the map service (map/), used by the tests and by local runs:
// one JDK HttpServer on 127.0.0.1 at a free port, its state in memory, seeded from stubs/server/shop-data.json.
// Billing answers unpaid; only test code marks a payment paid, through paidOrders / paidCharges.
package ir.norlavia.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import org.junit.runner.Description
import org.junit.runner.notification.RunListener

object ShopServer {
    // Robolectric loads test classes again in its sandbox, so one server per JVM and the state tests
    // touch are kept in the JVM-wide system properties, in JDK types every class loader shares.
    private val shared: MutableMap<Any, Any> = System.getProperties()

    @Suppress("UNCHECKED_CAST")
    private fun <T : Any> sharedValue(key: String, make: () -> T): T =
        synchronized(shared) { shared.getOrPut("norlavia.shop.$key", make) as T }

    /** Order ids whose payment counts as done. Only tests change it; no request can. */
    val paidOrders: MutableSet<Int> = sharedValue("paidOrders") { Collections.synchronizedSet(HashSet<Int>()) }

    /** Wallet charge ids whose payment counts as done. Only tests change it; no request can. */
    val paidCharges: MutableSet<Int> = sharedValue("paidCharges") { Collections.synchronizedSet(HashSet<Int>()) }

    /** The last sign-in code sent to each mobile, as printed on the log. */
    internal val codes: MutableMap<String, String> = sharedValue("codes") { ConcurrentHashMap<String, String>() }

    val port: Int get() = (shared["norlavia.shop.port"] as String?)?.toInt() ?: 0
    internal lateinit var shop: ShopState

    fun ensureStarted(): ShopServer {
        synchronized(shared) {
            if (shared["norlavia.shop.port"] == null) {
                shop = ShopState(loadData())
                val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
                s.createContext("/") { handle(it) }
                s.start()
                shared["norlavia.shop.port"] = s.address.port.toString()
                println("ShopServer: listening on http://127.0.0.1:$port/ (api/v1/, map/)")
            }
        }
        // The app runs on Robolectric here: Retrofit and OkHttp take their Android platform (answers
        // delivered on the main looper, as on a phone) only when the VM is named Dalvik.
        System.setProperty("java.vm.name", "Dalvik")
        System.setProperty("norlavia.api.url", "http://127.0.0.1:$port/api/v1/")
        System.setProperty("norlavia.map.url", "http://127.0.0.1:$port/map/")
        return this
    }

    /** The last sign-in code sent to [mobile], as printed on the log. */
    fun smsCode(mobile: String): String? = codes[mobile]

    /** The last Bahar payment code sent for order [orderId], as printed on the log. */
    fun baharCode(orderId: Int): String? = codes["bahar:$orderId"]

    /** Makes [code] the next Bahar payment code sent (a real one may start with 0). */
    fun nextBaharCode(code: String) { codes["bahar:next"] = code }

    @JvmStatic
    fun main(args: Array<String>) {
        ensureStarted()
        println("norlavia.api.url=" + System.getProperty("norlavia.api.url"))
        println("norlavia.map.url=" + System.getProperty("norlavia.map.url"))
    }

    private fun loadData(): JsonObject {
        val file = File("stubs/server/shop-data.json")
        val text = if (file.isFile) file.readText()
        else ShopServer::class.java.classLoader.getResourceAsStream("shop-data.json")?.reader()?.readText()
            ?: error("shop-data.json not found (run from the project root)")
        return JsonParser.parseString(text).asJsonObject
    }

    private fun handle(ex: HttpExchange) {
        val answer = try {
            val req = Req(ex)
            when {
                req.path.startsWith("/api/v1/") -> shop.api(req)
                req.path.startsWith("/map/") -> shop.map(req)
                req.path.startsWith("/pay/") -> Answer(200, null, payPage(req.path))
                else -> throw ApiError(404, "not found")
            }
        } catch (e: ApiError) {
            Answer(e.code, errorBody(e.code, e.message))
        } catch (e: Exception) {
            e.printStackTrace()
            Answer(500, errorBody(500, e.toString()))
        }
        val bytes = (answer.html ?: gson.toJson(answer.json)).toByteArray()
        ex.responseHeaders.add("Content-Type", if (answer.html != null) "text/html; charset=utf-8" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(answer.code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun errorBody(code: Int, message: String?) =
        obj("status" to "error", "code" to code, "data" to obj("message" to message))

    // The payment page of the billing stand-in: it never takes a payment.
    private fun payPage(path: String) =
        "<html><body dir=\"rtl\"><h3>درگاه آزمایشی</h3><p>پرداخت انجام نشد (${path.removePrefix("/pay/")}).</p></body></html>"
}

/** Starts the server before any test runs (surefire's listener setting in pom.xml). */
class ShopServerListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        ShopServer.ensureStarted()
    }
}

internal val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

internal class ApiError(val code: Int, message: String) : Exception(message)

internal class Answer(val code: Int, val json: JsonElement?, val html: String? = null)

internal class Req(ex: HttpExchange) {
    val method: String = ex.requestMethod
    val path: String = ex.requestURI.rawPath
    val headers = ex.requestHeaders
    val body: String = ex.requestBody.readBytes().toString(Charsets.UTF_8)
    val query = parse(ex.requestURI.rawQuery)
    val form = if (headers.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true) parse(body) else emptyMap()

    /** A form field, else a query parameter. */
    fun p(name: String): String? = form[name] ?: query[name]
    fun need(name: String): String = p(name)?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "مقدار $name ارسال نشده است")

    private fun parse(s: String?): Map<String, String> =
        s?.split("&")?.filter { it.isNotEmpty() }?.associate {
            val k = it.substringBefore("=")
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        } ?: emptyMap()
}

/** A JsonObject from pairs; values go through Gson (JsonElements are kept as they are). */
internal fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply {
    pairs.forEach { (k, v) -> add(k, if (v is JsonElement) v else gson.toJsonTree(v)) }
}

internal fun JsonObject.s(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
internal fun JsonObject.i(key: String): Int = s(key)?.toIntOrNull() ?: 0
internal fun JsonObject.objs(key: String): List<JsonObject> = getAsJsonArray(key)?.map { it.asJsonObject } ?: emptyList()
internal fun JsonObject.ints(key: String): List<Int> = getAsJsonArray(key)?.map { it.asInt } ?: emptyList()
internal fun JsonObject.without(vararg keys: String): JsonObject = deepCopy().apply { keys.forEach { remove(it) } }
