/*
 * Wraps the submit step as a no-argument function. It passes the captured scope, name, busy flag,
 * add action and message state on to friendsScreenSubmit.
 */
package com.prinorex.app.ui.home

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Submits the entered name through the add action. */

internal class FriendsScreenSubmitAction(
    private val scope: CoroutineScope,
    private val name: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val add: suspend (String) -> String?,
    private val message: MutableState<String?>
) : Function0<Unit> {
    public override fun invoke() {
        // Every invoke delegates again, with no caching between calls.
        friendsScreenSubmit(
            scope = scope, name = name, busy = busy, add = add, message = message
        )
    }
}
