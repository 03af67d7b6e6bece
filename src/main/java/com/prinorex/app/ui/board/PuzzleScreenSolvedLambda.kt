package com.prinorex.app.ui.board

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import com.prinorex.app.data.Friend
import prinorex.engine.Puzzle

/**
 * Holds the values an AnimatedVisibility content block needs; invoke passes them, the scope,
 * Composer and Int to puzzleScreenBody34 unchanged.
 */
internal class PuzzleScreenLambda34(private val state: GameState, private val puzzle: Puzzle, private val items: List<*>, private val text: String, private val flag: Boolean, private val number: Int?, private val onFirst: () -> Unit, private val onSecond: (Any?) -> Unit) : Function3<AnimatedVisibilityScope, Composer?, Int, Unit> {
    override fun invoke(p1: AnimatedVisibilityScope, p2: Composer?, p3: Int) {
        puzzleScreenBody34(state, puzzle, items, text, flag, number, onFirst, onSecond, p1, p2, p3)
    }
}

/** Runs PuzzleScreen's solved-sheet content ([solvedContent]) with the given composer. */
internal fun puzzleScreenBody34(state: GameState, puzzle: Puzzle, items: List<*>, text: String, flag: Boolean, number: Int?, onFirst: () -> Unit, onSecond: (Any?) -> Unit, scope: AnimatedVisibilityScope, composer: Composer?, changed: Int) {
    @Suppress("UNCHECKED_CAST")
    (solvedContent(state, puzzle, items as List<Friend>, text, flag, number, onFirst, onSecond)
        as (AnimatedVisibilityScope, Composer?, Int) -> Unit)(scope, composer, changed)
}
