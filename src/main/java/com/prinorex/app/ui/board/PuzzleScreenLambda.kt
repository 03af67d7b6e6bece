package com.prinorex.app.ui.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import com.prinorex.app.data.Content
import com.prinorex.app.data.DevSettings
import com.prinorex.app.data.Friend
import com.prinorex.app.data.LabTrial
import com.prinorex.app.data.ProgressStore

internal class PuzzleScreenLambda7(private val content: Content, private val level: Int, private val store: ProgressStore, private val settings: DevSettings, private val seed: Long, private val title: String, private val onWord: (Any?) -> Unit, private val onHint: (Any?) -> Unit, private val onBack: (Any?) -> Unit, private val onSolved: () -> Unit, private val hintsEnabled: Boolean, private val words: List<*>, private val onRestart: () -> Unit, private val onTrial: (Any?) -> Unit, private val trial: LabTrial, private val onNext: () -> Unit, private val onOpen: (Any?) -> Unit, private val hintCount: Int, private val wordCount: Int, private val maxHints: Int) : Function2<Composer?, Int, Unit> {
    override fun invoke(p1: Composer?, p2: Int) {
        // Argument order must match puzzleScreenBody7 exactly: onWord, onHint, onBack, onTrial and
        // onOpen share a type, as do hintCount, wordCount and maxHints, so a swap still compiles.
        puzzleScreenBody7(content, level, store, settings, seed, title, onWord, onHint, onBack, onSolved, hintsEnabled, words, onRestart, onTrial, trial, onNext, onOpen, hintCount, wordCount, maxHints, p1, p2)
    }
}

/**
 * Runs [PuzzleScreen] with the given composer. [seed] is the mat colour's packed value; the three
 * trailing ints are not needed.
 */
internal fun puzzleScreenBody7(content: Content, level: Int, store: ProgressStore, settings: DevSettings, seed: Long, title: String, onWord: (Any?) -> Unit, onHint: (Any?) -> Unit, onBack: (Any?) -> Unit, onSolved: () -> Unit, hintsEnabled: Boolean, words: List<*>, onRestart: () -> Unit, onTrial: (Any?) -> Unit, trial: LabTrial, onNext: () -> Unit, onOpen: (Any?) -> Unit, hintCount: Int, wordCount: Int, maxHints: Int, composer: Composer?, changed: Int) {
    @Suppress("UNCHECKED_CAST")
    (@Composable {
        PuzzleScreen(
            content, level, store, settings, Color(seed.toULong()), title, onWord, onHint, onBack, onSolved,
            hintsEnabled, words as List<Friend>, onRestart, onTrial as suspend () -> String?, trial, onNext, onOpen,
        )
    } as (Composer?, Int) -> Unit)(composer, changed)
}
