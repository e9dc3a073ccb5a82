/*
 * Stand-in for the servers the project talks to, on 127.0.0.1: the app's config and ticket server
 * (intro settings, concert list, pickers, seat lookups, posters) and the sync server of the
 * light-stick library (scene list, current scene, FSM info and files, error logs). It serves its own
 * data files from stubs/data and does the lookups itself; run it, then point the URL settings
 * (GlobalApp's setters, ApiManager's URLs) at base.
 */
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

class StandInServer(
    private val dataDir: File = File("stubs/data"),
    /** The live concerts' start in epoch ms; scene starts are offsets from it. */
    var concertStart: Long = System.currentTimeMillis(),
    port: Int = 0,
) {
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val base: String get() = "http://127.0.0.1:${http.address.port}"
    /** The sync API's root: ApiManager.API_URL and API_URL2 point here (the earlier API at "$base/vlive-old"). */
    val syncUrl: String get() = "$base/vlive"

    /** Every error log the library sent, as JSON text, in order. */
    val errorLogs = CopyOnWriteArrayList<JSONObject>()
    /** The next n requests are dropped without an answer. */
    val dropRequests = AtomicInteger(0)
    /** The path of every request received, in order. */
    val paths = CopyOnWriteArrayList<String>()

    /** Intro settings that replace the data file's, e.g. a newer app_android_version. */
    val introOverrides = java.util.concurrent.ConcurrentHashMap<String, String>()

    /** The app's config files: GlobalApp's URLs point under here. */
    val appInfoUrl: String get() = "$base/app/appinfo"

    private val concerts: JSONObject get() = JSONObject(File(dataDir, "sync/concerts.json").readText())

    init {
        http.executor = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
        http.createContext("/") { ex ->
            paths.add(ex.requestURI.path)
            if (dropRequests.getAndUpdate { if (it > 0) it - 1 else 0 } > 0) {
                ex.close()
            } else try {
                handle(ex)
            } catch (e: Exception) {
                reply(ex, 500, "text/plain", e.toString().toByteArray())
            }
        }
    }

    fun start() = apply { http.start() }

    fun stop() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        when {
            path.startsWith("/vlive/") -> sync(ex, path.removePrefix("/vlive/"), body)
            path.startsWith("/vlive-old/") -> sync(ex, path.removePrefix("/vlive-old/"), body, old = true)
            path.startsWith("/files/") -> file(ex, path.removePrefix("/files/"))
            path.endsWith(".php") -> reply(ex, 200, "application/json", seat(path.substringAfterLast('/'), query(ex)).toString().toByteArray())
            path.startsWith("/app/") -> appFile(ex, path.substringAfterLast('/'))
            else -> reply(ex, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun query(ex: HttpExchange): Map<String, String> = (ex.requestURI.rawQuery ?: "").split("&")
        .filter { it.contains("=") }
        .associate { java.net.URLDecoder.decode(it.substringBefore("="), "UTF-8") to java.net.URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    /** The app's JSON files and posters; "{server}" in them becomes this server's address. */
    private fun appFile(ex: HttpExchange, name: String) {
        val f = File(dataDir, "app/$name")
        if (!f.isFile) return reply(ex, 404, "text/plain", "not found".toByteArray())
        if (name.endsWith(".png")) return reply(ex, 200, "image/png", f.readBytes())
        var text = f.readText().replace("{server}", base)
        if (name.startsWith("app_intro_ver")) {
            val json = JSONObject(text)
            introOverrides.forEach { (k, v) -> json.getJSONObject("intro").put(k, v) }
            text = json.toString()
        }
        reply(ex, 200, "application/json", text.toByteArray())
    }

    /**
     * Seat lookups: by ticket barcode (ti), by the ten picked values (d1..d10) or by seat id (tci).
     * Nothing found answers one row whose id is "".
     */
    private fun seat(call: String, q: Map<String, String>): JSONObject {
        val seats = JSONObject(File(dataDir, "app/seats.json").readText()).optJSONArray(q["ci"]) ?: JSONArray()
        var found: JSONObject? = null
        for (i in 0 until seats.length()) {
            val s = seats.getJSONObject(i)
            val data = s.getJSONArray("data")
            val match = when (call) {
                "concert_data_return.php" -> s.getString("barcodeid") == q["ti"]
                "concert_data_return_manual.php" -> (1..10).all { data.optString(it - 1, "") == (q["d$it"] ?: "") }
                else -> s.getString("id") == q["tci"]
            }
            if (match) found = s
        }
        val row = JSONObject().put("id", found?.getString("id") ?: "").put("barcodeid", found?.getString("barcodeid") ?: "")
            .put("desc", found?.getString("desc") ?: "").put("concertno", found?.getString("concertno") ?: "")
        for (i in 1..10) row.put("data$i", found?.getJSONArray("data")?.optString(i - 1, "") ?: "")
        for (i in 1..53) row.put("a$i", found?.getJSONArray("a")?.optString(i - 1, "0") ?: "")
        return JSONObject().put("seatdata", JSONArray().put(row))
    }

    private fun file(ex: HttpExchange, name: String) {
        val f = File(dataDir, name)
        if (name.contains("..") || !f.isFile) {
            return result(ex, 4002, "no file $name")
        }
        val type = if (name.endsWith(".png")) "image/png" else "application/json"
        reply(ex, 200, type, f.readBytes())
    }

    /** old: the earlier API, whose {concert}/{scene} call answers the FSM entries themselves. */
    private fun sync(ex: HttpExchange, call: String, body: String, old: Boolean = false) {
        val request = if (body.isBlank()) JSONObject() else JSONObject(body)
        if (call == "addErrorLog") {
            errorLogs.add(request.getJSONObject("log"))
            return result(ex, 0, "OK")
        }
        val parts = call.split("/")
        val concertId = if (parts.size == 2) parts[0] else request.optString("concertId")
        val scenes = concerts.optJSONArray(concertId) ?: return result(ex, 4000, "no concert $concertId")
        when {
            call == "getSceneList" -> {
                val list = JSONArray()
                for (i in 0 until scenes.length()) {
                    val s = scenes.getJSONObject(i)
                    list.put(JSONObject().put("sceneId", s.getString("sceneId")).put("sceneNo", s.getInt("sceneNo")))
                }
                result(ex, 0, "OK", list)
            }
            call == "checkLiveSceneLocalTime" -> {
                val localTime = request.getString("localTime").toLong()
                var found: JSONObject? = null
                for (i in 0 until scenes.length()) {
                    val s = scenes.getJSONObject(i)
                    if (concertStart + s.getLong("start") * 1000 <= localTime) found = s
                }
                if (found == null) return result(ex, 4001, "no scene at $localTime")
                val sceneTime = concertStart + found.getLong("start") * 1000
                result(ex, 0, "OK", JSONObject().put("sceneNo", found.getInt("sceneNo")).put("sceneTime", sceneTime)
                    .put("sceneTimeKst", "").put("offset", 0))
            }
            parts.size == 2 -> {
                val sceneNo = parts[1].toIntOrNull()
                var scene: JSONObject? = null
                for (i in 0 until scenes.length()) {
                    if (scenes.getJSONObject(i).getInt("sceneNo") == sceneNo) scene = scenes.getJSONObject(i)
                }
                if (scene == null) return result(ex, 4001, "no scene $sceneNo")
                if (old) {
                    val f = File(dataDir, "sync/${scene.getString("fsm")}")
                    return if (f.isFile) result(ex, 0, "OK", JSONArray(f.readText())) else result(ex, 4002, "no file")
                }
                result(ex, 0, "OK", JSONObject().put("sceneId", scene.getString("sceneId")).put("sceneNo", sceneNo)
                    .put("url", "$base/files/sync/${scene.getString("fsm")}"))
            }
            else -> reply(ex, 404, "text/plain", "not found".toByteArray())
        }
    }

    private fun result(ex: HttpExchange, code: Int, message: String, data: Any? = null) {
        val json = JSONObject().put("result", JSONObject().put("code", code).put("message", message))
        if (data != null) json.put("data", data)
        reply(ex, 200, "application/json", json.toString().toByteArray())
    }

    private fun reply(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
