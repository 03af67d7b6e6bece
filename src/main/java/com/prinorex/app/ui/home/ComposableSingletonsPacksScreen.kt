package com.prinorex.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.prinorex.app.ui.sew.TapeMeasure
import com.prinorex.app.ui.theme.Sew

object `ComposableSingletons$PacksScreenKt` {
    internal val `lambda$1000718095`: @Composable LazyItemScope.() -> Unit = {
        TapeMeasure()
    }

    /**
     * With no visible text on the icon, "Settings" is the label screen readers announce.
     */
    internal val `lambda$1259121095`: @Composable () -> Unit = {
        Icon(
            Icons.Filled.Settings, "Settings", tint = Sew.ink
        )
    }
    /**
     * TwistRibbon has no import, so it must be declared in this package.
     */
    internal val `lambda$-839296543`: @Composable LazyItemScope.() -> Unit = {
        TwistRibbon()
    }
}
