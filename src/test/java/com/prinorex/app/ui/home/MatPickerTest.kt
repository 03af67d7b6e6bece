/*
 * Checks the cutting-mat picker opened from a puzzle. It starts on Sage, takes Rose, writes "rose"
 * to ProgressStore.mat, and shows Rose again after a second launch. openPicker goes from the
 * title's Continue into Running Stitch 1 and opens the picker there. That path needs the tutorial
 * marked done before the first launch.
 */
package com.prinorex.app.ui.home

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.prinorex.app.MainActivity
import com.prinorex.app.StubRule
import com.prinorex.app.data.ProgressStore
import com.prinorex.app.ui.await
import com.prinorex.app.ui.appContext
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Config

/** Job 11: the cutting-mat picker in a puzzle changes the mat, and the choice outlives the activity. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the title's fabrics need real bitmaps
@Config(qualifiers = "w400dp-h1000dp")
class MatPickerTest {
    @get:Rule(order = 0) val stub = StubRule("alice")
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Called once per launch, and each step awaits its text before the next tap.
     */
    private fun openPicker() {
        compose.await("Continue")
        compose.onNodeWithText("Continue").performClick()
        compose.await("Running Stitch · 1")
        compose.onNodeWithContentDescription("Cutting-mat colour").performClick()
        compose.await("Cutting mat")
    }

    @Test
    fun pickedMatIsKeptAcrossLaunches() {
        // Without this, the title offers the tutorial rather than the Continue that openPicker
        // waits for.
        ProgressStore(appContext).tutorialDone = true
        val first = ActivityScenario.launch(MainActivity::class.java)
        openPicker()
        compose.onNodeWithText("Sage").assertIsSelected()
        compose.onNodeWithText("Rose").performClick().assertIsSelected()
        // Matching both the text and a click action picks out the Done button alone.
        compose.onNode(hasText("Done") and hasClickAction()).performClick()
        first.close()
        // Read after the first activity is closed, so the value comes from a new ProgressStore
        // rather than the live screen.
        assertEquals("rose", ProgressStore(appContext).mat)

        ActivityScenario.launch(MainActivity::class.java)
        openPicker()
        compose.onNodeWithText("Rose").assertIsSelected()
    }
}
