/*
 * Plays the first puzzle through MainActivity: the title, the skipped tutorial, then taps at
 * positions worked out from the screen's board area. `solve` brings the start turns 2, 2, 3, 2 to
 * 0 in seven taps: two on tile 0, two on tile 1, one on tile 2 and two on tile 3. `sheetSays`
 * checks the tap count on the solved sheet. The second test checks that turns survive both leaving
 * the puzzle and recreating the activity.
 */
package com.prinorex.app.ui.board

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.prinorex.app.MainActivity
import com.prinorex.app.StubRule
import com.prinorex.app.ui.openFirstPuzzle
import com.prinorex.app.ui.puzzleBoard
import com.prinorex.app.ui.tapTiles
import com.prinorex.app.ui.await
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Jobs 8-10 on "Loose thread" (running-1, 2×2, tiles start at 2, 2, 3, 2; solved at all 0). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayTest {
    @get:Rule(order = 0) val stub = StubRule("ada")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /** Each tap turns a tile a quarter on: these 7 bring every tile round to 0. */
    private val solve = intArrayOf(0, 0, 1, 1, 2, 3, 3)

    private fun sheetSays(taps: Int) = compose.onNodeWithText("4 words · $taps taps", substring = true).assertExists()

    @Test
    fun solveRestartSolveAgainAndMoveOn() {
        compose.openFirstPuzzle()
        compose.tapTiles(compose.puzzleBoard(), 2, 2, *solve)
        compose.onNodeWithText("Every seam holds.").assertExists()
        sheetSays(7)
        listOf("THREAD", "PATCH", "HEM", "SNAP").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Your best").assertDoesNotExist()

        compose.onNodeWithContentDescription("Start over").performClick()
        compose.onNodeWithText("Every seam holds.").assertDoesNotExist()
        // a full turn of tile 0 first: a slower solve that keeps the earlier best
        compose.tapTiles(compose.puzzleBoard(), 2, 2, 0, 0, 0, 0, *solve)
        // Four extra taps turn tile 0 a full circle back to 2, so this solve takes 4 + 7 = 11 taps
        // and the best stays at 7.
        sheetSays(11)
        compose.onNodeWithText("Your best").assertExists()
        compose.onNodeWithText("7 taps · ", substring = true).assertExists()

        compose.onNodeWithText("Next puzzle").performClick()
        compose.onNodeWithText("Running Stitch · 2").assertExists()
        compose.onNodeWithContentDescription("Back to Running Stitch").performClick()
        // One of the pack's three puzzles is now sewn.
        compose.onNodeWithText("1 of 3 sewn", substring = true).assertExists()
    }

    @Test
    fun boardKeepsItsTurnsWhenLeftAndReopened() {
        compose.openFirstPuzzle()
        // Tile 0 is done and tile 1 stands at 3, so the board is unsolved and the pack still shows
        // 0 sewn.
        compose.tapTiles(compose.puzzleBoard(), 2, 2, 0, 0, 1)
        compose.onNodeWithContentDescription("Back to Running Stitch").performClick()
        compose.onNodeWithText("0 of 3 sewn", substring = true).assertExists()
        compose.onNodeWithText("1").performClick()
        compose.tapTiles(compose.puzzleBoard(), 2, 2, 1)
        // The activity is rebuilt with the puzzle open. The last three taps finish it, and the
        // sheet's count of 7 includes the taps made before.
        compose.activityRule.scenario.recreate()
        compose.await("Running Stitch · 1")
        compose.tapTiles(compose.puzzleBoard(), 2, 2, 2, 3, 3)
        sheetSays(7)
        compose.onNodeWithText("Running Stitch").performClick()
        compose.onNodeWithText("1 of 3 sewn", substring = true).assertExists()
    }
}
