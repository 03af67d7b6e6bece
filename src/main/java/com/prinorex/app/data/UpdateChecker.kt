package com.prinorex.app.data

import com.prinorex.app.BuildConfig
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/** Asks the hub for its newest build: `version.json` under [BuildConfig.HUB_URL]. */
object UpdateChecker {
    private val json = Json { ignoreUnknownKeys = true }

    /** The hub's build when it is newer than this one; null when it isn't, or the hub can't be read. */
    suspend fun check(): RemoteVersion? = withContext(Dispatchers.IO) {
        val conn = URL(BuildConfig.HUB_URL + "version.json").openConnection() as HttpURLConnection
        conn.connectTimeout = 8000
        conn.readTimeout = 10000
        try {
            val remote = json.decodeFromString<RemoteVersion>(conn.inputStream.bufferedReader().use { it.readText() })
            remote.takeIf { it.code > BuildConfig.VERSION_CODE }
        } catch (e: IOException) {
            null
        } catch (e: SerializationException) {
            null
        } finally {
            conn.disconnect()
        }
    }
}
