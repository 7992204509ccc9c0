// The map service of the stand-in server (ShopServer, under map/): polygon lookup, reverse geocoding and
// neighbourhood search over the polygons and places of shop-data.json, with the app's map key checked.
package ir.norlavia.server

import com.google.gson.JsonObject
import com.google.gson.JsonParser

internal class MapService(private val data: JsonObject) {

    fun answer(r: Req): Answer {
        val route = r.path.removePrefix("/map/").trimEnd('/')
        val key = r.headers.getFirst("x-api-key") ?: r.query["x-api-key"]
        if (key != data.s("mapKey")) return Answer(401, obj("data" to obj("message" to "Unauthorized: invalid x-api-key")))
        return Answer(200, when (route) {
            "geofence/boundaries" -> boundaries(coordinate(r, "lat"), coordinate(r, "lon"))
            "reverse/fast-reverse" -> reverse(coordinate(r, "lat"), coordinate(r, "lon"))
            "search/v2/autocomplete" -> autocomplete(r.body)
            else -> throw ApiError(404, "not found")
        })
    }

    private fun coordinate(r: Req, name: String) = r.query[name]?.toDoubleOrNull() ?: throw ApiError(400, "$name is required")

    /** Polygons of the data file that hold the point (ray casting over [lng, lat] rings). */
    fun polygonsAt(lat: Double, lng: Double) = data.objs("polygons").filter { p ->
        val ring = p.getAsJsonArray("coordinates").map { it.asJsonArray[0].asDouble to it.asJsonArray[1].asDouble }
        var inside = false
        for (i in ring.indices) {
            val (x1, y1) = ring[i]
            val (x2, y2) = ring[(i + ring.size - 1) % ring.size]
            if ((y1 > lat) != (y2 > lat) && lng < (x2 - x1) * (lat - y1) / (y2 - y1) + x1) inside = !inside
        }
        inside
    }

    private fun boundaries(lat: Double, lng: Double): JsonObject {
        val found = polygonsAt(lat, lng).map { p ->
            obj("id" to p.i("id"),
                "meta" to obj("fill" to "#4CAF50", "fill_opacity" to 0.3, "name" to p.i("name"), "stroke" to "#2E7D32",
                    "stroke_opacity" to 1, "stroke_width" to 2),
                "boundary" to obj("coordinates" to listOf(p.getAsJsonArray("coordinates")), "type" to "Polygon"),
                "created_at" to p.s("created_at"))
        }
        return obj("odata.count" to found.size, "value" to found)
    }

    private fun places() = data.objs("places")

    private fun reverse(lat: Double, lng: Double): JsonObject {
        // Reverse geocoding here gives the listed place nearest by squared degree difference,
        // however far away it is, where a real geocoder describes the point itself.
        val p = places().minByOrNull { Math.pow(it.get("lat").asDouble - lat, 2.0) + Math.pow(it.get("lng").asDouble - lng, 2.0) }!!
        return obj("address" to p.s("address"), "postal_address" to p.s("address"),
            "address_compact" to "${p.s("city")}، ${p.s("region")}، ${p.s("neighborhood")}",
            "city" to p.s("city"), "region" to p.s("region"), "neighbourhood" to p.s("neighborhood"),
            "geom" to obj("type" to "Point", "coordinates" to listOf(lng.toString(), lat.toString())))
    }

    private fun autocomplete(body: String): JsonObject {
        val request = try { JsonParser.parseString(body).asJsonObject } catch (e: Exception) { throw ApiError(400, "invalid body") }
        val text = request.s("text")?.trim() ?: ""
        val city = request.s("\$filter")?.substringAfter("city eq")?.trim()
        // Suggestions match only a substring of a listed neighbourhood name in the filtered city,
        // and blank text gives none, a much narrower search than a real autocomplete service.
        val found = places().filter { (city == null || it.s("city") == city) && text.isNotEmpty() && it.s("neighborhood")!!.contains(text) }.map {
            obj("region" to it.s("region"), "neighborhood" to it.s("neighborhood"), "address" to it.s("address"),
                "geom" to obj("type" to "Point", "coordinates" to listOf(it.s("lng"), it.s("lat"))))
        }
        return obj("odata.count" to found.size, "value" to found)
    }
}
