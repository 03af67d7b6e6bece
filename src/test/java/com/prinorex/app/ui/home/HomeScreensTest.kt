/*
 * Launches MainActivity through ActivityScenario and pairs it with an empty compose rule, which
 * works with whatever activity is running. This lets one test close a launch, seed new progress
 * and launch again. Each test seeds ProgressStore through seed, then waits for a text with await
 * before asserting on the screen. The tests cover the newcomer's tutorial offer, the sewn count
 * and where Continue goes, pack locks including the side pack, and a pack's puzzle list followed
 * by its finished quilt.
 */
package com.prinorex.app.ui.home

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.prinorex.app.MainActivity
import com.prinorex.app.StubRule
import com.prinorex.app.data.ProgressStore
import com.prinorex.app.ui.await
import com.prinorex.app.ui.appContext
import com.prinorex.app.ui.seed
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Config

/** Jobs 5-7: the title, the packs list and a pack, each driven from the title as a player would. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the title's fabrics need real bitmaps
@Config(qualifiers = "w400dp-h1000dp")
class HomeScreensTest {
    /**
     * Order 0 puts StubRule in place before the compose rule at order 1.
     */
    @get:Rule(order = 0) val stub = StubRule("alice")
    @get:Rule(order = 1) val compose = createEmptyComposeRule()

    /**
     * Each call starts a new activity, and callers close the returned scenario before seeding and
     * launching again.
     */
    private fun launch() = ActivityScenario.launch(MainActivity::class.java)
    private fun click(text: String) = compose.onNodeWithText(text).performClick()

    @Test
    fun newcomerIsOfferedTheTutorial() {
        launch()
        compose.await("Let's get started")
        compose.onNodeWithText("Nothing sewn yet").assertExists()
        click("Let's get started")
        compose.await("Practice 1 of 3")
        compose.onNodeWithText("Tap a block to turn it.").assertExists()
    }

    @Test
    fun titleCountsSewnAndContinuesWhereItShould() {
        // Two of Running Stitch's three earn Backstitch: Continue offers its first unsewn one.
        val store = seed(sewn = listOf("running-1", "running-2"))
        val first = launch()
        compose.await("2 sewn so far")
        compose.onNodeWithText("Backstitch · puzzle 1").assertExists()
        // Closing before the next launch means the title is built again and reads the changed
        // store.
        first.close()
        // The puzzle last touched wins while it is unsewn.
        store.lastPuzzle = "running-3"
        launch()
        compose.await("Running Stitch · puzzle 3")
        click("Continue")
        compose.await("Running Stitch · 3")
    }

    @Test
    fun packsListShowsLockedAndSidePacks() {
        seed(sewn = listOf("running-1"))
        val first = launch()
        compose.await("All packs")
        click("All packs")
        compose.await("Running Stitch")
        // The pack row holds "1 of 3" inside longer text, hence the substring match.
        compose.onNodeWithText("1 of 3", substring = true).assertExists()
        // The 2 here is Progression.needed(3) for a three-puzzle pack.
        compose.onNodeWithText("Sew 2 in Running Stitch to unlock").assertExists()
        compose.onNodeWithText("Backstitch").assertIsNotEnabled()
        compose.onNodeWithText("A different stitch").assertExists()
        // The side pack is locked until the pack it names opens.
        compose.onNodeWithText("Opens with Backstitch").assertExists()
        compose.onNodeWithText("Scrap Bag").assertIsNotEnabled()
        first.close()

        // Two of Running Stitch open Backstitch, and with it the Scrap Bag.
        seed(sewn = listOf("running-1", "running-2"))
        launch()
        compose.await("All packs")
        click("All packs")
        compose.await("Scrap Bag")
        click("Scrap Bag")
        // Scrap Bag holds two puzzles and none is sewn.
        compose.await("0 of 2 sewn", substring = true)
        compose.onNodeWithText("Sew all 2 and they make a quilt.").assertExists()
    }

    @Test
    fun packShowsItsPuzzlesThenTheFinishedQuilt() {
        // running-2 is started but not sewn, so the count still reads 1 of 3.
        seed(sewn = listOf("running-1"), started = listOf("running-2"))
        val first = launch()
        compose.await("All packs")
        click("All packs"); compose.await("Running Stitch"); click("Running Stitch")
        compose.await("1 of 3 sewn", substring = true)
        compose.onNodeWithText("Sew all 3 and they make a quilt.").assertExists()
        // "2" is the second puzzle in the pack's list, and tapping it opens Running Stitch 2.
        click("2")
        compose.await("Running Stitch · 2")
        first.close()

        seed(sewn = listOf("running-1", "running-2", "running-3"))
        launch()
        compose.await("All packs")
        click("All packs"); compose.await("Running Stitch"); click("Running Stitch")
        compose.await("Every square sewn. Your Running Stitch quilt is finished.")
        compose.onNodeWithText("3 of 3 sewn", substring = true).assertExists()
        // The sewing plays once, then the quilt is marked sewn.
        compose.waitUntil(10_000) { ProgressStore(appContext).quiltSewn("running") }
    }
}
