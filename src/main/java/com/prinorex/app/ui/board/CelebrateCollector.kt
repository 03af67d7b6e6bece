package com.prinorex.app.ui.board

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Collects the solved flag: when the board becomes solved while the glint is at rest, fires a haptic
 * and plays the one-shot 1000 ms glint; otherwise, once the board is no longer solved, snaps the glint
 * back to rest.
 */
internal class CelebrateCollector(
    private val celebrate: Animatable<Float, AnimationVector1D>,
    private val view: View,
    private val game: GameState,
) : kotlinx.coroutines.flow.FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Only starts from rest, so a repeated true emission during or after the glint does not
        // replay it or buzz again.
        if (value && celebrate.value == 0f) {
            // CONFIRM exists from Android 11; older versions fall back to LONG_PRESS.
            view.performHapticFeedback(
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    HapticFeedbackConstants.CONFIRM
                } else {
                    HapticFeedbackConstants.LONG_PRESS
                }
            )
            // This suspends for the full 1000 ms, so the next emission is not handled until the
            // glint ends.
            celebrate.animateTo(1f, tween(1000, easing = LinearEasing))
        } else if (!game.solved) {
            // Checks game.solved rather than value, so a true emission while the glint is not at
            // rest never resets it.
            celebrate.snapTo(0f)
        }
    }
}
