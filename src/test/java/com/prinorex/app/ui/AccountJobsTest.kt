/*
 * Drives MainActivity's screens against the stub server and checks the results both on screen and
 * behind it. `find` waits for a semantics matcher and takes its last match. `see`, `tap` and
 * `type` are built on `find`, and `refused` runs a suspend API call that must fail and returns its
 * message. Tests mix UI taps with direct calls on app.api, then check app.api's account,
 * stub.server's stored progress or a ProgressStore.
 */
package com.prinorex.app.ui

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.prinorex.app.MainActivity
import com.prinorex.app.StubRule
import com.prinorex.app.StubRule.Companion.PASSWORD as P
import com.prinorex.app.data.ApiException
import com.prinorex.app.data.Attempt
import com.prinorex.app.data.Content
import com.prinorex.app.data.ProgressStore
import com.prinorex.app.data.UpdateStage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The account, friends, start-over and update jobs, tapped through MainActivity's screens. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the title and packs paint fabric tiles into bitmaps
class AccountJobsTest {
    /**
     * Order 0 is the outer rule, so the stub is set up before MainActivity launches and torn down
     * after it closes.
     */
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    private val app get() = stub.app

    /**
     * Waits up to 20 seconds for any match, then takes the last one in tree order when several
     * nodes match.
     */
    private fun find(m: SemanticsMatcher) = compose.run {
        waitUntil(20_000) { onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        onAllNodes(m).onLast()
    }
    private fun see(text: String) = find(hasText(text, substring = true))
    // Scrolled to first where it sits in a scrolling list, as the small test screen cuts some off.
    private fun tap(text: String) = find(hasText(text) and hasClickAction()).run {
        if (hasAnyAncestor(hasScrollAction()).matches(fetchSemanticsNode())) performScrollTo()
        performClick()
    }
    /**
     * Replacement clears the field first, so typing into a field again overwrites what an earlier
     * step left there.
     */
    private fun type(label: String, s: String) = find(hasText(label) and hasSetTextAction()).performTextReplacement(s)
    private fun settings() { tap("All packs"); find(hasContentDescription("Settings")).performClick() }
    /**
     * Returns the refused call's message; assertThrows fails the test if the call succeeds or
     * throws anything other than ApiException.
     */
    private fun refused(call: suspend () -> Unit) = assertThrows(ApiException::class.java) { runBlocking { call() } }.message

    @Test
    fun registerThenSignInAgainShowingTheServersRefusals() {
        type("Username", "alice"); type("Password", P); tap("Make my account")
        // Sign out is tapped twice; each tap goes to the last node with that text.
        settings(); tap("Sign out"); tap("Sign out")
        // The same name a second time: the server refuses it and the screen shows the refusal.
        type("Username", "alice"); type("Password", P); tap("Make my account")
        see("That name is taken.")
        tap("Already have an account? Sign in")
        type("Password", "not-the-password"); tap("Sign in")
        see("Wrong username or password.")
        type("Password", P); tap("Sign in")
        see("All packs")
        assertEquals("alice", app.api.account.value?.username)
    }

    @Test
    fun accountSheetChangesAndResetsPasswords() {
        // alice signs in last, so the sheet's actions are made as her, and bob is the one whose
        // password gets reset.
        runBlocking { app.api.register("alice", P); app.api.register("bob", P); app.api.login("alice", P) }
        settings(); tap("Change password")
        type("Current password", P); type("New password (8+ characters)", "new-thread-1"); tap("Change it")
        see("Password changed"); tap("Done")
        tap("Reset a friend's password"); type("Their username", "bob"); tap("Reset")
        see("Tell bob to sign in with:")
        // The temporary password is read off the screen as the only node whose single text line is
        // ten characters from the regex's set.
        val temp = find(SemanticsMatcher("a temporary password") {
            it.config.getOrNull(SemanticsProperties.Text)?.singleOrNull()?.text?.matches(Regex("[a-z2-9]{10}")) == true
        }).fetchSemanticsNode().config[SemanticsProperties.Text].single().text

        // The old password no longer works for alice, and bob, signed in with the temporary one,
        // is refused a reset.
        assertEquals("Wrong username or password.", refused { app.api.login("alice", P) })
        runBlocking { app.api.login("bob", temp) }
        assertEquals("Only an admin can reset passwords.", refused { app.api.resetPassword("alice") })
    }

    @Test
    fun friendsAddShowRemoveAndOffline() {
        runBlocking { app.api.register("bob", P); app.api.register("alice", P) }
        // Seeds bob's server progress on each puzzle of the running pack; with its three puzzles
        // this gives the "3 puzzles sewn · 1 quilt finished" checked below.
        Content.load(app).pack("running")!!.puzzles.forEach { stub.server.addProgress("bob", it.id, it.fingerprint, 10, 1000) }
        settings(); tap("Friends")
        type("Their username", "zed"); tap("Add")
        see("There is no player called zed.")
        type("Their username", "bob"); tap("Add")
        see("3 puzzles sewn · 1 quilt finished")
        tap("Remove")
        see("No friends yet.")
        stub.server.down = true
        // ‹ leaves Friends so that reopening it loads again while the server is down; the list
        // shown is the one kept from the earlier visit.
        tap("‹"); find(hasContentDescription("Settings")).performClick(); tap("Friends")
        see("Can't reach Word Seams right now. Check your connection and try again. Showing your friends as they were last time.")
    }

    @Test
    fun startOverErasesServerAndDeviceOrNeither() {
        val store = ProgressStore(app)
        val p = Content.load(app).puzzles.first()
        // A saved attempt on the device and matching progress on the server, so start over has
        // something to erase on each side.
        store.save(p, Attempt(p.fingerprint, List(p.tiles.size) { 0 }, 5, 900, true))
        runBlocking { app.api.register("alice", P) }
        stub.server.addProgress("alice", p.id, p.fingerprint, 5, 900)
        tap("Continue"); find(hasContentDescription("Dev tools")).performClick()
        // With the server down, start over fails and neither side is erased.
        stub.server.down = true
        tap("Start over")
        see("Can't reach Word Seams right now.")
        assertNotNull(store.attempt(p))
        assertEquals(1, stub.server.progressOf("alice").size)

        // Once the server answers, both the device attempt and the server progress are gone.
        stub.server.down = false
        tap("Start over")
        see("Nothing sewn yet")
        assertNull(store.attempt(p))
        assertEquals(0, stub.server.progressOf("alice").size)
    }

    @Test
    fun aNewerBuildShowsTheUpdateCardAndItsDownloadWaitsForPermission() {
        runBlocking { app.api.register("alice", P) }
        tap("All packs")
        see("Version 0.1.${StubRule.NEWER} is ready. Tap to update.")
        tap("Update available")
        see("Allow Word Seams to install updates, then tap again")
        // The same NeedsPermission stage that UpdateTest reaches when the install permission is
        // not granted.
        assertTrue(app.updates.stage.value is UpdateStage.NeedsPermission)
    }
}
