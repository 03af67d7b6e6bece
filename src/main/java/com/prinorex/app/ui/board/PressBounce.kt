package com.prinorex.app.ui.board

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring

/**
 * The bouncy press: on a good break jump to 0.94, then spring back with dampingRatio 0.45 /
 * stiffness 900 to 1.
 */
internal suspend fun pressBounce(press: List<Animatable<Float, AnimationVector1D>>, t: Int) {
    // Snapping first restarts the bounce from 0.94 even mid-spring; damping under 1 overshoots
    // past 1 before settling.
    press[t].snapTo(0.94f)
    press[t].animateTo(1f, spring(dampingRatio = 0.45f, stiffness = 900f))
}
