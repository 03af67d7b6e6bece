package com.prinorex.app.ui.board

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** A word animating away from [seam]; [progress] drives the animation. */
internal class Pop(val seam: Int, val word: String, val progress: Animatable<Float, AnimationVector1D>)
