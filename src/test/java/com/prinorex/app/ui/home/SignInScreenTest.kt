/*
 * Checks the sign-in screen with StubRule built without a name. Each test starts by awaiting "Make
 * my account", the sign-up form. submit replaces both fields and taps the named button, so each
 * call starts from exactly the text it is given. The tests cover the local checks, a recreate
 * while a request is held, and a sign-up that lands on the title.
 */
package com.prinorex.app.ui.home

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.prinorex.app.MainActivity
import com.prinorex.app.StubRule
import com.prinorex.app.ui.await
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job 4: the sign-in screen's local rules, then a new account that lands on the title. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the title's fabrics need real bitmaps
class SignInScreenTest {
    @get:Rule(order = 0) val stub = StubRule()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * performTextReplacement clears whatever an earlier submit typed, and the scroll brings the
     * button on screen before the click.
     */
    private fun submit(name: String, password: String, button: String) {
        compose.onNodeWithText("Username").performTextReplacement(name)
        compose.onNodeWithText("Password").performTextReplacement(password)
        compose.onNode(hasText(button) and hasClickAction()).performScrollTo().performClick()
    }

    @Test
    fun localRulesComplainBeforeAnyServerCall() {
        compose.await("Make my account")
        // A name of only spaces is treated as no name at all.
        submit("   ", StubRule.PASSWORD, "Make my account")
        compose.onNodeWithText("Choose a username.").assertExists()
        // "jo" has two characters, one under the minimum of three.
        submit("jo", StubRule.PASSWORD, "Make my account")
        compose.onNodeWithText("Usernames are 3 to 16 letters, numbers or underscores.").assertExists()
        // "jo_1" passes the name rule, so the five-character password is what gets rejected.
        submit("jo_1", "short", "Make my account")
        compose.onNodeWithText("Passwords need at least 8 characters.").assertExists()
        compose.onNodeWithText("Already have an account? Sign in").performScrollTo().performClick()
        // Signing in holds an existing name to no format rule, only to a password.
        submit("jo", "", "Sign in")
        compose.onNodeWithText("Enter your password.").assertExists()
        // No account is set, so none of these taps signed anyone in.
        assertEquals(null, stub.app.api.account.value)
    }

    @Test
    fun aScreenRecreatedMidSubmitTakesTapsAgain() {
        compose.await("Make my account")
        synchronized(stub.server) { // the stand-in answers no account call while this is held
            submit("carol", StubRule.PASSWORD, "Make my account")
            // The request is blocked inside StubServer, so the screen stays on its busy label.
            compose.await("One moment…")
            // Recreating the activity while the request is stuck checks that the new screen does
            // not inherit the busy state.
            compose.activityRule.scenario.recreate()
            compose.await("Username")
            compose.onNodeWithText("Make my account").assertExists() // not still "One moment…"
            // The local rule answering here shows that the new screen takes taps while the earlier
            // request is still waiting.
            submit("jo", StubRule.PASSWORD, "Make my account")
            compose.onNodeWithText("Usernames are 3 to 16 letters, numbers or underscores.").assertExists()
        }
    }

    @Test
    fun creatingAnAccountLeadsToTheTitle() {
        compose.await("Make my account")
        // The name has spaces around it. StubServer trims the name on register, and the account
        // comes back as alice.
        submit(" alice ", StubRule.PASSWORD, "Make my account")
        compose.await("Let's get started")
        compose.onNodeWithText("Nothing sewn yet").assertExists()
        assertEquals("alice", stub.app.api.account.value?.username)
    }
}
