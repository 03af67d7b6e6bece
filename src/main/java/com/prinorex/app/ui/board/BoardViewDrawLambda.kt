package com.prinorex.app.ui.board

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import com.prinorex.app.data.DevSettings
import com.prinorex.app.ui.sew.Fabric
import prinorex.engine.Board

/** Draw callback that hands its captured board state to [drawBoard]. */
class BoardViewDrawLambda(
    private val board: Board,
    private val geometry: Geometry,
    private val firstList: List<*>,
    private val secondList: List<*>,
    private val gameState: GameState,
    private val thirdList: List<*>,
    private val fourthList: List<*>,
    private val animatable: Animatable<*, *>,
    private val fabric: Fabric,
    private val map: Map<*, *>,
    private val textMeasurer: TextMeasurer,
    private val font: Font,
    private val devSettings: DevSettings,
    private val stateList: SnapshotStateList<*>,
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
