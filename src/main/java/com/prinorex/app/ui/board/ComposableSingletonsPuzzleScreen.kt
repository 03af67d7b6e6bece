/*
 * Holds fixed composable lambdas as top-level values, so each is created once and the same
 * instance can be passed wherever this screen needs the content: a swatch graphic, a reset icon
 * and a developer-menu icon.
 */
package com.prinorex.app.ui.board

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.prinorex.app.ui.theme.Sew

internal val matSwatchesLambda: @Composable () -> Unit = {
    MatSwatches(Modifier.size(24.dp))
}

internal val resetIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.Refresh, "Reset", tint = Sew.onMat)
}

/**
 * Drawn at 18 dp with the onMat tint at 55% alpha, so it shows fainter than the reset icon.
 */
internal val developerMenuIconLambda: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Build,
        contentDescription = "Developer menu",
        modifier = Modifier.size(18.dp),
        tint = Sew.onMat.copy(alpha = 0.55f),
    )
}
