/*
 * Handles a flow of solved flags: false is ignored, and each true saves progress and then calls
 * onSolved.
 */
package com.prinorex.app.ui.board

import com.prinorex.app.data.ProgressStore
import kotlinx.coroutines.flow.FlowCollector
import prinorex.engine.Puzzle

internal class PuzzleSolvedCollector(private val onSolved: () -> Unit, private val store: ProgressStore, private val epoch: Int, private val puzzle: Puzzle, private val game: GameState) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            // The save comes first, so progress is stored before onSolved runs.
            puzzleScreenSave(store, epoch, puzzle, game)
            onSolved()
        }
    }
}
