package com.prinorex.app.ui.board

import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.unit.Density
import com.prinorex.app.data.DevSettings
import com.prinorex.app.ui.sew.Fabric
import kotlinx.coroutines.CoroutineScope
import prinorex.engine.Board

/** Box content callback that hands its captured board state to [boardContent]. */
class BoardViewContentLambda(
    private val density: Density,
    private val board: Board,
    private val devSettings: DevSettings,
    private val gameState: GameState,
    private val view: View,
    private val coroutineScope: CoroutineScope,
    private val firstList: List<*>,
    private val callback: () -> Any?,
    private val textMeasurer: TextMeasurer,
    private val secondList: List<*>,
    private val thirdList: List<*>,
    private val fourthList: List<*>,
    private val animatable: Animatable<*, *>,
    private val fabric: Fabric,
    private val map: Map<*, *>,
    private val stateList: SnapshotStateList<*>,
) : (BoxWithConstraintsScope, Composer, Int) -> Unit {

    /**
     * The composer and changed bitmask pass straight through as received, so boardContent runs
     * inside the caller's composition. The other arguments must keep boardContent's parameter
     * order.
     */
    override fun invoke(boxScope: BoxWithConstraintsScope, composer: Composer, changed: Int) {
        boardContent(
            density, board, devSettings, gameState, view, coroutineScope, firstList, callback, textMeasurer,
            secondList, thirdList, fourthList, animatable, fabric, map, stateList, boxScope, composer, changed
        )
    }
}
