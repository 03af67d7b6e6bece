package com.prinorex.app.ui

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp

/** From the newcomer's title, skips the tutorial into the first puzzle. */
fun ComposeTestRule.openFirstPuzzle() {
    await("Let's get started").performClick()
    onNodeWithContentDescription("Skip").performClick()
    onNodeWithText("Running Stitch · 1").assertExists()
}

private fun ComposeTestRule.bounds(): List<Rect> =
    onAllNodes(SemanticsMatcher("any") { true }).fetchSemanticsNodes().filter { it.parent != null }.map(SemanticsNode::boundsInRoot)

/** The puzzle screen's board area: under the title row, above the twist hint if any. */
fun ComposeTestRule.puzzleBoard(): Rect {
    val back = onNodeWithContentDescription("Back to", substring = true).fetchSemanticsNode().boundsInRoot
    val (head, foot) = bounds().partition { it.top < back.bottom }
    val root = onRoot().fetchSemanticsNode().boundsInRoot
    return with(density) {
        Rect(16.dp.toPx(), head.maxOf { it.bottom } + 18.dp.toPx(), root.right - 16.dp.toPx(),
            foot.minOfOrNull { it.top - 16.dp.toPx() } ?: (root.bottom - 12.dp.toPx()))
    }
}

/** The tutorial's board area: under the coach card (at least 118dp of notes). */
fun ComposeTestRule.tutorialBoard(): Rect {
    val skip = onNodeWithContentDescription("Skip").fetchSemanticsNode().boundsInRoot
    val card = bounds().filter { it.top >= skip.bottom }
    val root = onRoot().fetchSemanticsNode().boundsInRoot
    return with(density) {
        val notes = maxOf(card.maxOf { it.bottom }, card.minOf { it.top } + 118.dp.toPx())
        Rect(36.dp.toPx(), notes + 46.dp.toPx(), root.right - 36.dp.toPx(), root.bottom - 20.dp.toPx())
    }
}

/** Taps [tiles] in turn on a rows×cols board laid out by BoardView (9dp gaps, centred in [area]). */
fun ComposeTestRule.tapTiles(area: Rect, rows: Int, cols: Int, vararg tiles: Int) {
    val gap = with(density) { 9.dp.toPx() }
    val tile = minOf((area.width - (cols - 1) * gap) / cols, (area.height - (rows - 1) * gap) / rows)
    val left = area.left + (area.width - cols * tile - (cols - 1) * gap) / 2
    val top = area.top + (area.height - rows * tile - (rows - 1) * gap) / 2
    for (i in tiles) {
        val at = Offset(left + (i % cols) * (tile + gap) + tile / 2, top + (i / cols) * (tile + gap) + tile / 2)
        onRoot().performTouchInput { click(at) }
        waitForIdle()
    }
}
