/*
 * Packages the friends screen's state and actions as a function of LazyListScope, so the list
 * content can be passed where such a lambda is expected. All fields are captured at construction,
 * and every invoke delegates to friendsScreenItems.
 */
package com.prinorex.app.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.prinorex.app.data.Content
import com.prinorex.app.data.Friend
import kotlinx.coroutines.CoroutineScope

/**
 * The MutableState fields hold references to the caller's state objects, not copies of their
 * values.
 */
class FriendsScreenLazyListLambda(
    private val friends: List<Friend>,
    private val onBack: () -> Unit,
    private val me: String,
    private val scope: CoroutineScope,
    private val add: suspend (String) -> String?,
    private val input: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val offline: MutableState<String?>,
    private val status: MutableState<String?>,
    private val content: Content,
    private val remove: suspend (String) -> String?
) : Function1<LazyListScope, Unit> {
    public override fun invoke(list: LazyListScope) {
        // Forwards each captured value unchanged, with list as the list scope.
        friendsScreenItems(
            friends = friends, onBack = onBack, me = me, scope = scope, add = add, input = input,
            busy = busy, offline = offline, status = status, content = content, remove = remove,
            list = list
        )
    }
}
