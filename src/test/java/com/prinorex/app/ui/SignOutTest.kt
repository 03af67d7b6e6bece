/*
 * Registers two players and adds bob as a friend through Sync. It then calls signOutAndReset with
 * a route state set to "friends", and checks afterwards that the account, the friends in memory,
 * the friends a fresh Sync reads and the route are all reset.
 */
package com.prinorex.app.ui

import androidx.compose.runtime.mutableStateOf
import com.prinorex.app.StubRule
import com.prinorex.app.data.Sync
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 16: signing out forgets the account and the friends Sync kept, on the device too. */
@RunWith(RobolectricTestRunner::class)
class SignOutTest {
    @get:Rule val stub = StubRule()

    @Test
    fun signOutClearsTheFriendsSyncKept() {
        val app = stub.app
        val route = mutableStateOf("friends")
        runBlocking {
            app.api.register("bob", StubRule.PASSWORD)
            app.api.register("alice", StubRule.PASSWORD)
            app.sync.addFriend("bob")
            assertEquals(listOf("bob"), app.sync.friends.value.map { it.username })
            signOutAndReset(app, route)
        }
        assertNull(app.api.account.value)
        assertEquals(emptyList<Any>(), app.sync.friends.value)
        // A fresh Sync on the same app also starts empty, so the friends kept on the device were
        // cleared, not just the copy in memory.
        assertEquals(emptyList<Any>(), Sync(app, app.api).friends.value)
        assertEquals("title", route.value)
    }
}
