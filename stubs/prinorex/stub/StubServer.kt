// A stand-in for the game's server, for tests and the local start; not the real server.
// Everything (accounts, tokens, progress, friendships) lives in memory while it runs.
package prinorex.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class StubServer private constructor(private val http: HttpServer, @Volatile var versionCode: Int) : AutoCloseable {

    /** One progress row, as the app sends and reads it. */
    @Serializable
    data class Row(
        val puzzleId: String,
        val fingerprint: String,
        val solved: Boolean,
        val bestTaps: Int? = null,
        val bestMs: Long? = null,
        val lastPlayedAt: Double = 0.0,
    )

    private class User(val name: String, var password: String, val admin: Boolean) {
        val key get() = name.lowercase()
        val rows = LinkedHashMap<Pair<String, String>, Row>()
    }

    private class Fail(val status: Int, message: String) : Exception(message)

    val apiUrl = "http://127.0.0.1:${http.address.port}/prinorex/api/"
    val hubUrl = "http://127.0.0.1:${http.address.port}/prinorex/"

    private val apkName get() = "prinorex-$versionCode.apk"
    private val version get() = buildJsonObject {
        put("code", versionCode); put("name", "0.1.$versionCode"); put("apk", hubUrl + apkName)
    }.toString()
    private val apk = ByteArray(256 * 1024).also { java.util.Random(versionCode.toLong()).nextBytes(it) }

    private val users = HashMap<String, User>() // by lower-cased name
    private val access = HashMap<String, String>() // token -> user key
    private val refresh = HashMap<String, String>()
    private val adds = HashSet<Pair<String, String>>() // (who added, whom) as user keys
    private val random = SecureRandom()
    private val json = Json { ignoreUnknownKeys = true }

    /** When true, every request is dropped unanswered, like an unreachable server. */
    @Volatile var down = false

    init {
        http.createContext("/prinorex/") { handle(it) }
        http.start()
    }

    fun pointAppHere() {
        System.setProperty("prinorex.api", apiUrl)
        System.setProperty("prinorex.hub", hubUrl)
    }

    fun reset() = synchronized(this) { users.clear(); access.clear(); refresh.clear(); adds.clear() }
    fun expireAccessTokens() = synchronized(this) { access.clear() }
    fun revokeRefreshTokens() = synchronized(this) { refresh.clear() }

    fun addProgress(username: String, puzzleId: String, fingerprint: String, taps: Int, ms: Long) = synchronized(this) {
        merge(named(username), Row(puzzleId, fingerprint, true, taps, ms, System.currentTimeMillis().toDouble()))
    }

    fun progressOf(username: String): List<Row> = synchronized(this) { named(username).rows.values.toList() }

    override fun close() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        if (down) return ex.close() // closed with no response: the client sees a dropped connection
        try {
            val path = ex.requestURI.rawPath.removePrefix("/prinorex/")
            val body = ex.requestBody.readBytes().decodeToString()
            when {
                path == "version.json" -> send(ex, 200, version.toByteArray())
                path == apkName -> send(ex, 200, apk, "application/vnd.android.package-archive")
                path.startsWith("api/") -> {
                    val auth = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
                    val out = synchronized(this) { api(ex.requestMethod, path.removePrefix("api/"), body, auth) }
                    send(ex, 200, out.toByteArray())
                }
                else -> throw Fail(404, "Not found.")
            }
        } catch (e: Fail) {
            send(ex, e.status, error(e.message))
        } catch (e: IllegalArgumentException) { // includes unreadable JSON
            send(ex, 400, error("That request could not be read."))
        } catch (e: Exception) {
            send(ex, 500, error("Something went wrong on the server."))
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, status: Int, bytes: ByteArray, type: String = "application/json") {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong()) // sets Content-Length
        ex.responseBody.write(bytes)
    }

    private fun error(message: String?) =
        buildJsonObject { put("error", buildJsonObject { put("message", message) }) }.toString().toByteArray()

    private fun api(method: String, route: String, body: String, token: String?): String {
        fun me() = access[token]?.let(users::get) ?: throw Fail(401, "Your session has expired. Please sign in again.")
        fun field(name: String) = json.parseToJsonElement(body).jsonObject[name]?.jsonPrimitive?.contentOrNull
            ?: throw Fail(400, "That request could not be read.")
        return when ("$method $route") {
            "POST auth/register" -> {
                val name = field("username").trim()
                val password = field("password")
                if (name.isEmpty() || password.isEmpty()) throw Fail(400, "Enter a username and a password.")
                if (name.lowercase() in users) throw Fail(409, "That name is taken.")
                User(name, password, users.isEmpty()).also { users[it.key] = it }.let(::session)
            }
            "POST auth/login" -> users[field("username").trim().lowercase()]?.takeIf { it.password == field("password") }
                ?.let(::session) ?: throw Fail(401, "Wrong username or password.")
            "POST auth/logout" -> { refresh.remove(field("refreshToken")); "{}" }
            "POST auth/refresh" -> refresh.remove(field("refreshToken"))?.let(users::get)?.let(::session)
                ?: throw Fail(401, "Your session has ended. Please sign in again.")
            "GET auth/me" -> buildJsonObject { put("user", userJson(me())) }.toString()
            "POST auth/password" -> {
                val u = me()
                if (field("current") != u.password) throw Fail(403, "Your current password is wrong.")
                u.password = field("next").ifEmpty { throw Fail(400, "Enter a new password.") }
                session(u)
            }
            "POST admin/reset-password" -> {
                if (!me().admin) throw Fail(403, "Only an admin can reset passwords.")
                val u = named(field("username"))
                u.password = (1..10).map { "abcdefghjkmnpqrstuvwxyz23456789"[random.nextInt(31)] }.joinToString("")
                buildJsonObject { put("username", u.name); put("password", u.password) }.toString()
            }
            "PUT progress" -> {
                val u = me()
                json.decodeFromJsonElement<List<Row>>(json.parseToJsonElement(body).jsonObject["progress"]
                    ?: throw Fail(400, "That request could not be read.")).forEach { merge(u, it) }
                rows(u)
            }
            "DELETE progress" -> me().let { it.rows.clear(); rows(it) }
            "GET friends" -> {
                val k = me().key
                val others = adds.mapNotNull { (a, b) -> if (a == k) b else if (b == k) a else null }.distinct()
                    .mapNotNull(users::get).sortedBy { it.key }
                buildJsonObject {
                    put("friends", JsonArray(others.map { f ->
                        buildJsonObject {
                            put("username", f.name)
                            put("youAdded", (k to f.key) in adds)
                            put("addedYou", (f.key to k) in adds)
                            put("progress", json.encodeToJsonElement(f.rows.values.toList()))
                        }
                    }))
                }.toString()
            }
            "POST friends" -> {
                val u = me()
                val f = named(field("username").trim())
                if (f === u) throw Fail(400, "You can't add yourself.")
                adds += u.key to f.key
                buildJsonObject { put("username", f.name) }.toString()
            }
            else -> if (method == "DELETE" && route.startsWith("friends/")) {
                adds -= me().key to URLDecoder.decode(route.removePrefix("friends/"), "UTF-8").trim().lowercase()
                "{}"
            } else throw Fail(404, "Not found.")
        }
    }

    private fun named(username: String) = users[username.lowercase()] ?: throw Fail(404, "There is no player called $username.")

    private fun token() = ByteArray(24).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun session(u: User): String {
        val a = token().also { access[it] = u.key }
        val r = token().also { refresh[it] = u.key }
        return buildJsonObject { put("user", userJson(u)); put("accessToken", a); put("refreshToken", r) }.toString()
    }

    private fun userJson(u: User) = buildJsonObject { put("username", u.name); put("isAdmin", u.admin) }

    private fun rows(u: User) = buildJsonObject { put("progress", json.encodeToJsonElement(u.rows.values.toList())) }.toString()

    /** Keeps the better best as the app's Best orders it: any best beats none, fewer taps, then less time. */
    private fun merge(u: User, r: Row) {
        val key = r.puzzleId to r.fingerprint
        val old = u.rows[key]
        val best = if (old == null || better(r, old)) r else old
        u.rows[key] = if (old == null) r else Row(r.puzzleId, r.fingerprint, old.solved || r.solved,
            best.bestTaps, best.bestMs, maxOf(old.lastPlayedAt, r.lastPlayedAt))
    }

    // A half-recorded best (taps or time alone) counts as none, as in the app's ProgressRow.best.
    private fun better(a: Row, b: Row): Boolean {
        val (at, am) = (a.bestTaps ?: return false) to (a.bestMs ?: return false)
        val (bt, bm) = (b.bestTaps ?: return true) to (b.bestMs ?: return true)
        return at < bt || (at == bt && am < bm)
    }

    companion object {
        /** Binds 127.0.0.1 only; port 0 picks a free one. */
        fun start(versionCode: Int = 13, port: Int = 0): StubServer =
            StubServer(HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0), versionCode)
    }
}

/** Runs the stand-in by hand: first argument the port (default 8080). */
fun main(args: Array<String>) {
    val s = StubServer.start(port = args.firstOrNull()?.toInt() ?: 8080)
    println("api: ${s.apiUrl}")
    println("hub: ${s.hubUrl}")
}
