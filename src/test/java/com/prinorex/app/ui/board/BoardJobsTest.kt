/*
 * Checks the board alone, outside the app's screens. `show` composes BoardView for one or more
 * GameStates in a bare ComponentActivity, and `tap` clicks a tile's centre. `turned` reports which
 * tiles an action changed, and `solve` calls GameState.tap directly without any UI. The feedback
 * and solve-saving collectors are built by hand and driven by calling emit, so their effects on
 * the pops list and on ProgressStore are read without an animation running.
 */
package com.prinorex.app.ui.board

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.activity.ComponentActivity
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import com.prinorex.app.data.Attempt
import com.prinorex.app.data.Content
import com.prinorex.app.data.DevSettings
import com.prinorex.app.data.FeedbackMode
import com.prinorex.app.data.ProgressStore
import com.prinorex.app.ui.sew.fabricFor
import com.prinorex.app.ui.theme.Sew
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 8: taps on the board, seam feedback, the solve's save and the resumed attempt. The board's
 * fabrics need real bitmaps, hence the native graphics (drawn here in software: the window capture
 * does not finish under the host). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BoardJobsTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * Loaded on first use, which is inside a test, not when the class is built.
     */
    private val content by lazy { Content.load(context) }

    /**
     * Throws if no shipped puzzle has the id.
     */
    private fun game(id: String, saved: Attempt? = null) =
        GameState(content.puzzles.first { it.id == id }, content.lexicon, saved)

    /**
     * Boards are stacked in one Column, each 180 dp square and tagged with its puzzle id so taps
     * can find it.
     */
    private fun show(vararg games: GameState, settings: DevSettings = DevSettings()) = compose.setContent {
        Column { games.forEach { BoardView(it, settings, fabricFor(0, 0), {}, Modifier.size(180.dp).testTag(it.puzzle.id)) } }
    }

    /** A finger's tap on [tile], at its place on the board. */
    private fun tap(game: GameState, tile: Int, times: Int = 1) = repeat(times) {
        val b = game.board
        compose.onNodeWithTag(game.puzzle.id).performTouchInput {
            // Clicks the tile's centre: on a 2×2 board tile 3 is row 1, column 1, so the click
            // lands at 0.75 of the width and 0.75 of the height.
            click(Offset(width * (b.colOf(tile) + 0.5f) / b.cols, height * (b.rowOf(tile) + 0.5f) / b.rows))
        }
    }

    /** The tiles that [action] turned. */
    private fun turned(game: GameState, action: () -> Unit): List<Int> {
        // A copy, since the comparison needs the turns as they were before the action.
        val before = game.turns.toList()
        action()
        return game.turns.indices.filter { game.turns[it] != before[it] }
    }

    /** Every shipped board is solved with each tile upright; [tiles] are (tile, taps) to get there. */
    private fun solve(game: GameState, vararg tiles: Pair<Int, Int>) = tiles.forEach { (t, n) -> repeat(n) { game.tap(t) } }

    @Test
    fun tapTurnsTheTileWithItsTieGroupAndPulledTile() {
        val tied = game("running-2") // tie 0+3
        val pulling = game("backstitch-1") // 1 pulls 7, hole at 4
        show(tied, pulling)
        // running-2 ties tiles 0 and 3, so one tap turns both and counts as a single tap.
        assertEquals(listOf(0, 3), turned(tied) { tap(tied, 0) })
        assertEquals(1, tied.taps)
        // In backstitch-1 tapping tile 1 also turns 7, but tapping 7 turns 7 alone.
        assertEquals(listOf(1, 7), turned(pulling) { tap(pulling, 1) })
        // a pull goes one way
        assertEquals(listOf(7), turned(pulling) { tap(pulling, 7) })
    }

    @Test
    fun tapIsRefusedOnAHoleAndOnASolvedBoard() {
        val holed = game("backstitch-1")
        val tied = game("running-2")
        show(holed, tied)
        // Tile 4 is a hole: nothing turns and no tap is counted.
        assertEquals(emptyList<Int>(), turned(holed) { tap(holed, 4) })
        assertEquals(0, holed.taps)
        // Seven taps in all: three on tile 0, which also turns its tied tile 3, three on tile 1
        // and one on tile 2 solve running-2.
        tap(tied, 0, 3); tap(tied, 1, 3); tap(tied, 2)
        assertTrue(tied.solved)
        // Once the board is solved a tap turns nothing and the count stays at 7.
        assertEquals(emptyList<Int>(), turned(tied) { tap(tied, 1) })
        assertEquals(7, tied.taps)
    }

    @Test
    fun fullFeedbackPopsTheWordOfANewlyClosedSeamOnly() {
        // The pops' animations never start: only what the collector adds is read.
        val still = CoroutineScope(Job().apply { cancel() })
        for (mode in listOf(FeedbackMode.FULL, FeedbackMode.GLOW)) {
            val game = game("running-1")
            val pops = mutableStateListOf<Pop>()
            // One animatable per seam.
            val glow = List(game.board.seams.size) { Animatable(0f) }
            val collector = BoardFeedbackCollector(Ref.ObjectRef(), still, DevSettings(feedback = mode), game, View(context), glow, pops, still)
            // From the starting turns 2, 2, 3, 2, two taps bring tile 0 to 0, and two more below
            // bring tile 1 there, closing seam 0.
            solve(game, 0 to 2)
            val before = game.live.toList()
            // The earlier state is emitted first, so only seams closed after it count as new.
            runBlocking { collector.emit(before) }
            solve(game, 1 to 2)
            val closed = game.live.indices.filter { game.live[it] && !before[it] }
            assertTrue(closed.isNotEmpty())
            // The same state twice: the repeat must add no second pop.
            runBlocking { collector.emit(game.live.toList()); collector.emit(game.live.toList()) }
            // FULL pops the word of each newly closed seam; GLOW pops none.
            val words = if (mode == FeedbackMode.FULL) closed.map { it to game.wordAt(it) } else emptyList()
            assertEquals(words, pops.map { it.seam to it.word })
        }
    }

    @Test
    fun noFeedbackShowsNoSeamUntilSolved() {
        val game = game("running-1")
        show(game, settings = DevSettings(feedback = FeedbackMode.NONE))
        // the stitches of seam 0 (tiles 0 and 1) sit in the gap between the two columns
        fun stitched(): Boolean {
            compose.waitForIdle()
            val at = compose.onNodeWithTag("running-1").fetchSemanticsNode().boundsInWindow
            val view = compose.activity.window.decorView
            val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
            val gold = Sew.gold.toArgb()
            // Scans the board's centre column, from its top edge down to its middle, for a pixel
            // close to gold.
            return (at.top.toInt() until at.center.y.toInt()).any { y ->
                val p = image.getPixel(at.center.x.toInt(), y)
                (0..16 step 8).all { abs((p shr it and 255) - (gold shr it and 255)) < 12 }
            }
        }
        // Seam 0 closes while the board is still unsolved, and with feedback off no stitch is
        // drawn.
        tap(game, 0, 2); tap(game, 1, 2)
        assertTrue(game.live[0] && !game.solved)
        assertFalse(stitched())
        // Tile 2 from 3 needs one tap and tile 3 from 2 needs two, which solves the board and
        // brings the stitches out.
        tap(game, 2); tap(game, 3, 2)
        assertTrue(game.solved)
        assertTrue(stitched())
    }

    @Test
    fun solveIsSavedBeforeOnSolvedAndTheAttemptResumes() {
        val store = ProgressStore(context)
        val game = game("running-1")
        // Seven taps bring the turns 2, 2, 3, 2 round to all 0.
        solve(game, 0 to 2, 1 to 2, 2 to 1, 3 to 2)
        var seen: Attempt? = null
        // The callback reads the store, so finding a solved attempt there shows the save came
        // before the callback.
        runBlocking { PuzzleSolvedCollector({ seen = store.attempt(game.puzzle) }, store, store.epoch, game.puzzle, game).emit(true) }
        assertEquals(true, seen?.solved)
        val best = game.best!!
        // a new play, saved after one tap as the board saves each turn
        game.reset()
        game.tap(0)
        puzzleScreenSave(store, store.epoch, game.puzzle, game)
        // A GameState rebuilt from the save must resume with the same turns, one tap, the earlier
        // best, and everSolved set without solved.
        val back = game("running-1", store.attempt(game.puzzle))
        assertEquals(game.rotations().toList(), back.rotations().toList())
        assertEquals(1, back.taps)
        assertEquals(best, back.best)
        assertTrue(back.everSolved && !back.solved)
        // a save meant for another layout is not resumed
        store.save(game.puzzle, game.toAttempt().copy(fingerprint = "other"))
        assertNull(store.attempt(game.puzzle))
    }

    @Test
    fun aSolveAfterStartOverIsNotSavedButStillReported() {
        val store = ProgressStore(context)
        val game = game("running-1")
        // The epoch is taken before startOver, so the collector is given an outdated one.
        val epoch = store.epoch
        store.startOver()
        solve(game, 0 to 2, 1 to 2, 2 to 1, 3 to 2)
        var reported = false
        runBlocking { PuzzleSolvedCollector({ reported = true }, store, epoch, game.puzzle, game).emit(true) }
        assertTrue(reported)
        // The solve was reported, yet nothing was stored under the old epoch.
        assertNull(store.attempt(game.puzzle))
    }
}
