package com.prinorex.app.ui.board

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import com.prinorex.app.data.Friend
import prinorex.engine.Puzzle

/**
 * Holds the values an AnimatedVisibility content block needs; invoke passes them, the scope,
 * Composer and Int to puzzleScreenSolvedBody unchanged.
 */
internal class PuzzleScreenSolvedLambda(private val state: GameState, private val puzzle: Puzzle, private val friends: List<*>, private val packTitle: String, private val quiltSewn: Boolean, private val nextGlobal: Int?, private val onPack: () -> Unit, private val onOpen: (Any?) -> Unit) : Function3<AnimatedVisibilityScope, Composer?, Int, Unit> {
    override fun invoke(scope: AnimatedVisibilityScope, composer: Composer?, changed: Int) {
        puzzleScreenSolvedBody(state, puzzle, friends, packTitle, quiltSewn, nextGlobal, onPack, onOpen, scope, composer, changed)
    }
}

/** Runs PuzzleScreen's solved-sheet content ([solvedContent]) with the given composer. */
internal fun puzzleScreenSolvedBody(state: GameState, puzzle: Puzzle, friends: List<*>, packTitle: String, quiltSewn: Boolean, nextGlobal: Int?, onPack: () -> Unit, onOpen: (Any?) -> Unit, scope: AnimatedVisibilityScope, composer: Composer?, changed: Int) {
    @Suppress("UNCHECKED_CAST")
    (solvedContent(state, puzzle, friends as List<Friend>, packTitle, quiltSewn, nextGlobal, onPack, onOpen)
        as (AnimatedVisibilityScope, Composer?, Int) -> Unit)(scope, composer, changed)
}
