package com.prinorex.app.ui.dev

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composer
import com.prinorex.app.data.Content
import com.prinorex.app.data.DevSettings
import com.prinorex.app.ui.board.GameState
import com.prinorex.app.ui.theme.Sew
import prinorex.engine.Metrics
import prinorex.engine.Puzzle

internal class DevMenuSheetLambda(private val theme: Sew, private val puzzle: Puzzle, private val state: GameState, private val elapsedMs: Long, private val settings: DevSettings, private val onSettings: (Any?) -> Unit, private val blind: Boolean, private val content: Content, private val onSolveOne: () -> Unit, private val onJump: (Any?) -> Unit, private val metrics: Metrics, private val onReset: () -> Unit, private val onLab: () -> Unit, private val inLab: Boolean, private val puzzleIndex: Int, private val onStartOver: (Any?) -> Unit) : Function3<ColumnScope, Composer?, Int, Unit> {
    override fun invoke(scope: ColumnScope, composer: Composer?, changed: Int) {
        // The order must match devMenuSheetBody: onSettings, onJump and onStartOver share a type,
        // as do onSolveOne, onReset and onLab, and blind and inLab, so swaps compile silently.
        devMenuSheetBody(theme, puzzle, state, elapsedMs, settings, onSettings, blind, content, onSolveOne, onJump, metrics, onReset, onLab, inLab, puzzleIndex, onStartOver, scope, composer, changed)
    }
}

/**
 * Runs DevMenu's sheet body. The sheet reads the puzzle and its metrics from [state], and Sew is an
 * object, so theme, puzzle and metrics are not passed on.
 */
@Suppress("UNUSED_PARAMETER")
internal fun devMenuSheetBody(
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
