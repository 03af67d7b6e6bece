/*
 * Walks the three practice boards and checks the skip path. `step` matches each practice by its
 * heading and note. Tiles are tapped at positions worked out from the tutorial's board area, and
 * each tap turns a tile a quarter on. The tap counts therefore follow from the starting turns in
 * the class comment.
 */
package com.prinorex.app.ui.board

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.prinorex.app.MainActivity
import com.prinorex.app.StubRule
import com.prinorex.app.ui.openFirstPuzzle
import com.prinorex.app.ui.tapTiles
import com.prinorex.app.ui.tutorialBoard
import com.prinorex.app.ui.await
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 12: the newcomer's tutorial (learn-1 starts at 0, 2; learn-2 at 0, 3; learn-3 at 1, 2, 0, 3). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TutorialTest {
    @get:Rule(order = 0) val stub = StubRule("ada")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    private fun step(n: Int, note: String) {
        compose.onNodeWithText("Practice $n of 3").assertExists()
        compose.onNodeWithText(note).assertExists()
    }

    @Test
    fun stepsBackAndFinishIntoTheFirstPuzzle() {
        compose.await("Let's get started").performClick()
        step(1, "Tap a block to turn it.")
        // learn-1 is 1×2, and two taps bring tile 1 from 2 to 0.
        compose.tapTiles(compose.tutorialBoard(), 1, 2, 1, 1)
        compose.onNodeWithText("That's a seam sewn!").assertExists()
        compose.onNodeWithText("Next").performClick()
        step(2, "Words read downwards too.")
        // Back from step 2 returns to step 1, where the same two taps are made again before moving
        // on.
        compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        step(1, "Tap a block to turn it.")
        compose.tapTiles(compose.tutorialBoard(), 1, 2, 1, 1)
        compose.onNodeWithText("Next").performClick()
        // learn-2 is 2×1, and one tap brings tile 1 from 3 to 0.
        compose.tapTiles(compose.tutorialBoard(), 2, 1, 1)
        compose.onNodeWithText("Sewn!").assertExists()
        compose.onNodeWithText("Next").performClick()
        step(3, "Now sew them all.")
        // Three taps take tile 0 from 1 to 0, two take tile 1 from 2 to 0, and one takes tile 3
        // from 3 to 0.
        compose.tapTiles(compose.tutorialBoard(), 2, 2, 0, 0, 0, 1, 1, 3)
        compose.onNodeWithText("Sewn up!").assertExists()
        compose.onNodeWithText("Start Running Stitch").performClick()
        compose.onNodeWithText("Running Stitch · 1").assertExists()
    }

    /** Skip ends the tutorial for good: the pack then opens its puzzles directly. */
    @Test
    fun skipLandsOnThePuzzle() {
        compose.openFirstPuzzle()
        compose.onNodeWithContentDescription("Back to Running Stitch").performClick()
        // After a skip, the pack's first puzzle opens straight onto its board.
        compose.onNodeWithText("1").performClick()
        compose.onNodeWithText("Running Stitch · 1").assertExists()
    }
}
