package com.prinorex.app

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import prinorex.stub.StubServer

/** Runs the server stand-in (once for the run, on loopback) with the app pointed at it, and
 * starts each test from a fresh server; [signIn] registers that account through the app's Api. */
class StubRule(private val signIn: String? = null) : ExternalResource() {
    val server get() = shared
    val app: PrinoRexApp get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        shared.reset()
        shared.down = false
        shared.versionCode = NEWER
        if (signIn != null) runBlocking { app.api.register(signIn, PASSWORD) }
    }

    companion object {
        const val PASSWORD = "needle-and-thread"
        /** The hub offers this build, one newer than the app's. */
        const val NEWER = BuildConfig.VERSION_CODE + 1
        private val shared: StubServer by lazy {
            StubServer.start(NEWER).also {
                it.pointAppHere()
                check(BuildConfig.API_URL == it.apiUrl) { "BuildConfig was read before the stand-in started" }
            }
        }
    }
}
