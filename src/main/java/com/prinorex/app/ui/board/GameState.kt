package com.prinorex.app.ui.board

import android.os.SystemClock
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.setValue
import com.prinorex.app.data.Attempt
import com.prinorex.app.data.Best
import com.prinorex.app.data.better
import prinorex.engine.Board
import prinorex.engine.Lexicon
import prinorex.engine.Puzzle
import prinorex.engine.SeamTable
import prinorex.engine.SeamType
import prinorex.engine.Solver

/**
 * Everything that changes while a single puzzle is being played lives here.
 */
class GameState(
    val puzzle: Puzzle,
    private val lexicon: Lexicon,
    saved: Attempt?,
) {

    val board: Board = puzzle.board()
    private val start = puzzle.startRotations()

    /** When the clock is counting from. Null: paused, or already finished. */
    private var resumedAt: Long? = null

    /**
     * Each tile's rotation in quarter-turns. Only ever increased; [rotation]
     * reads it modulo 4. Revived from [saved], otherwise the puzzle's start.
     */
    val turns = mutableStateListOf<Int>().apply { addAll(saved?.rotations ?: start.toList()) }

    var taps by mutableIntStateOf(saved?.taps ?: 0)
        private set

    /** True once the puzzle has been solved, assisted or not. Revived from [saved]. */
    var everSolved by mutableStateOf(saved?.sewn ?: false)
        private set

    /** The best unassisted result; null until the first unassisted solve. */
    var best by mutableStateOf(saved?.best)
        private set

    /** Set once help is used; assisted solves don't update [best]. */
    var assisted by mutableStateOf(saved?.assisted ?: false)
        private set

    /** Time counted before the current resume. */
    private var elapsedBefore by mutableLongStateOf(saved?.elapsedMs ?: 0L)

    fun rotation(tile: Int): Int = turns[tile].mod(4)

    fun rotations(): IntArray = IntArray(turns.size) { rotation(it) }

    // Which seams currently form words, and whether all of them do.
    val live by derivedStateOf { board.liveSeams(rotations(), lexicon) }
    val solved by derivedStateOf { live.all { it } }

    /** Sweeps from wherever it stands forward back to [start]. */
    fun reset() {
        // Adds rather than subtracts so turns only ever grows. For example, start 1 and rotation 3
        // adds (1-3).mod(4) = 2, which reads back as rotation 1.
        for (tile in turns.indices) turns[tile] += (start[tile] - rotation(tile)).mod(4)
        taps = 0
        assisted = false
        elapsedBefore = 0
        resumedAt = SystemClock.elapsedRealtime()
    }

    fun tap(tile: Int): Boolean {
        if (solved || board.isHole(tile)) return false

        // Every tile in the tapped tile's turn set advances one quarter-turn. The solved check
        // below runs after this because solved is derived from these turns.
        for (member in board.turnsOf[tile]) turns[member] += 1
        taps++

        if (solved) solvedNow()

        return true
    }

    // The solver's firstLook result for this board, computed on first use.
    val firstLook: IntArray by lazy { Solver(SeamTable.of(board, lexicon)).firstLook() }

    /** Turns the first tile not at rotation 0, with its group, back to rotation 0. */
    fun solveOneTile(): Int? {
        val tile = turns.indices.firstOrNull { rotation(it) != 0 } ?: return null
        // rotation is 1..3 here, so adding 1..3 brings the tile to a multiple of 4, which reads as
        // 0.
        val forward = 4 - rotation(tile)
        for (m in board.groupOf[tile]) turns[m] += forward

        assisted = true
        if (solved) solvedNow()
        return tile
    }

    /** Starts the clock unless it is already counting or the puzzle is solved. */
    fun resume() {
        // After a solve the clock stays stopped, so the finished time is kept.
        if (resumedAt == null && !solved) resumedAt = SystemClock.elapsedRealtime()
    }

    fun pause() {
        // Adds the running stretch into elapsedBefore. A second pause adds nothing because
        // resumedAt is already null.
        resumedAt?.let { elapsedBefore += SystemClock.elapsedRealtime() - it }
        resumedAt = null
    }

    fun elapsedMs(): Long = elapsedBefore + (resumedAt?.let { SystemClock.elapsedRealtime() - it } ?: 0L)

    /**
     * The current play, as an [Attempt] to be saved.
     */
    fun toAttempt() = Attempt(
        puzzle.fingerprint,
        rotations().toList(),
        taps,
        elapsedMs(),
        solved,
        assisted,
        everSolved,
        best,
        System.currentTimeMillis(),
    )

    private fun solvedNow() {
        // Pauses first so elapsedMs() below is fixed at the moment of solving.
        pause()
        // Recorded even when the solve was assisted.
        everSolved = true
        // Assisted solves don't count toward the best.
        if (!assisted) {
            best = better(Best(taps, elapsedMs()), best)
        }
    }

    /**
     * Counts the letters the two halves overlap in the word. For example, "CAR" and "RAT" forming
     * "CARAT" gives 3 + 3 - 5 = 1. It is 0 for JOIN seams or when no word forms.
     */
    fun sharedAt(seam: Int): Int =
        if (board.seamType == SeamType.JOIN) 0
        else board.seams[seam].let { pair -> board.wordAt(pair, rotations(), lexicon)?.let { word ->
            board.lead(pair, rotations()[pair.a]).length + board.tail(pair, rotations()[pair.b]).length - word.length
        } ?: 0 }

    fun wordAt(seam: Int): String? = board.wordAt(board.seams[seam], rotations(), lexicon)

}
