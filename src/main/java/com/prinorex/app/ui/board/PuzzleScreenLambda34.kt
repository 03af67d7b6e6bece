package com.prinorex.app.ui.board

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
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
