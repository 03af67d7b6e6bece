package com.prinorex.app.ui.dev

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import com.prinorex.app.data.Content
import com.prinorex.app.data.DevSettings
import com.prinorex.app.ui.board.GameState

internal class DevMenuLambda16(private val content: Content, private val state: GameState, private val level: Int, private val settings: DevSettings, private val debug: Boolean, private val seed: Long, private val onSeed: (Any?) -> Unit, private val onReset: () -> Unit, private val onBack: () -> Unit, private val onLevel: (Any?) -> Unit, private val onLoad: (Any?) -> Unit, private val onSkip: () -> Unit, private val showHints: Boolean, private val onStart: () -> Unit, private val hintCount: Int, private val wordCount: Int, private val maxHints: Int) : Function2<Composer?, Int, Unit> {
    override fun invoke(p1: Composer?, p2: Int) {
        // Same-typed neighbours (hintCount, wordCount, maxHints; debug, showHints; several
        // callbacks) make a misordered call compile, so keep it aligned with devMenuBody16.
        devMenuBody16(content, state, level, settings, debug, seed, onSeed, onReset, onBack, onLevel, onLoad, onSkip, showHints, onStart, hintCount, wordCount, maxHints, p1, p2)
    }
}

/**
 * Runs DevMenu itself: the fields are its 14 arguments in order, then the two $changed ints and
 * $default, which DevMenu's own call settles, so they are ignored.
 */
@Suppress("UNUSED_PARAMETER")
internal fun devMenuBody16(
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
