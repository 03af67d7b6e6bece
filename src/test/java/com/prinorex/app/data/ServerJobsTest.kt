package com.prinorex.app.data

import com.prinorex.app.StubRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 13 and 18 through the app's own Sync and Api, which reach the stand-in over HTTP. */
@RunWith(RobolectricTestRunner::class)
class ServerJobsTest {
    @get:Rule val stub = StubRule("alice")
    private val api get() = stub.app.api

    @Test
    fun progressFromAnotherDeviceArrivesAndALocalSolveLeaves() = runBlocking {
        val content = Content.load(stub.app)
        val store = ProgressStore(stub.app)
        val (there, here) = content.puzzles
        stub.server.addProgress("alice", there.id, there.fingerprint, 12, 3400)
        store.save(here, Attempt(here.fingerprint, List(here.tiles.size) { 0 }, 9, 2000, true, best = Best(9, 2000)))

        assertTrue(stub.app.sync.progress(content, store))
        assertTrue(store.attempt(there)!!.sewn)
        assertEquals(Best(12, 3400), store.attempt(there)!!.best)
        assertEquals(setOf(there.id to 12, here.id to 9), stub.server.progressOf("alice").map { it.puzzleId to it.bestTaps }.toSet())
    }

    @Test
    fun expiredTokenIsRefreshedAndARefusedRefreshSignsOut() = runBlocking {
        val before = api.account.value!!.accessToken
        stub.server.expireAccessTokens()
        api.refreshMe()
        assertNotEquals(before, api.account.value!!.accessToken)

        stub.server.expireAccessTokens()
        stub.server.revokeRefreshTokens()
        assertEquals(401, assertThrows(ApiException::class.java) { runBlocking { api.friends() } }.status)
        assertNull(api.account.value)
    }
}
