package com.prinorex.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.prinorex.app.data.UpdateStage
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 1 and 2: the process starts its singletons, MainActivity loads the content from the
 * assets, and with nobody signed in the sign-in screen shows. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTheSignInScreen() {
        val app = ApplicationProvider.getApplicationContext<PrinoRexApp>()
        assertEquals(null, app.api.account.value)
        assertEquals(UpdateStage.Idle, app.updates.stage.value)
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Make my account").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Username").assertExists()
    }
}
