/*
 * Orders ids by the settled check over the given angle animations and game state.
 */
package com.prinorex.app.ui.board

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import java.util.Comparator

/** Settled ids first, unsettled ids last. */
internal class SettledOrder(
    private val angle: List<Animatable<Float, AnimationVector1D>>,
    private val game: GameState,
) : Comparator<Int> {
    /**
     * Settled ids map to 0 and unsettled ids to 1, so ids in the same group compare equal.
     */
    override fun compare(a: Int, b: Int): Int =
        compareValues(if (settled(angle, game, a)) 0 else 1, if (settled(angle, game, b)) 0 else 1)
}
