package com.prinorex.app.ui.board

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlin.math.abs

/** Rotates the piece at [i] to a quarter turn per step whenever its turn count changes. */
internal class BoardTurnAnimator(
    private val game: GameState,
    private val i: Int,
    private val angle: List<Animatable<Float, AnimationVector1D>>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // collectLatest cancels a rotation still running when the turn count changes again, and
        // the next one starts from the current angle.
        snapshotFlow { game.turns[i] }.collectLatest { turn ->
            val target = turn * 90f
            if (angle[i].value == target) return@collectLatest
            // Longer rotations take proportionally longer, up to twice the base duration.
            val factor = (abs(target - angle[i].value) / 90f).coerceIn(1f, 2f)
            // Example: from 0 to 270 degrees the factor is 3, capped to 2, giving 300 ms. A single
            // quarter turn takes 150 ms.
            angle[i].animateTo(target, tween((150 * factor).toInt(), easing = FastOutSlowInEasing))
        }
    }
}
