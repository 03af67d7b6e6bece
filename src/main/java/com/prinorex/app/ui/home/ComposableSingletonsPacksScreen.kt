/*
 * Holds the packs screen's fixed decorations as stateless composable lambdas, one reused instance
 * each.
 */
package com.prinorex.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.prinorex.app.ui.sew.TapeMeasure

object ComposableSingletonsPacksScreen {
    /**
     * This LazyItemScope receiver, like the one below, limits use to the content of a lazy list
     * item.
     */
    internal val tapeMeasureLambda: @Composable LazyItemScope.() -> Unit = {
        TapeMeasure()
    }

    internal val gearIconLambda: @Composable () -> Unit = {
        GearIcon()
    }
    internal val twistRibbonLambda: @Composable LazyItemScope.() -> Unit = {
        TwistRibbon()
    }
}
