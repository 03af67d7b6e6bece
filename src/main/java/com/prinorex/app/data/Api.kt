/*
 * Talks to a JSON HTTP server for sign-in, progress sync and friends, and keeps the signed-in
 * account both in SharedPreferences and in a StateFlow. Public calls build JSON bodies with quote
 * and go through authed, which attaches the access token. On a 401, authed calls refresh under a
 * Mutex and retries once. request does the HttpURLConnection work on the IO dispatcher and turns
 * non-2xx replies and IO failures into ApiException. store is the one place account state changes,
 * so disk and flow stay in step.
 */
package com.prinorex.app.data

import android.content.Context
import android.content.SharedPreferences
import com.prinorex.app.BuildConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** Client for the Word Seams server API (`/prinorex/api`). */
class Api(context: Context) {

    /**
     * Holds the account as one JSON string under the key "account"; load and store are the only
     * code that reads or writes it.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("account", Context.MODE_PRIVATE)
    /**
     * ignoreUnknownKeys lets server replies carry extra fields, and explicitNulls = false lets
     * absent nullable fields decode and leaves null properties out when encoding.
     */
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }
    /**
     * Serialises token refreshes so that several concurrent 401s lead to one refresh call, not one
     * each.
     */
    private val refreshLock = Mutex()

    /**
     * Seeded from disk at construction, so a saved session survives app restarts.
     */
    private val _account = MutableStateFlow(load())
    val account: StateFlow<Account?> = _account

    private fun load(): Account? {
        val raw = prefs.getString("account", null) ?: return null
        // A corrupt or mismatched stored value yields null, which reads as signed out rather than
        // crashing at startup.
        return runCatching { json.decodeFromString<Account>(raw) }.getOrNull()
    }

    private fun store(a: Account?) {
        prefs.edit().run {
            // run returns the editor, so the apply below commits either the removal or the put;
            // apply writes in the background.
            if (a == null) remove("account") else putString("account", json.encodeToString(a))
        }.apply()
        // The flow changes right after the disk edit is queued, so observers see the new account
        // at once.
        _account.value = a
    }

    // --- Auth -----------------------------------------------------------------

    suspend fun register(username: String, password: String): Account =
        signIn("auth/register", username, password)

    suspend fun login(username: String, password: String): Account =
        signIn("auth/login", username, password)

    private suspend fun signIn(route: String, username: String, password: String): Account {
        // The username is trimmed but the password is not, so spaces in a password count. quote
        // escapes quotes and backslashes, so user input can't break the JSON body.
        val c = """{"username":${quote(username.trim())},"password":${quote(password)}}"""
        val r = json.decodeFromString<AuthResponse>(request("POST", route, c))
        val a = Account(r.user.username, r.user.isAdmin, r.accessToken, r.refreshToken)
        store(a)
        return a
    }

    suspend fun signOut() {
        val a = _account.value ?: return
        // Server-side logout is best effort: any failure is swallowed and the local session is
        // still cleared.
        runCatching { request("POST", "auth/logout", """{"refreshToken":${quote(a.refreshToken)}}""") }
        store(null)
    }

    /** Pull the live role/username from the server into the stored account. */
    suspend fun refreshMe() {
        val me = json.decodeFromString<MeBody>(authed("GET", "auth/me")).user
        // If the account was cleared while the request ran, nothing is stored; otherwise only name
        // and role change and the tokens are kept.
        _account.value?.let { store(it.copy(username = me.username, isAdmin = me.isAdmin)) }
    }

    suspend fun changePassword(current: String, next: String) {
        val c = """{"current":${quote(current)},"next":${quote(next)}}"""
        val r = json.decodeFromString<AuthResponse>(authed("POST", "auth/password", c))
        // The response carries fresh tokens for this session.
        store(Account(r.user.username, r.user.isAdmin, r.accessToken, r.refreshToken))
    }

    suspend fun resetPassword(username: String): TempPassword =
        json.decodeFromString(authed("POST", "admin/reset-password", """{"username":${quote(username.trim())}}"""))

    // --- Progress -------------------------------------------------------------

    suspend fun pushProgress(rows: List<ProgressRow>): List<ProgressRow> {
        val body = json.encodeToString(ProgressBody(rows))
        // Returns the list from the server's reply, not the rows that were sent.
        return json.decodeFromString<ProgressBody>(authed("PUT", "progress", body)).progress
    }

    suspend fun eraseProgress() {
        authed("DELETE", "progress")
    }

    // --- Friends --------------------------------------------------------------

    suspend fun friends(): List<Friend> =
        json.decodeFromString<FriendsBody>(authed("GET", "friends")).friends

    /** Adds a friend by username; returns the username as the server spells it. */
    suspend fun addFriend(username: String): String =
        json.decodeFromString<AddedBody>(authed("POST", "friends", """{"username":${quote(username.trim())}}""")).username

    suspend fun removeFriend(username: String) {
        // The name is URL-encoded so characters such as '/' stay inside a single path segment.
        authed("DELETE", "friends/${URLEncoder.encode(username, "UTF-8")}")
    }

    // --- Transport ------------------------------------------------------------

    private fun quote(s: String) = json.encodeToString(String.serializer(), s)

    /** Request with the bearer token attached; on a 401 it rotates the refresh token
     * (single-flight across concurrent callers) and retries once. */
    private suspend fun authed(method: String, route: String, body: String? = null): String {
        // With no stored account this fails as a 401 without any network call, the same way a
        // server rejection does.
        val a = _account.value ?: throw ApiException(401, "Please sign in.")
        try {
            return request(method, route, body, a.accessToken)
        } catch (e: ApiException) {
            // Only a 401 falls through to refresh; every other error reaches the caller unchanged.
            if (e.status != 401) throw e
        }
        // Passes the account whose token just failed, so refresh can tell whether another caller
        // already rotated it.
        val refreshed = refresh(a) ?: throw ApiException(401, "Please sign in again.")
        return request(method, route, body, refreshed.accessToken)
    }

    private suspend fun refresh(stale: Account): Account? = refreshLock.withLock {
        // Signed out meanwhile: there is nothing to refresh.
        val current = _account.value ?: return@withLock null
        // Another waiter already refreshed — don't burn a second refresh token.
        if (current.accessToken != stale.accessToken) return@withLock current
        try {
            val body = """{"refreshToken":${quote(current.refreshToken)}}"""
            val r = json.decodeFromString<AuthResponse>(request("POST", "auth/refresh", body))
            val next = Account(r.user.username, r.user.isAdmin, r.accessToken, r.refreshToken)
            store(next)
            // The last expression is the value withLock returns.
            next
        } catch (e: ApiException) {
            // Only a rejected refresh token (401) ends the session; being offline is
            // rethrown, any other failure just yields no account.
            if (e.status == 401) store(null)
            if (e.offline) throw e
            null
        }
    }

    private suspend fun request(method: String, route: String, body: String? = null, token: String? = null): String =
        withContext(Dispatchers.IO) {
            val conn = try {
                (URL(BuildConfig.API_URL + route).openConnection() as HttpURLConnection).apply {
                    requestMethod = method
                    // Milliseconds: 8 s to connect and 10 s for each read.
                    connectTimeout = 8000
                    readTimeout = 10000
                    setRequestProperty("Accept", "application/json")
                    if (token != null) setRequestProperty("Authorization", "Bearer $token")
                    if (body != null) {
                        doOutput = true
                        setRequestProperty("Content-Type", "application/json")
                        // Writing the body sends the request; an IOException here is reported as
                        // offline too.
                        outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                    }
                }
            } catch (e: IOException) {
                // A failure to open or send becomes the status-0 offline error.
                throw offline()
            }
            try {
                val status = conn.responseCode
                // errorStream can be null, hence the safe calls that leave raw empty.
                val stream = if (status !in 200..299) conn.errorStream else conn.inputStream
                // A 503 with an empty body, for example, gives raw "", parsing fails, and the
                // message reads "Something went wrong (error 503)".
                val raw = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
                if (status !in 200..299) {
                    // Only trust a real JSON error body; anything that doesn't parse
                    // (e.g. an HTML page) falls back to a generic message.
                    val msg = runCatching {
                        // Expects {"error":{"message":"..."}}; any other shape gives null.
                        json.parseToJsonElement(raw).jsonObject["error"]?.jsonObject
                            ?.get("message")?.jsonPrimitive?.content
                    }.getOrNull()
                    throw ApiException(status, msg ?: "Something went wrong (error $status). Please try again.")
                }
                raw
            } catch (e: IOException) {
                // IO failures while reading the reply are also reported as offline.
                throw offline()
            } finally {
                // Runs on success and on every failure path.
                conn.disconnect()
            }
        }

    /**
     * Status 0 marks failures where no HTTP reply arrived, so they don't look like any real HTTP
     * status.
     */
    private fun offline() =
        ApiException(0, "Can't reach Word Seams right now. Check your connection and try again.")

    /**
     * Shape of the auth/me reply: {"user": {...}}.
     */
    @Serializable
    private data class MeBody(val user: ApiUser)

    /**
     * Shape of the add-friend reply; only the username is read.
     */
    @Serializable
    private data class AddedBody(val username: String)
}
