/*
 * Drives MainActivity under Robolectric with native graphics. StubRule sits at rule order 0, so it
 * is in place before the compose rule at order 1 launches the activity. One test plays trial 1 of
 * Overlock from the dev tools to its finish and returns to the lab. The other registers a further
 * account first and finds the puzzle screen without the dev tools button.
 */
package com.prinorex.app.ui.dev

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.prinorex.app.MainActivity
import com.prinorex.app.StubRule
import com.prinorex.app.ui.openFirstPuzzle
import com.prinorex.app.ui.puzzleBoard
import com.prinorex.app.ui.tapTiles
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Jobs 19 and 21: the developer menu is the admin's (the first account), and leads to the Twist lab. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LabTest {
    @get:Rule(order = 0) val stub = StubRule("first")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun adminPlaysATrialAndComesBackToTheLab() {
        compose.openFirstPuzzle()
        compose.onNodeWithContentDescription("Dev tools").performClick()
        compose.onNodeWithText("Developer menu").assertExists()
        // The substring match takes any text after the count, which is zero because no tile has
        // been tapped yet.
        compose.onNodeWithText("0 taps · ", substring = true).assertExists()
        compose.onNodeWithText("Twist lab").performScrollTo().performClick()
        compose.onNodeWithText("Overlock").assertExists()
        compose.onNodeWithText("1").performClick()
        compose.onNodeWithText("Overlock · 1").assertExists()
        // overlock-1 starts at 2, 3, 2, 1
        compose.tapTiles(compose.puzzleBoard(), 2, 2, 0, 0, 1, 2, 2, 3, 3, 3)
        compose.onNodeWithText("Every seam holds.").assertExists()
        // On the solved trial, the pack title is the way back, and it leads to the lab rather than
        // to a pack.
        compose.onNodeWithText("Overlock").performClick()
        compose.onNodeWithText("Twist lab").assertExists()
    }

    @Test
    fun playerHasNoDeveloperMenu() {
        // StubServer makes an account admin only when it is registered while no account exists, so
        // this one is an ordinary player.
        runBlocking { stub.app.api.register("second", StubRule.PASSWORD) }
        compose.openFirstPuzzle()
        compose.onNodeWithContentDescription("Start over").assertExists()
        compose.onNodeWithContentDescription("Dev tools").assertDoesNotExist()
    }
}
