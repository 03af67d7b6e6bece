/*
 * Wraps board drawing as a DrawScope callback. The instance keeps the board, geometry, animation
 * lists, style data and pops. Each draw pass forwards all of it with the scope to drawBoard.
 */
package com.prinorex.app.ui.board

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import com.prinorex.app.data.DevSettings
import com.prinorex.app.ui.sew.Fabric
import prinorex.engine.Board
import prinorex.engine.Seam

/** Draw callback that hands its captured board state to [drawBoard]. */
internal class BoardViewDrawLambda(
    private val board: Board,
    private val geometry: Geometry,
    private val seams: List<Seam>,
    private val glow: List<Animatable<Float, AnimationVector1D>>,
    private val gameState: GameState,
    private val turnAngles: List<Animatable<Float, AnimationVector1D>>,
    private val press: List<Animatable<Float, AnimationVector1D>>,
    private val celebrate: Animatable<Float, AnimationVector1D>,
    private val fabric: Fabric,
    private val fabricBrushes: Map<String, Brush>,
    private val textMeasurer: TextMeasurer,
    private val font: Font,
    private val devSettings: DevSettings,
    private val pops: SnapshotStateList<Pop>,
) : (DrawScope) -> Unit {

    override fun invoke(drawScope: DrawScope) {
        // Argument order must follow drawBoard's parameters, because glow, turnAngles and press
        // share one type and a swap would compile silently.
        drawBoard(
            board, geometry, seams, glow, gameState, turnAngles, press, celebrate, fabric, fabricBrushes,
            textMeasurer, font, devSettings, pops, drawScope
        )
    }
}
