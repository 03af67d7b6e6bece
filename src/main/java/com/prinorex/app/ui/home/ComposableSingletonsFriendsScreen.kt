/*
 * Keeps the friends screen's fixed visuals as stateless composable lambdas in one object, so every
 * read gives back the same instance, and each receiver type limits where it fits.
 */
package com.prinorex.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinorex.app.ui.sew.TapeMeasure
import com.prinorex.app.ui.theme.Sew
import com.prinorex.app.ui.theme.figtree
import com.prinorex.app.ui.theme.fraunces

object ComposableSingletonsFriendsScreen {
    /**
     * Needs a LazyItemScope receiver, so it can only run as the content of a lazy list item.
     */
    internal val tapeMeasureLambda: @Composable LazyItemScope.() -> Unit = {
        TapeMeasure()
    }

    /**
     * Takes no receiver, so it fits a plain icon slot; "Back" is the text that accessibility
     * services read out.
     */
    internal val backIconLambda: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack, "Back",
            tint = Sew.ink
        )
    }

    /**
     * Message for an empty friends list; the italic serif text at 16sp gets a 22sp line height so
     * its wrapped lines stay evenly spaced.
     */
    internal val noFriendsLambda: @Composable LazyItemScope.() -> Unit = {
        Text(
            "No friends yet. Ask a friend for their Word Seams username and add them here — then you'll see how they're getting on, and their best on puzzles you've both sewn.",
            Modifier.padding(horizontal = 24.dp, vertical = 8.dp), color = Sew.inkSoft, fontSize = 16.sp,
            fontStyle = FontStyle.Italic, fontFamily = fraunces, lineHeight = 22.sp
        )
    }

    /**
     * The RowScope receiver matches button content; bold plum text sets it apart from the faint
     * remove label below.
     */
    internal val addBackButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            "Add back", color = Sew.plum, fontWeight = FontWeight.Bold, fontFamily = figtree
        )
    }

    internal val removeButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            "Remove", color = Sew.inkFaint, fontFamily = figtree
        )
    }
}
