/*
 * Shared test helpers: the application context, waiting for text to show, and seeding saved
 * progress the way the app stores it.
 */
package com.prinorex.app.ui

import android.content.Context
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.prinorex.app.data.Attempt
import com.prinorex.app.data.Content
import com.prinorex.app.data.ProgressStore

val appContext: Context get() = ApplicationProvider.getApplicationContext()

/** Waits (content load, server calls) until [text] shows. */
fun ComposeTestRule.await(text: String, substring: Boolean = false): SemanticsNodeInteraction {
    // Throws ComposeTimeoutException after 20 seconds if the text never shows.
    waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    return onNodeWithText(text, substring)
}

/** Progress as the app stores it: [sewn] puzzles solved, [started] ones tapped but unsolved. */
fun seed(sewn: List<String> = emptyList(), started: List<String> = emptyList()): ProgressStore {
    val store = ProgressStore(appContext)
    Content.load(appContext).puzzles.filter { it.id in sewn || it.id in started }.forEach {
        // Every tile at turn 0 with 4 taps. An id in both lists counts as sewn, and ids matching
        // no puzzle are skipped.
        store.save(it, Attempt(it.fingerprint, List(it.tiles.size) { 0 }, taps = 4, solved = it.id in sewn, everSolved = it.id in sewn))
    }
    return store
}
