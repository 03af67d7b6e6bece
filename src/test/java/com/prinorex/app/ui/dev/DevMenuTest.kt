/*
 * Checks the developer menu shown on the first puzzle. `openDevMenu` reaches it through the title,
 * the skipped tutorial and the Dev tools button. `screen` draws the activity's window in software
 * into a pixel array, so that two captures can be compared. One test flips Show solution, then
 * checks that the board changes and that a fresh ProgressStore reads the setting. The other solves
 * tile by tile and checks that the saved attempt is assisted and has no best.
 */
package com.prinorex.app.ui.dev

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.prinorex.app.MainActivity
import com.prinorex.app.StubRule
import com.prinorex.app.data.Content
import com.prinorex.app.data.ProgressStore
import com.prinorex.app.ui.await
import com.prinorex.app.ui.openFirstPuzzle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 19: an admin's developer menu on a puzzle. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DevMenuTest {
    @get:Rule(order = 0) val stub = StubRule("admin")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /** Title, the first-day tutorial skipped, the first puzzle, its dev tools. */
    private fun openDevMenu() {
        compose.openFirstPuzzle()
        compose.onNodeWithContentDescription("Dev tools").performClick()
        compose.await("Developer menu")
    }

    /** The activity's window (the board, not the menu's sheet), drawn in software. */
    private fun screen(): IntArray {
        compose.waitForIdle()
        val view = compose.activity.window.decorView
        val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        // Pixels row by row, width values per row, compared with contentEquals.
        return IntArray(view.width * view.height).also { image.getPixels(it, 0, view.width, 0, 0, view.width, view.height) }
    }

    @Test
    fun aSwitchReachesTheBoardAndOutlivesTheStore() {
        openDevMenu()
        val before = screen()
        compose.onNodeWithText("Show solution").performScrollTo().performClick()
        compose.onNodeWithText("Show solution").assertIsOn()
        // The board must look different after the switch.
        assertFalse(before.contentEquals(screen()))
        // A new store reads the switch back, so it was written to storage.
        assertTrue(ProgressStore(stub.app).settings.showSolution)
    }

    @Test
    fun solvingWithHelpIsAssistedAndSetsNoBest() {
        openDevMenu()
        compose.onNodeWithText("Solve one tile").performScrollTo().performClick()
        compose.onNodeWithText("assisted", substring = true).assertExists()
        val puzzle = Content.load(stub.app).puzzles.first()
        // Then one more press per tile.
        repeat(puzzle.tiles.size) { compose.onNodeWithText("Solve one tile").performClick() }
        val attempt = ProgressStore(stub.app).attempt(puzzle)!!
        assertEquals(true to true, attempt.solved to attempt.assisted)
        // An assisted solve records no best.
        assertNull(attempt.best)
    }
}
