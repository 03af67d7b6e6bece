package com.prinorex.app.ui.board

import androidx.compose.runtime.Composer
import com.prinorex.app.data.Content
import com.prinorex.app.data.DevSettings
import com.prinorex.app.data.LabTrial
import com.prinorex.app.data.ProgressStore

internal class PuzzleScreenLambda7(private val content: Content, private val level: Int, private val store: ProgressStore, private val settings: DevSettings, private val seed: Long, private val title: String, private val onWord: (Any?) -> Unit, private val onHint: (Any?) -> Unit, private val onBack: (Any?) -> Unit, private val onSolved: () -> Unit, private val hintsEnabled: Boolean, private val words: List<*>, private val onRestart: () -> Unit, private val onTrial: (Any?) -> Unit, private val trial: LabTrial, private val onNext: () -> Unit, private val onOpen: (Any?) -> Unit, private val hintCount: Int, private val wordCount: Int, private val maxHints: Int) : Function2<Composer?, Int, Unit> {
    override fun invoke(p1: Composer?, p2: Int) {
        // Argument order must match puzzleScreenBody7 exactly: onWord, onHint, onBack, onTrial and
        // onOpen share a type, as do hintCount, wordCount and maxHints, so a swap still compiles.
        puzzleScreenBody7(content, level, store, settings, seed, title, onWord, onHint, onBack, onSolved, hintsEnabled, words, onRestart, onTrial, trial, onNext, onOpen, hintCount, wordCount, maxHints, p1, p2)
    }
}
