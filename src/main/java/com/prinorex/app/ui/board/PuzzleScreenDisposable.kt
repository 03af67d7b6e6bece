/*
 * Cleanup for the puzzle screen's DisposableEffect: when it leaves composition, it stops lifecycle
 * updates, pauses the game and saves progress.
 */
package com.prinorex.app.ui.board

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.prinorex.app.data.ProgressStore
import prinorex.engine.Puzzle

internal class PuzzleScreenDisposable(private val lifecycle: Lifecycle, private val observer: LifecycleEventObserver, private val game: GameState, private val store: ProgressStore, private val epoch: Int, private val puzzle: Puzzle) : DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
        game.pause()
        // The save runs after pausing, so the stored state is the paused game.
        puzzleScreenSave(store, epoch, puzzle, game)
    }
}
