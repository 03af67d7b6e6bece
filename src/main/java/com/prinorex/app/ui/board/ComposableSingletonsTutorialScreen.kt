/*
 * Keeps the Skip label as one shared composable lambda.
 */
package com.prinorex.app.ui.board

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.prinorex.app.ui.theme.Sew
import com.prinorex.app.ui.theme.figtree

/**
 * The RowScope receiver matches the content slot of Material 3 buttons, which lays its children
 * out in a row.
 */
internal val skipButtonLambda: @Composable RowScope.() -> Unit = {
    Text("Skip", color = Sew.onMat, fontSize = 15.sp, fontWeight = FontWeight.Bold, fontFamily = figtree)
}
