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
    private val firstList: List<Seam>,
    private val secondList: List<Animatable<Float, AnimationVector1D>>,
    private val gameState: GameState,
    private val thirdList: List<Animatable<Float, AnimationVector1D>>,
    private val fourthList: List<Animatable<Float, AnimationVector1D>>,
    private val animatable: Animatable<Float, AnimationVector1D>,
    private val fabric: Fabric,
    private val map: Map<String, Brush>,
    private val textMeasurer: TextMeasurer,
    private val font: Font,
    private val devSettings: DevSettings,
    private val stateList: SnapshotStateList<Pop>,
) : (DrawScope) -> Unit {

    /**
     * Arguments go to drawBoard in its own parameter order, with the draw scope last, so any
     * change to drawBoard's signature must be mirrored here.
     */
    override fun invoke(drawScope: DrawScope) {
        drawBoard(
            board, geometry, firstList, secondList, gameState, thirdList, fourthList, animatable, fabric, map,
            textMeasurer, font, devSettings, stateList, drawScope
        )
    }
}
