package com.prinorex.app.ui.dev

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.prinorex.app.data.Content
import com.prinorex.app.data.DevSettings
import com.prinorex.app.ui.board.GameState

internal class DevMenuLambda(private val content: Content, private val state: GameState, private val puzzleIndex: Int, private val settings: DevSettings, private val blind: Boolean, private val elapsedMs: Long, private val onSettings: (Any?) -> Unit, private val onSolveOne: () -> Unit, private val onReset: () -> Unit, private val onJump: (Any?) -> Unit, private val onStartOver: (Any?) -> Unit, private val onLab: () -> Unit, private val inLab: Boolean, private val onClose: () -> Unit, private val changed0: Int, private val changed1: Int, private val default: Int) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, changed: Int) {
        // Same-typed neighbours (changed0, changed1, default; blind, inLab; several
        // callbacks) make a misordered call compile, so keep it aligned with devMenuBody.
        devMenuBody(content, state, puzzleIndex, settings, blind, elapsedMs, onSettings, onSolveOne, onReset, onJump, onStartOver, onLab, inLab, onClose, changed0, changed1, default, composer, changed)
    }
}

/**
 * Runs DevMenu itself: the fields are its 14 arguments in order, then the two $changed ints and
 * $default, which DevMenu's own call settles, so they are ignored.
 */
@Suppress("UNUSED_PARAMETER")
internal fun devMenuBody(
    content: Content, state: GameState, puzzleIndex: Int, settings: DevSettings, blind: Boolean, elapsedMs: Long,
    onSettings: (Any?) -> Unit, onSolveOne: () -> Unit, onReset: () -> Unit, onJump: (Any?) -> Unit, onStartOver: (Any?) -> Unit,
    onLab: () -> Unit, inLab: Boolean, onClose: () -> Unit, changed0: Int, changed1: Int, default: Int, composer: Composer?, changed: Int,
) {
    @Suppress("UNCHECKED_CAST")
    val body: @Composable () -> Unit = {
        DevMenu(
            content, state, puzzleIndex, settings, blind, elapsedMs, onSettings, onSolveOne, onReset, onJump,
            onStartOver as suspend () -> String?, onLab, inLab, onClose,
        )
    }
    @Suppress("UNCHECKED_CAST")
    (body as (Composer?, Int) -> Unit)(composer, changed)
}
