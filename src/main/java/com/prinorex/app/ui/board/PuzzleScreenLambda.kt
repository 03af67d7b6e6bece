/*
 * Bridges PuzzleScreen into a plain (Composer?, Int) -> Unit function. PuzzleScreenLambda captures
 * the screen's arguments, and invoke forwards them with the composer and changed value to
 * puzzleScreenBody. That function rebuilds the mat Color, casts the loosely typed list and
 * callback back to their real types, and calls PuzzleScreen inside the supplied composer.
 */
package com.prinorex.app.ui.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import com.prinorex.app.data.Content
import com.prinorex.app.data.DevSettings
import com.prinorex.app.data.Friend
import com.prinorex.app.data.LabTrial
import com.prinorex.app.data.ProgressStore

/**
 * friends and onStartOver are stored with loose types and cast back in puzzleScreenBody, so they
 * must really be a List<Friend> and a suspend () -> String?.
 */
internal class PuzzleScreenLambda(private val content: Content, private val puzzleIndex: Int, private val store: ProgressStore, private val settings: DevSettings, private val mat: Long, private val matName: String, private val onMatPicked: (Any?) -> Unit, private val onSettings: (Any?) -> Unit, private val onOpen: (Any?) -> Unit, private val onPack: () -> Unit, private val help: Boolean, private val friends: List<*>, private val onSolved: () -> Unit, private val onStartOver: (Any?) -> Unit, private val lab: LabTrial, private val onLab: () -> Unit, private val onPuzzleChange: (Any?) -> Unit, private val changed0: Int, private val changed1: Int, private val default: Int) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, changed: Int) {
        // Argument order must match puzzleScreenBody exactly: onMatPicked, onSettings, onOpen,
        // onStartOver and onPuzzleChange share a type, as do changed0, changed1 and default, so a
        // swap still compiles.
        puzzleScreenBody(content, puzzleIndex, store, settings, mat, matName, onMatPicked, onSettings, onOpen, onPack, help, friends, onSolved, onStartOver, lab, onLab, onPuzzleChange, changed0, changed1, default, composer, changed)
    }
}

/**
 * Runs [PuzzleScreen] with the given composer. [mat] is the mat colour's packed value; the three
 * trailing ints are not needed.
 */
internal fun puzzleScreenBody(content: Content, puzzleIndex: Int, store: ProgressStore, settings: DevSettings, mat: Long, matName: String, onMatPicked: (Any?) -> Unit, onSettings: (Any?) -> Unit, onOpen: (Any?) -> Unit, onPack: () -> Unit, help: Boolean, friends: List<*>, onSolved: () -> Unit, onStartOver: (Any?) -> Unit, lab: LabTrial, onLab: () -> Unit, onPuzzleChange: (Any?) -> Unit, changed0: Int, changed1: Int, default: Int, composer: Composer?, changed: Int) {
    // Neither cast is checked at runtime, so a wrong type fails only when the list or callback is
    // later used, not here.
    @Suppress("UNCHECKED_CAST")
    (@Composable {
        // toULong keeps the bits, so a negative mat such as -1L maps back to the same packed
        // colour value.
        PuzzleScreen(
            content, puzzleIndex, store, settings, Color(mat.toULong()), matName, onMatPicked, onSettings, onOpen, onPack,
            help, friends as List<Friend>, onSolved, onStartOver as suspend () -> String?, lab, onLab, onPuzzleChange,
        )
    } as (Composer?, Int) -> Unit)(composer, changed)
}
