@file:JvmName("ContentKt")

package com.prinorex.app.data

import prinorex.engine.Puzzle
import prinorex.engine.PuzzleFeedback

/** Card subtitle: size plus a "no glow" label for puzzles without feedback. */
val Puzzle.subtitle: String
    get() = sizeLabel + if (feedback == PuzzleFeedback.NONE) " · no glow" else ""
