/*
 * Keeps the account sheet's fixed button labels and dialog texts as stateless composable lambdas
 * in one object, one reused instance each.
 */
package com.prinorex.app.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import com.prinorex.app.ui.theme.Sew
import com.prinorex.app.ui.theme.figtree
import com.prinorex.app.ui.theme.fraunces

object ComposableSingletonsMatSheet {
    /**
     * The RowScope receiver fits button content; bold plum text sets it apart from the plainer
     * stay-signed-in label.
     */
    internal val signOutButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            "Sign out", color = Sew.plum, fontWeight = FontWeight.Bold
        )
    }
    internal val staySignedInButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            "Stay signed in", color = Sew.inkSoft
        )
    }
    /**
     * This title and the body below take no receiver, matching plain dialog title and text slots.
     */
    internal val signOutTitleLambda: @Composable () -> Unit = {
        Text(
            "Sign out?", fontWeight = FontWeight.SemiBold, fontFamily = fraunces
        )
    }
    internal val signOutTextLambda: @Composable () -> Unit = {
        Text(
            "Your quilts stay saved to your account. You'll need your password to play again.",
            fontFamily = figtree
        )
    }
    /**
     * Both cancel labels draw the same soft-ink text but are kept as separate instances.
     */
    internal val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            "Cancel", color = Sew.inkSoft
        )
    }
    internal val otherCancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text(
            "Cancel", color = Sew.inkSoft
        )
    }
    /**
     * Semibold serif title, styled the same as the sign-out title.
     */
    internal val resetPasswordTitleLambda: @Composable () -> Unit = {
        Text(
            "Reset a friend's password", fontWeight = FontWeight.SemiBold, fontFamily = fraunces
        )
    }
}
