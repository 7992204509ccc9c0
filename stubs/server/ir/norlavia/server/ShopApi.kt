// The shop backend of the stand-in server (ShopServer): every api/v1 endpoint of the app's ApiServices,
// answered from the in-memory state (catalogue, stock, users, tokens, addresses, slots, orders, wallet).
package ir.norlavia.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.random.Random

internal class ShopState(val data: JsonObject) {
    private val version = data.i("version")
    private val warehouses = data.objs("warehouses")
    private val products = data.objs("products")
    private val users = data.objs("users").toMutableList()
    private val tokens = data.getAsJsonObject("tokens").entrySet().associate { it.key to it.value.asString }.toMutableMap()
    private val wallet = data.objs("wallet").toMutableList()
    private val addresses = data.objs("addresses").toMutableList()
    private val categoryTrees = data.getAsJsonObject("categories")
    private val categories = mutableMapOf<String, JsonObject>().also { m ->
        fun walk(c: JsonObject) { m[c.s("id")!!] = c; c.objs("child").forEach(::walk) }
        listOf("fmcg", "notfmcg").forEach { t -> categoryTrees.objs(t).forEach(::walk) }
    }
    private val codes = ShopServer.codes
    private val slotOrders = mutableMapOf<String, Int>()
    private val usedCodes = mutableSetOf<Pair<Int, String>>()
    private val orders = mutableListOf<Order>()
    private val charges = mutableListOf<Charge>()

    class Line(val product: JsonObject, val count: Int, val gift: Boolean, val unit: Int)
    class Charge(val id: Int, val userId: Int, val amount: Int, val createdAt: Long)
    class Order(
        val id: Int, val userId: Int, val warehouse: Int, val lines: List<Line>, val subtotal: Int, val discount: Int,
        val shipping: Int, val payable: Int, val paymentType: String, val slot: JsonObject?, val address: JsonObject,
        val shippingAddress: String, val contact: String, val description: String, var status: String,
        val tracking: String, val createdAt: Long, val ayandehToken: String, var otp: String = ""
    )

    private val routes: Map<String, Pair<Boolean, (Req) -> Any?>> = mapOf(
        // sign-in and profile
        "sendsms2" to (false to ::sendSms2), "verifymobilenumber2" to (false to ::verify2), "register2" to (false to ::register2),
        "sendsms" to (true to ::sendSms), "verifymobilenumber" to (true to ::verify), "register" to (true to ::register),
        "login" to (true to ::login), "forgetPassword" to (true to ::forgetPassword), "changePassword" to (true to ::changePassword),
        "updateuserinfo" to (true to ::updateUserInfo), "getUserInfo" to (true to { r -> userJson(authUser(r), r.p("token")) }),
        // stores and catalogue
        "getsaletype" to (true to { _ -> obj("fmcg" to saleTypeCount("fmcg"), "notfmcg" to saleTypeCount("notfmcg")) }),
        "cityList" to (true to ::cityList), "allcity" to (true to ::allCity),
        "storesinpolygon" to (true to { r -> warehouses.filter { r.need("id").toInt() in it.ints("jetPolygons") }.map(::whJson) }),
        "schedulestoresinpolygon" to (false to { r -> warehouses.filter { r.need("id").toInt() in it.ints("scheduledPolygons") }.map(::whJson) }),
        "home" to (true to ::home), "menu" to (true to { _ -> obj("categories" to categoryTrees["notfmcg"], "categories_fmcg" to categoryTrees["fmcg"]) }),
        "maincategory2" to (false to { _ -> JsonArray().apply { categoryTrees.objs("fmcg").forEach { add(it.without("child")) } } }),
        "search" to (true to ::search), "searchsuggestion" to (true to ::suggestions),
        "productbyid" to (true to { r -> productJson(inWarehouse(r.need("warehouseid")).find { it.s("product_id") == r.p("id") }) }),
        "productbyidnotfmcg" to (true to { r -> productJson(products.find { it.s("product_id") == r.p("id") && it.i("is_fmcg") == 0 }) }),
        "productsbycategoryid" to (true to { r -> listed(inWarehouse(r.need("warehouseid")), r.p("is_fmcg")).filter { inCategory(it, r.p("categoryid")) }.map(::detail) }),
        "productsbycategoryidnotfmcg" to (true to { r -> listed(products, "0").filter { inCategory(it, r.p("categoryid")) }.map(::detail) }),
        "productsbytagid" to (true to { r -> listed(inWarehouse(r.need("warehouseid")), r.p("is_fmcg")).filter { r.need("tag").toInt() in it.ints("tags") }.map(::detail) }),
        "recommendation" to (true to { r -> listed(inWarehouse(r.need("warehouseid")), null).filter { it.i("inventory") > 0 }.sortedByDescending { it.i("sale_price") - price(it) }.take(4).map(::detail) }),
        // cart and checkout
        "checkbasket" to (false to ::checkBasket), "free" to (false to { _ -> obj("status" to "ok", "price_free" to data.i("freeShippingOver")) }),
        "shippingprice" to (true to ::shippingPrice), "checkcode" to (true to ::checkCode),
        "getwarehousegateways" to (true to { r -> gateways(r.need("warehouse_id").toInt()).map { it.without("warehouses").apply { addProperty("Warehouse_Code", r.p("warehouse_id")) } } }),
        "deliverytime" to (true to ::deliveryTimes), "newjetdeliverytime" to (true to ::jetTimes),
        "submitorder" to (true to ::submitOrder), "submitordernew" to (true to ::submitOrderWallet),
        "submitorderbahar" to (true to ::submitOrderBahar), "submitordersharestan" to (true to ::submitOrderSharestan),
        "ayandehpaycheck" to (true to ::ayandehPayCheck),
        "baharwallet" to (false to ::baharWallet), "baharsms" to (false to ::baharSms), "baharpay" to (false to ::baharPay),
        // orders, wallet, addresses
        "orderlist" to (true to ::orderList), "orderdetaillist" to (true to ::orderDetail),
        "chargebalance" to (true to ::chargeBalance), "chargelist" to (true to ::chargeList),
        "useraddresslist" to (true to { r -> val u = authUser(r); addresses.filter { it.i("User_id") == u.i("Id") } }),
        "useraddresslistbypolygon" to (true to { r -> val u = authUser(r); addresses.filter { it.i("User_id") == u.i("Id") && it.s("Polygon") == r.p("polygon") } }),
        "insertuseraddress" to (true to { r -> saveAddress(r, null) }), "updateuseraddress" to (true to { r -> saveAddress(r, r.need("id")) }),
        "deluseraddress" to (true to ::deleteAddress),
    )

    /** Bare answers (no Wrapper): the app parses these types directly. */
    private val bare = setOf("free", "submitorderbahar", "baharwallet", "baharsms", "baharpay")

    fun api(r: Req): Answer {
        val name = r.path.removePrefix("/api/v1/").trimEnd('/')
        val (versioned, fn) = routes[name] ?: throw ApiError(404, "مسیر $name وجود ندارد")
        if (versioned && r.p("version") != version.toString())
            throw ApiError(404, "نسخه برنامه قدیمی است، لطفا برنامه را به روز کنید")
        val result = fn(r)
        if (result is Answer) return result
        val json = result as? JsonElement ?: gson.toJsonTree(result)
        return Answer(200, if (name in bare) json else obj("status" to "ok", "code" to 200, "data" to json, "errors" to null))
    }

    fun map(r: Req): Answer = MapService(data).answer(r)

    // ---- users and sign-in ----

    private fun mobileOf(r: Req) = r.need("mobile").also {
        if (!Regex("09\\d{9}").matches(it)) throw ApiError(400, "شماره موبایل معتبر نیست")
    }

    private fun user(mobile: String?) = users.find { it.s("Mobile") == mobile }

    private fun authUser(r: Req): JsonObject {
        val mobile = tokens[r.p("token") ?: ""]
        if (mobile == null || (r.p("mobile") != null && r.p("mobile") != mobile))
            throw ApiError(403, "نشست شما منقضی شده است، لطفا دوباره وارد شوید")
        return user(mobile) ?: throw ApiError(403, "کاربر یافت نشد، لطفا دوباره وارد شوید")
    }

    private fun newToken(mobile: String) = UUID.randomUUID().toString().also { tokens[it] = mobile }

    private fun sendCode(mobile: String): String {
        val code = Random.nextInt(1000, 10000).toString()
        codes[mobile] = code
        // The verification code is only printed to standard output and kept in ShopServer.codes,
        // while the live backend texts it to the phone as the answer message claims.
        println("ShopServer SMS to $mobile: code $code")
        return code
    }

    private fun checkCodeOf(mobile: String, code: String?) {
        if (code == null || codes[mobile] != code) throw ApiError(400, "کد وارد شده اشتباه است")
    }

    private fun balance(userId: Int) = wallet.filter { it.i("User_id") == userId }.sumOf { it.i("Amount") } +
        charges.filter { it.userId == userId && it.id in ShopServer.paidCharges }.sumOf { it.amount }

    private fun userJson(u: JsonObject, token: String? = null) = u.without("password", "bahar").apply {
        addProperty("Balance", balance(u.i("Id")))
        addProperty("token", token ?: tokens.entries.lastOrNull { it.value == u.s("Mobile") }?.key)
    }

    private fun verifyAnswer(u: JsonObject?, mobile: String) = if (u == null)
        obj("message" to "کاربر جدید، لطفا اطلاعات خود را تکمیل کنید")
    else obj("user_id" to u.i("Id"), "token" to newToken(mobile), "First_name" to u.s("First_name"), "Last_name" to u.s("Last_name"),
        "National_code" to u.s("National_code"), "Email" to u.s("Email"), "price_free" to data.i("freeShippingOver"), "message" to null)

    private fun sendSms2(r: Req): Any { sendCode(mobileOf(r)); return obj("status" to "ok") }

    private fun verify2(r: Req): Any {
        val mobile = mobileOf(r)
        checkCodeOf(mobile, r.p("code"))
        if (user(mobile) != null) codes.remove(mobile)
        return verifyAnswer(user(mobile), mobile)
    }

    private fun newUser(mobile: String, first: String, last: String, national: String?, email: String?, password: String) =
        obj("Id" to (users.maxOf { it.i("Id") } + 1), "First_name" to first, "Last_name" to last, "Mobile" to mobile,
            "National_code" to (national ?: ""), "Email" to (email ?: ""), "Role" to "customer", "password" to password, "bahar" to 0)
            .also { users.add(it) }

    private fun register2(r: Req): Any {
        val mobile = mobileOf(r)
        checkCodeOf(mobile, r.p("code"))
        if (user(mobile) != null) throw ApiError(400, "این شماره قبلا ثبت نام شده است")
        newUser(mobile, r.need("firstname"), r.need("lastname"), r.p("nationalcode"), r.p("email"), "")
        codes.remove(mobile)
        return verifyAnswer(user(mobile), mobile)
    }

    private fun sendSms(r: Req): Any {
        sendCode(mobileOf(r))
        return obj("code" to null, "user_id" to null, "token" to null, "message" to "کد تایید پیامک شد")
    }

    private fun verify(r: Req): Any {
        val mobile = mobileOf(r)
        checkCodeOf(mobile, r.p("code"))
        codes.remove(mobile)
        return obj("code" to null, "user_id" to user(mobile)?.i("Id"), "token" to newToken(mobile), "message" to null)
    }

    private fun register(r: Req): Any {
        val mobile = mobileOf(r)
        if (tokens[r.p("token") ?: ""] != mobile) throw ApiError(403, "نشست شما منقضی شده است، لطفا دوباره وارد شوید")
        if (user(mobile) != null) throw ApiError(400, "این شماره قبلا ثبت نام شده است")
        val u = newUser(mobile, r.need("firstname"), r.need("lastname"), r.p("nationalcode"), r.p("email"), r.need("password"))
        return obj("code" to null, "user_id" to u.i("Id"), "token" to r.p("token"), "message" to "ثبت نام انجام شد")
    }

    private fun login(r: Req): Any {
        val u = user(r.p("mobile"))
        if (u == null || u.s("password").isNullOrEmpty() || u.s("password") != r.p("password"))
            throw ApiError(400, "شماره موبایل یا رمز عبور اشتباه است")
        return userJson(u, newToken(u.s("Mobile")!!))
    }

    private fun forgetPassword(r: Req): Any {
        val u = user(mobileOf(r)) ?: throw ApiError(400, "کاربری با این شماره ثبت نشده است")
        val password = Random.nextInt(100000, 1000000).toString()
        u.addProperty("password", password)
        // The new password is only printed here, while the live backend sends it to the phone by
        // text message.
        println("ShopServer SMS to ${u.s("Mobile")}: new password $password")
        return obj("code" to null, "user_id" to u.i("Id"), "token" to null, "message" to "رمز عبور جدید پیامک شد")
    }

    private fun changePassword(r: Req): Any {
        val u = authUser(r)
        if (u.s("password") != r.p("oldpass")) throw ApiError(400, "رمز عبور فعلی اشتباه است")
        u.addProperty("password", r.need("newpass"))
        return userJson(u, r.p("token"))
    }

    private fun updateUserInfo(r: Req): Any {
        val u = authUser(r)
        u.addProperty("First_name", r.need("first_name"))
        u.addProperty("Last_name", r.need("last_name"))
        u.addProperty("National_code", r.p("national_code") ?: "")
        u.addProperty("Email", r.p("email") ?: "")
        return obj("code" to null, "user_id" to u.i("Id"), "token" to r.p("token"), "message" to "اطلاعات شما ذخیره شد")
    }

    // ---- stores ----

    private fun saleTypeCount(key: String) = if (warehouses.any { it.i(key) == 1 && it.s("status") == "active" }) 1 else 0

    private fun whJson(w: JsonObject) = w.without("shipping", "jetPolygons", "scheduledPolygons", "slots", "jetSlots")

    private fun warehouse(code: String?) = warehouses.find { it.s("code") == code } ?: throw ApiError(400, "فروشگاه یافت نشد")

    private fun cityList(r: Req) = warehouses.filter { it.i(if (r.need("is_fmcg") == "1") "fmcg" else "notfmcg") == 1 }.map(::whJson)

    private fun allCity(r: Req): JsonArray {
        val key = if (r.need("is_fmcg") == "1") "fmcg" else "notfmcg"
        return JsonArray().apply {
            data.objs("provinces").forEach { p ->
                val cities = p.objs("City").map { c ->
                    c.without("shops").apply { add("Shop", gson.toJsonTree(c.ints("shops").map { whJson(warehouse(it.toString())) })) }
                }.filter { c -> c.objs("Shop").any { it.i(key) == 1 } }
                if (cities.isNotEmpty()) add(p.without("City").apply { add("City", gson.toJsonTree(cities)) })
            }
        }
    }

    // ---- catalogue ----

    private fun inWarehouse(code: String) = warehouse(code).i("code").let { c -> products.filter { c in it.ints("warehouses") } }

    /** Products a list shows: no gift items, and only the asked sale type when one is given. */
    private fun listed(list: List<JsonObject>, isFmcg: String?) =
        list.filter { it.get("gift") == null && (isFmcg.isNullOrEmpty() || it.s("is_fmcg") == isFmcg) }

    private fun subtree(id: String): Set<String> {
        val out = mutableSetOf<String>()
        fun walk(c: JsonObject) { out.add(c.s("id")!!); c.objs("child").forEach(::walk) }
        categories[id]?.let(::walk)
        return out
    }

    private fun inCategory(p: JsonObject, id: String?) = id.isNullOrEmpty() || id == "0" || p.s("category_id") in subtree(id)

    /** The price a buyer pays for one: the promotion price when there is one, else the sale price. */
    private fun price(p: JsonObject) = p.i("promotion_price").takeIf { it > 0 && it != p.i("sale_price") } ?: p.i("sale_price")

    private fun brand(p: JsonObject) = data.objs("brands").find { it.i("id") == p.i("brand") }

    private fun detail(p: JsonObject) = p.without("brand", "tags", "warehouses", "photos", "features", "kinds", "gift").apply {
        addProperty("product_main_photo", p.getAsJsonArray("photos").firstOrNull()?.asString)
        addProperty("category_name", categories[p.s("category_id")]?.s("title") ?: "")
        addProperty("brand_title", brand(p)?.s("title"))
        addProperty("brand_logo", brand(p)?.s("logo"))
        if (!has("sale_price_gift")) addProperty("sale_price_gift", "0")
    }

    /** A product the store doesn't hold is answered without product_detail: the app then says so and closes. */
    private fun productJson(p: JsonObject?): JsonObject = if (p == null) obj("product_detail" to null,
        "detail_image_array" to emptyList<Any>(), "product_feauture" to emptyList<Any>(), "product_kind" to emptyList<Any>()) else obj(
        "product_detail" to detail(p),
        "detail_image_array" to p.getAsJsonArray("photos").map { obj("Image_url" to it.asString) },
        "product_feauture" to p.getAsJsonArray("features").mapIndexed { i, f ->
            obj("id" to "${p.s("product_id")}$i", "product_id" to p.s("product_id"), "title" to f.asJsonArray[0].asString,
                "value_of_feauture" to f.asJsonArray[1].asString)
        },
        "product_kind" to p.objs("kinds").map { k ->
            k.deepCopy().apply {
                addProperty("Id", p.s("product_kind_price_id")); addProperty("product_kind_id", p.s("product_kind_price_id"))
                addProperty("Product_id", p.s("product_id")); addProperty("Category_id", p.s("category_id"))
                addProperty("Brand_id", p.s("brand")); addProperty("Sales_price", p.s("sale_price"))
                addProperty("Promotion_price", p.s("promotion_price")); addProperty("Max_order", p.s("max_order"))
                addProperty("Saleable_count", p.s("inventory"))
            }
        })

    private fun search(r: Req): List<JsonObject> {
        val text = r.p("search")?.trim() ?: ""
        return listed(inWarehouse(r.need("warehouseid")), r.p("is_fmcg"))
            .filter { inCategory(it, r.p("categoryid")) && it.s("product_title")!!.contains(text, ignoreCase = true) }.map(::detail)
    }

    private fun suggestions(r: Req): List<JsonObject> {
        val text = r.p("search")?.trim() ?: ""
        if (text.length < 2) return emptyList()
        return listed(inWarehouse(r.need("warehouseid")), r.p("is_fmcg"))
            .filter { it.s("product_title")!!.contains(text, ignoreCase = true) }
            .groupBy { it.s("category_id")!! }
            .map { (id, list) -> obj("Category_id" to id, "Category_title" to categories[id]?.s("title"), "Count" to list.size.toString(), "Product_title" to text) }
    }

    private fun home(r: Req): JsonArray {
        val fmcg = r.need("fmcg")
        val stock = inWarehouse(r.need("warehouse_id"))
        return JsonArray().apply {
            data.getAsJsonObject("home").objs(if (fmcg == "1") "fmcg" else "notfmcg").forEach { row ->
                val items: List<JsonObject> = when (row.s("type")) {
                    "products" -> listed(stock, fmcg).filter { row.i("tag") in it.ints("tags") }.map(::detail)
                    "gift" -> stock.filter { it.get("gift") != null }.map(::detail)
                    else -> row.objs("items").map { it.deepCopy().apply { addProperty("is_fmcg", fmcg.toInt()) } }
                }
                if (items.isNotEmpty()) add(obj("type" to row.s("type"), "title" to row.s("title"), "description" to row.s("description"),
                    "clicktype" to row.s("clicktype"), "clickid" to row.s("clickid"), "fmcg" to fmcg.toInt(), "data" to items))
            }
        }
    }

    // ---- cart, prices, codes, slots ----

    /** The sent cart (a JSON array of the app's ShoppingCart) matched with the warehouse's products. */
    private fun cart(r: Req, warehouse: JsonObject): List<Pair<JsonObject, JsonObject?>> {
        val sent = try { JsonParser.parseString(r.need("cart")).asJsonArray.map { it.asJsonObject } }
        catch (e: Exception) { throw ApiError(400, "سبد خرید نامعتبر است") }
        val stock = inWarehouse(warehouse.s("code")!!)
        return sent.map { line -> line to stock.find { it.s("product_kind_price_id") == line.s("pkp_id") } }
    }

    private fun lines(r: Req, warehouse: JsonObject, check: Boolean): List<Line> = cart(r, warehouse).mapNotNull { (line, p) ->
        val count = line.i("count")
        val gift = line.s("type") == "gift"
        if (p == null || (gift && p.get("gift") == null)) {
            if (check) throw ApiError(400, "کالای ${line.s("productName")} در این فروشگاه موجود نیست") else null
        } else {
            val limit = minOf(p.i(if (gift) "max_sales" else "max_order"), p.i("inventory"))
            if (check && (count < 1 || count > limit)) throw ApiError(400, "موجودی کالای ${p.s("product_title")} کافی نیست")
            Line(p, count, gift, if (gift) p.i("sale_price_gift") else price(p))
        }
    }

    private fun checkBasket(r: Req) = cart(r, warehouse(r.need("warehouseid"))).mapNotNull { (_, p) ->
        p?.takeIf { it.s("is_fmcg") == r.p("fmcg") }?.let {
            obj("Id" to it.s("product_kind_price_id"), "Max_order" to it.i("max_order"), "Inventory" to it.i("inventory"),
                "Promotion_price" to it.s("promotion_price"), "Sales_price" to it.s("sale_price"))
        }
    }

    private fun shipping(w: JsonObject, isJet: Boolean, fmcg: Boolean, lines: List<Line>, price: Int): Int {
        val s = w.getAsJsonObject("shipping")
        return when {
            !fmcg -> s.i("perAppliance") * lines.sumOf { it.count }
            price >= data.i("freeShippingOver") -> 0
            isJet -> s.i("jetPrice")
            else -> s.i("price")
        }
    }

    private fun shippingPrice(r: Req): String {
        authUser(r)
        val w = warehouse(r.need("warehouseid"))
        val lines = lines(r, w, false)
        return shipping(w, r.p("is_jet") == "true", r.p("is_fmcg") != "0", lines, r.need("price").toInt()).toString()
    }

    private fun discount(user: JsonObject, code: String, price: Int, isJet: Boolean): Int {
        val c = data.objs("discountCodes").find { it.s("code").equals(code.trim(), ignoreCase = true) }
            ?: throw ApiError(400, "کد تخفیف معتبر نیست")
        when {
            c.get("expired") != null -> throw ApiError(400, "مهلت استفاده از این کد تخفیف تمام شده است")
            c.get("jetOnly") != null && !isJet -> throw ApiError(400, "این کد فقط برای ارسال فوری است")
            price < c.i("minPrice") -> throw ApiError(400, "حداقل خرید برای این کد ${c.i("minPrice") / 10} تومان است")
            c.get("oncePerUser") != null && (user.i("Id") to c.s("code")!!) in usedCodes -> throw ApiError(400, "شما قبلا از این کد استفاده کرده اید")
        }
        val off = if (c.has("percent")) minOf(price * c.i("percent") / 100, c.i("max")) else c.i("amount")
        return minOf(off, price)
    }

    private fun checkCode(r: Req) = discount(authUser(r), r.need("code"), r.need("price").toInt(), r.p("is_jet") == "true")

    private fun gateways(code: Int) = data.objs("gateways").filter { code in it.ints("warehouses") }

    private val dayNames = mapOf(DayOfWeek.SATURDAY to "شنبه", DayOfWeek.SUNDAY to "یکشنبه", DayOfWeek.MONDAY to "دوشنبه",
        DayOfWeek.TUESDAY to "سه شنبه", DayOfWeek.WEDNESDAY to "چهارشنبه", DayOfWeek.THURSDAY to "پنجشنبه", DayOfWeek.FRIDAY to "جمعه")

    /** Slots of one day; a polygon outside the warehouse's area gets capacity -100 (no service there). */
    private fun day(w: JsonObject, jet: Boolean, date: LocalDate, polygon: String, served: Boolean, fromHour: Int = -1): List<JsonObject> {
        val conf = w.getAsJsonObject(if (jet) "jetSlots" else "slots") ?: return emptyList()
        val d = date.format(DateTimeFormatter.BASIC_ISO_DATE)
        return conf.getAsJsonArray("times").map { it.asString }.withIndex()
            .filter { it.value.substringBefore("-").toInt() > fromHour }.map { (i, time) ->
                val id = "${if (jet) "J" else "S"}${w.s("code")}-$d-$i"
                obj("Id" to id, "Capacity" to if (served) conf.i("capacity") else -100, "City_zone_id" to "",
                    "Date" to d, "Day" to dayNames[date.dayOfWeek], "Day_id" to date.dayOfWeek.value.toString(),
                    "Orders" to if (served) slotOrders[id] ?: 0 else 0, "Polygon" to polygon, "Time" to time,
                    "Time_id" to i.toString(), "Warehouse_code" to w.s("code"))
            }
    }

    private fun scheduledDays(w: JsonObject, polygon: String): List<List<JsonObject>> {
        val served = w.ints("scheduledPolygons").let { it.isEmpty() || polygon.toIntOrNull() in it }
        val days = w.getAsJsonObject("slots")?.i("days") ?: 0
        return (1..days).map { day(w, false, LocalDate.now().plusDays(it.toLong()), polygon, served) }
    }

    private fun jetDays(w: JsonObject) = listOf(
        day(w, true, LocalDate.now(), "", true, LocalDateTime.now().hour), day(w, true, LocalDate.now().plusDays(1), "", true))

    private fun deliveryTimes(r: Req) = scheduledDays(warehouse(r.need("warehouseid")), r.p("polygon") ?: "0")

    private fun jetTimes(r: Req) = jetDays(warehouse(r.need("warehouseid"))).let { obj("today" to it[0], "tomorrow" to it[1]) }

    // ---- orders ----

    private fun place(r: Req, paymentType: String, fmcg: Boolean, check: (JsonObject, Int) -> Unit = { _, _ -> }): Order {
        val user = authUser(r)
        val w = warehouse(r.need("warehouseid"))
        val lines = lines(r, w, true)
        if (lines.isEmpty()) throw ApiError(400, "سبد خرید خالی است")
        val subtotal = lines.sumOf { it.unit * it.count }
        if (lines.any { it.gift } && lines.filter { !it.gift }.sumOf { it.unit * it.count } < data.i("giftMinimum"))
            throw ApiError(400, "هدیه فقط برای خرید بالای ${data.i("giftMinimum") / 10} تومان است")
        val address = addresses.find { it.s("Id") == r.p("shipping_address_id") && it.i("User_id") == user.i("Id") }
            ?: throw ApiError(400, "آدرس انتخابی یافت نشد")
        val isJet = r.p("is_jet") == "true"
        val polygon = address.s("Polygon") ?: ""
        val slot = if (!fmcg) null else {
            val area = w.ints(if (isJet) "jetPolygons" else "scheduledPolygons")
            if (area.isNotEmpty() && polygon.toIntOrNull() !in area) throw ApiError(400, "این آدرس در محدوده ارسال این فروشگاه نیست")
            val all = (if (isJet) jetDays(w) else scheduledDays(w, polygon)).flatten()
            val s = all.find { it.s("Id") == r.p("timeid") } ?: throw ApiError(400, "زمان ارسال انتخابی معتبر نیست")
            if (s.i("Orders") >= s.i("Capacity")) throw ApiError(400, "ظرفیت این بازه زمانی پر شده است")
            s
        }
        val code = r.p("discount_code")?.takeIf { it.isNotBlank() }
        val discount = code?.let { discount(user, it, subtotal, isJet) } ?: 0
        val payable = subtotal - discount + shipping(w, isJet, fmcg, lines, subtotal - discount)
        check(user, payable)
        lines.forEach { it.product.addProperty("inventory", (it.product.i("inventory") - it.count).toString()) }
        slot?.let { slotOrders[it.s("Id")!!] = it.i("Orders") + 1 }
        code?.let { usedCodes.add(user.i("Id") to (data.objs("discountCodes").find { c -> c.s("code").equals(it.trim(), true) }!!.s("code")!!)) }
        return Order(3001 + orders.size, user.i("Id"), w.i("code"), lines, subtotal, discount, payable - subtotal + discount, payable,
            paymentType, slot, address, r.p("shipping_address") ?: address.s("Address")!!, r.p("contact") ?: "",
            r.p("description") ?: "", "reserved", Random.nextInt(10000000, 100000000).toString(),
            System.currentTimeMillis() / 1000, UUID.randomUUID().toString().replace("-", "")).also { orders.add(it) }
    }

    private fun gateway(r: Req, tag: String) = gateways(r.need("warehouseid").toInt())
        .find { it.s("Tag") == tag && it.s("Status") == "enable" } ?: throw ApiError(400, "درگاه پرداخت انتخابی در دسترس نیست")

    /**
     * Payment links point at a local address of this server rather than a bank gateway, so no
     * money moves and a payment counts only through ShopServer.paidOrders or
     * ShopServer.paidCharges.
     */
    private fun payUrl(kind: String, id: Int) = "http://127.0.0.1:${ShopServer.port}/pay/$kind/$id"

    private fun submitOrder(r: Req): Any {
        val tag = r.need("payment_type")
        gateway(r, tag)
        val o = place(r, tag, r.p("fmcg") != "0")
        // The Ayandeh deep link, QR value and token are all built locally from a random token,
        // with no payment request registered with that provider as the live backend would do.
        return if (tag == "ayandeh") obj("deepLink" to "ayandeh://payment?token=${o.ayandehToken}",
            "description" to "پرداخت سفارش ${o.id} به مبلغ ${o.payable / 10} تومان", "doTime" to LocalDateTime.now().withNano(0).toString(),
            "qrCodeValue" to "AYANDEH:${o.ayandehToken}:${o.payable}", "result" to "ok", "token" to o.ayandehToken)
        else obj("url" to payUrl("order", o.id), "message" to "در حال انتقال به درگاه پرداخت")
    }

    private fun submitOrderWallet(r: Req): Any {
        val tag = r.p("payment_type") ?: ""
        if (tag.isEmpty()) {
            val o = place(r, "wallet", r.p("fmcg") != "0") { u, payable ->
                if (balance(u.i("Id")) < payable) throw ApiError(400, "موجودی کیف پول کافی نیست")
            }
            o.status = "successful"
            wallet.add(obj("Id" to (wallet.size + 1).toString(), "User_id" to o.userId.toString(), "Amount" to (-o.payable).toString(),
                "Comment" to "پرداخت سفارش ${o.id}", "Created_at" to o.createdAt.toString(), "Order_id" to o.id.toString(), "Shop_payment_id" to null))
            return obj("url" to null, "message" to "سفارش شما با کد پیگیری ${o.tracking} ثبت شد")
        }
        gateway(r, tag)
        val o = place(r, tag, r.p("fmcg") != "0")
        return obj("url" to payUrl("order", o.id), "message" to "مابقی مبلغ از درگاه پرداخت می شود")
    }

    private fun submitOrderBahar(r: Req): Any {
        val o = place(r, "bahar", r.p("fmcg") != "0")
        o.otp = baharOtp(o)
        return obj("status" to "ok", "data" to obj("amount" to o.payable, "order_id" to o.id.toString()),
            "data-bahar" to obj("StatusCode" to 200, "IsSuccess" to true, "Message" to "کد تایید پرداخت پیامک شد",
                "MessageEn" to "OTP sent", "ValidationErrors" to null, "ErrorCode" to null))
    }

    private fun submitOrderSharestan(r: Req): Any {
        val o = place(r, "sharestan", false)
        return obj("order_id" to o.id.toString(), "trackingCode" to o.tracking.toInt(), "message" to "سفارش شما ثبت شد")
    }

    /**
     * A code stored under bahar:next is used once for the next order, so the OTP can be fixed in
     * advance; otherwise a random five-digit code is printed, where the wallet provider would send
     * it by SMS.
     */
    private fun baharOtp(o: Order) = (ShopServer.codes.remove("bahar:next") ?: Random.nextInt(10000, 100000).toString()).also {
        println("ShopServer Bahar SMS for order ${o.id}: code $it")
        ShopServer.codes["bahar:${o.id}"] = it
    }

    private fun userOrder(r: Req, id: String?): Order {
        val u = authUser(r)
        return orders.find { it.id.toString() == id && it.userId == u.i("Id") } ?: throw ApiError(400, "سفارش یافت نشد")
    }

    private fun bahar(status: String, code: Int, ok: Boolean, message: String, data: Any?) = obj("status" to status,
        "data" to obj("StatusCode" to code, "IsSuccess" to ok, "Message" to message, "message" to message, "MessageEn" to null,
            "Data" to data, "ValidationErrors" to null, "ErrorCode" to if (ok) null else code))

    private fun baharWallet(r: Req): Any {
        val u = authUser(r)
        // The Bahar balance is the user's fixed bahar field from the data file and baharPay never
        // lowers it, unlike a real wallet, which is debited on payment.
        return bahar("ok", 200, true, "", listOf(obj("MobileNumber" to u.s("Mobile"), "AccountKind" to 1, "AccountKindTitle" to "کیف پول بهار",
            "TenantID" to 1, "TenantName" to "بهار", "Balance" to u.i("bahar"), "AvailableBalance" to u.i("bahar"), "CurrencyType" to 1,
            "MultiTenantAccess" to false, "CreateDate" to "2026-01-01", "Number" to "BH${u.i("Id")}")))
    }

    private fun baharSms(r: Req): Any {
        val o = userOrder(r, r.p("order_id"))
        o.otp = baharOtp(o)
        return bahar("ok", 200, true, "کد تایید دوباره پیامک شد",
            listOf(obj("NeedOtp" to true, "IsAllowed" to true, "LimitationMessage" to null, "Otp" to null)))
    }

    // The Bahar wallet stand-in pays only an order that a test has marked paid.
    private fun baharPay(r: Req): Any {
        val o = userOrder(r, r.p("order_id"))
        return when {
            r.p("code") != o.otp -> bahar("error", 400, false, "کد تایید اشتباه است", null)
            o.id !in ShopServer.paidOrders -> bahar("error", 402, false, "پرداخت از کیف پول بهار انجام نشد", null)
            else -> bahar("ok", 200, true, "پرداخت انجام شد", obj("ReceiptID" to o.tracking, "Description" to "سفارش ${o.id}",
                "Balances" to authUser(r).i("bahar").toString()))
        }
    }

    /**
     * Paid status comes only from ShopServer.paidOrders rather than from the payment provider, and
     * the order must match both the token and the warehouse_id sent.
     */
    private fun ayandehPayCheck(r: Req): Answer {
        val o = orders.find { it.ayandehToken == r.p("ayandehtoken") && it.warehouse.toString() == r.p("warehouse_id") }
            ?: throw ApiError(400, "تراکنش یافت نشد")
        val body = if (o.id in ShopServer.paidOrders)
            obj("status" to "ok", "code" to 200, "data" to obj("state" to "paid", "message" to "پرداخت انجام شد",
                "orderid" to o.id.toString(), "trackingcode" to o.tracking), "errors" to null)
        else obj("status" to "error", "code" to 200, "data" to null, "errors" to obj("message" to "پرداخت هنوز انجام نشده است"))
        return Answer(200, body)
    }

    /**
     * An order turns successful here only when its id is in ShopServer.paidOrders; no gateway
     * callback ever updates it as it would on the live backend.
     */
    private fun status(o: Order) = if (o.status == "reserved" && o.id in ShopServer.paidOrders) "successful" else o.status

    private fun orderList(r: Req): List<JsonObject> {
        val u = authUser(r)
        return orders.filter { it.userId == u.i("Id") }.reversed().map {
            obj("order_id" to it.id.toString(), "status" to status(it), "payment_type" to "online",
                "payable_price" to it.payable.toString(), "created_at" to it.createdAt.toString())
        }
    }

    private fun orderDetail(r: Req): Any {
        val o = userOrder(r, r.p("orderid"))
        val u = users.find { it.i("Id") == o.userId }!!
        val created = o.createdAt.toString()
        val rows = o.lines.map { l ->
            obj("Order_id" to o.id.toString(), "Product_id" to l.product.s("product_id"), "Product_kind_price_id" to l.product.s("product_kind_price_id"),
                "Product_name" to l.product.s("product_title"), "Count" to l.count.toString(), "Price" to l.unit.toString(),
                "Oredr_item_payable_price" to (l.unit * l.count).toString(), "Main_image_url" to l.product.getAsJsonArray("photos").firstOrNull()?.asString,
                "Is_fmcg" to l.product.s("is_fmcg"), "Mobile" to (o.address.s("Mobile_number") ?: u.s("Mobile")),
                "Address" to o.shippingAddress, "City" to o.address.s("City_id"), "First_name" to (o.contact.ifEmpty { null } ?: u.s("First_name")),
                "Last_name" to if (o.contact.isEmpty()) u.s("Last_name") else "", "Tracking_code" to o.tracking,
                "Date" to o.slot?.s("Date"), "Description" to o.slot?.s("Time"), "Status" to status(o),
                "Payment_type" to "online", "Shipping_price" to o.shipping.toString(), "Order_payable_price" to o.payable.toString(),
                "Discounted_price" to o.discount.toString(), "Created_at" to created, "User_address_id" to o.address.s("Id"))
        }
        val payment = obj("Created_at" to created, "Discounted_price" to o.discount.toString(), "Order_id" to o.id.toString(),
            "Order_payable_price" to o.payable.toString(), "Shipping_price" to o.shipping.toString(), "Status" to status(o),
            "Tracking_code" to o.tracking, "Updated_at" to created, "User_address_id" to (o.address.s("Id") ?: ""),
            "payment_created_at" to created, "payment_id" to o.id.toString(),
            "payment_status" to if (status(o) == "successful") "paid" else "unpaid", "payment_tracking_code" to o.tracking)
        return obj("order_detail" to rows, "payment" to listOf(payment))
    }

    // ---- wallet ----

    private fun chargeBalance(r: Req): Any {
        val u = authUser(r)
        val amount = r.need("amount").toIntOrNull()?.takeIf { it > 0 } ?: throw ApiError(400, "مبلغ معتبر نیست")
        // The charge adds nothing to the balance until its id is in ShopServer.paidCharges, which
        // balance and chargeList both check, since no gateway confirms it here.
        val c = Charge(charges.size + 1, u.i("Id"), amount, System.currentTimeMillis() / 1000).also { charges.add(it) }
        return obj("url" to payUrl("charge", c.id), "message" to null)
    }

    private fun chargeList(r: Req): List<JsonObject> {
        val u = authUser(r)
        val paid = charges.filter { it.userId == u.i("Id") && it.id in ShopServer.paidCharges }.map {
            obj("Id" to "C${it.id}", "User_id" to it.userId.toString(), "Amount" to it.amount.toString(), "Comment" to "افزایش اعتبار",
                "Created_at" to it.createdAt.toString(), "Order_id" to null, "Shop_payment_id" to it.id.toString())
        }
        return (wallet.filter { it.i("User_id") == u.i("Id") } + paid).sortedByDescending { it.s("Created_at")!!.toLong() }
    }

    // ---- addresses ----

    private fun saveAddress(r: Req, id: String?): Any {
        val u = authUser(r)
        val old = id?.let { addresses.find { a -> a.s("Id") == it && a.i("User_id") == u.i("Id") } ?: throw ApiError(400, "آدرس یافت نشد") }
        val mobile = r.need("mobileaddress")
        if (!Regex("09\\d{9}").matches(mobile)) throw ApiError(400, "شماره موبایل گیرنده معتبر نیست")
        val lat = r.p("lat")?.toDoubleOrNull()
        val lng = r.p("lng")?.toDoubleOrNull()
        val polygon = r.p("polygon") ?: if (lat != null && lng != null) MapService(data).polygonsAt(lat, lng).firstOrNull()?.i("name")?.toString() else null
        val a = obj("Id" to (id ?: ((addresses.maxOfOrNull { it.i("Id") } ?: 0) + 1).toString()), "User_id" to u.s("Id"),
            "Title" to r.need("title"), "Address" to r.need("address"), "Alley" to (r.p("alley") ?: ""), "Number" to (r.p("house_number") ?: ""),
            "Floor" to (r.p("floor") ?: ""), "City_id" to r.need("cityid"), "City_zone_id" to "", "Latitude" to (lat?.toString() ?: ""),
            "Longitude" to (lng?.toString() ?: ""), "Receiver" to r.need("receiver"), "Mobile_number" to mobile, "Polygon" to polygon,
            "Postal_code" to (r.p("postalcode") ?: ""), "Address_status" to "active")
        if (old != null) addresses[addresses.indexOf(old)] = a else addresses.add(a)
        return true
    }

    private fun deleteAddress(r: Req): Any {
        val u = authUser(r)
        if (!addresses.removeIf { it.s("Id") == r.p("id") && it.i("User_id") == u.i("Id") }) throw ApiError(400, "آدرس یافت نشد")
        return true
    }
}
