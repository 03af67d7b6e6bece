/*
 * Adapts board rendering to the box-content callback shape of BoxWithConstraints. The class
 * captures all board state when it is built. When called with the box scope, composer and change
 * flags, it forwards everything to boardContent. That function builds the content through
 * boardBoxContent and runs it at once with the same three values. Each list of animatables is
 * matched only by position across these calls, so reordering arguments still compiles but swaps
 * the press, glow and turn animations.
 */
package com.prinorex.app.ui.board

import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.Density
import com.prinorex.app.data.DevSettings
import com.prinorex.app.ui.sew.Fabric
import kotlinx.coroutines.CoroutineScope
import prinorex.engine.Board
import prinorex.engine.Seam

/** Box content callback that hands its captured board state to [boardContent]. */
internal class BoardViewContentLambda(
    private val density: Density,
    private val board: Board,
    private val devSettings: DevSettings,
    private val gameState: GameState,
    private val view: View,
    private val coroutineScope: CoroutineScope,
    private val press: List<Animatable<Float, AnimationVector1D>>,
    private val onTurn: () -> Unit,
    private val textMeasurer: TextMeasurer,
    private val seams: List<Seam>,
    private val glow: List<Animatable<Float, AnimationVector1D>>,
    private val turnAngles: List<Animatable<Float, AnimationVector1D>>,
    private val celebrate: Animatable<Float, AnimationVector1D>,
    private val fabric: Fabric,
    private val fabricBrushes: Map<String, Brush>,
    private val pops: SnapshotStateList<Pop>,
) : (BoxWithConstraintsScope, Composer, Int) -> Unit {

    /**
     * changed is passed through untouched, and devSettings and textMeasurer arrive under the
     * parameter names settings and measurer.
     */
    override fun invoke(boxScope: BoxWithConstraintsScope, composer: Composer, changed: Int) {
        boardContent(
            density, board, devSettings, gameState, view, coroutineScope, press, onTurn, textMeasurer,
            seams, glow, turnAngles, celebrate, fabric, fabricBrushes, pops, boxScope, composer, changed
        )
    }
}

/** Runs BoardView's box content ([boardBoxContent]) with the given composer. */
internal fun boardContent(
    density: Density, board: Board, settings: DevSettings, game: GameState, view: View,
    scope: CoroutineScope, press: List<Animatable<Float, AnimationVector1D>>, onTurn: () -> Unit,
    measurer: TextMeasurer, seams: List<Seam>, glow: List<Animatable<Float, AnimationVector1D>>,
    turnAngles: List<Animatable<Float, AnimationVector1D>>, celebrate: Animatable<Float, AnimationVector1D>,
    fabric: Fabric, fabricBrushes: Map<String, Brush>, pops: SnapshotStateList<Pop>,
    boxScope: BoxWithConstraintsScope, composer: Composer?, changed: Int,
) {
    // boardBoxContent's result is cast unchecked to a three-argument function that accepts a
    // nullable composer. A result of any other shape fails only when it is called, not at compile
    // time.
    @Suppress("UNCHECKED_CAST")
    (boardBoxContent(
        density, board, settings, game, view, scope, press, onTurn, measurer,
        seams, glow, turnAngles, celebrate, fabric, fabricBrushes, pops,
    ) as (BoxWithConstraintsScope, Composer?, Int) -> Unit)(boxScope, composer, changed)
}
