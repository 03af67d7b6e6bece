/*
 * Wires tile tap handling into pointer input, with one tap check per gesture.
 */
package com.prinorex.app.ui.board

import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import prinorex.engine.Board

internal suspend fun PointerInputScope.tileGestures(
    geo: Geometry,
    board: Board,
    game: GameState,
    view: View,
    scope: CoroutineScope,
    onTurn: () -> Unit,
    press: List<Animatable<Float, AnimationVector1D>>,
) {
    // awaitEachGesture restarts this block after each gesture ends, so every new press gets its
    // own tap check.
    awaitEachGesture {
        awaitTileTap(geo, board, game, view, scope, onTurn, press)
    }
}
