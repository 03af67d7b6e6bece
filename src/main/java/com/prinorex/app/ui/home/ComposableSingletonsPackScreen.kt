/*
 * Holds the pack screen's back-arrow icon as one stateless composable lambda that is reused on
 * every read.
 */
package com.prinorex.app.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.prinorex.app.ui.theme.Sew

object ComposableSingletonsPackScreen {
    /**
     * Its description names where the arrow leads, for accessibility services.
     */
    internal val backIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack, "Back to the packs", tint = Sew.ink
        )
    }
}
