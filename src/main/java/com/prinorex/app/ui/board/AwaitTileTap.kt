/*
 * Maps one pointer press to a tile. Only a tap the game accepts ticks, bounces each entry in that
 * tile's turnsOf list and calls onTurn.
 */
package com.prinorex.app.ui.board

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import prinorex.engine.Board

internal suspend fun AwaitPointerEventScope.awaitTileTap(
    geo: Geometry, board: Board, game: GameState, view: View, scope: CoroutineScope,
    onTurn: () -> Unit, press: List<Animatable<Float, AnimationVector1D>>,
) {
    // A down already consumed by another handler still counts.
    val down = awaitFirstDown(requireUnconsumed = false)
    val tile = geo.tileAt(down.position, board.rows)
    if (tile != null) {
        val good = game.tap(tile)
        if (good) {
            // A tick the instant the break lands, before the bounce reads.
            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            for (t in board.turnsOf[tile]) {
                // Each bounce runs in its own coroutine, so they play together without delaying
                // the gesture.
                scope.launch { pressBounce(press, t) }
            }
            onTurn()
        }
    }
    // Holding until release means one press yields at most one tap.
    waitForUpOrCancellation()
}
