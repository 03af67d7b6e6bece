package com.prinorex.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.prinorex.app.ui.sew.TapeMeasure

object ComposableSingletonsPacksScreen {
    internal val `lambda$1000718095`: @Composable LazyItemScope.() -> Unit = {
        TapeMeasure()
    }

    internal val `lambda$1259121095`: @Composable () -> Unit = {
        GearIcon()
    }
    /**
     * TwistRibbon has no import, so it must be declared in this package.
     */
    internal val `lambda$-839296543`: @Composable LazyItemScope.() -> Unit = {
        TwistRibbon()
    }
}
