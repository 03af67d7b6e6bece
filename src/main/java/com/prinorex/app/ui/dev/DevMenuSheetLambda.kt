package com.prinorex.app.ui.dev

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.prinorex.app.data.Content
import com.prinorex.app.data.DevSettings
import com.prinorex.app.ui.board.GameState
import com.prinorex.app.ui.theme.Sew
import prinorex.engine.Metrics
import prinorex.engine.Puzzle

internal class DevMenuLambda15(private val theme: Sew, private val puzzle: Puzzle, private val state: GameState, private val seed: Long, private val settings: DevSettings, private val onSeed: (Any?) -> Unit, private val debug: Boolean, private val content: Content, private val onReset: () -> Unit, private val onLevel: (Any?) -> Unit, private val metrics: Metrics, private val onBack: () -> Unit, private val onSkip: () -> Unit, private val showHints: Boolean, private val level: Int, private val onLoad: (Any?) -> Unit) : Function3<ColumnScope, Composer?, Int, Unit> {
    override fun invoke(p1: ColumnScope, p2: Composer?, p3: Int) {
        // The order must match devMenuBody15: onSeed, onLevel and onLoad share a type, as do
        // onReset, onBack and onSkip, and debug and showHints, so swaps compile silently.
        devMenuBody15(theme, puzzle, state, seed, settings, onSeed, debug, content, onReset, onLevel, metrics, onBack, onSkip, showHints, level, onLoad, p1, p2, p3)
    }
}

/**
 * Runs DevMenu's sheet body. The sheet reads the puzzle and its metrics from [state], and Sew is an
 * object, so theme, puzzle and metrics are not passed on.
 */
@Suppress("UNUSED_PARAMETER")
internal fun devMenuBody15(
    theme: Sew, puzzle: Puzzle, state: GameState, elapsedMs: Long, settings: DevSettings, onSettings: (Any?) -> Unit,
    blind: Boolean, content: Content, onSolveOne: () -> Unit, onJump: (Any?) -> Unit, metrics: Metrics, onReset: () -> Unit,
    onLab: () -> Unit, inLab: Boolean, puzzleIndex: Int, onStartOver: (Any?) -> Unit, scope: ColumnScope, composer: Composer?, changed: Int,
) {
    @Suppress("UNCHECKED_CAST")
    (devMenuSheet(
        content, state, puzzleIndex, settings, blind, elapsedMs, onSettings, onSolveOne, onReset, onJump,
        onStartOver as suspend () -> String?, onLab, inLab,
    ) as (ColumnScope, Composer?, Int) -> Unit)(scope, composer, changed)
}
