package com.prinorex.app.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.prinorex.app.data.Content
import com.prinorex.app.data.Friend
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the friends screen state so the list body can run with a LazyListScope receiver; every
 * call rebuilds rows from these captured values.
 */
class FriendsScreenLazyListLambda(
    private val friends: List<Friend>,
    private val onDismiss: () -> Unit,
    private val query: String,
    private val scope: CoroutineScope,
    private val add: suspend (String) -> String?,
    private val name: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val dialogOpen: MutableState<String?>,
    private val message: MutableState<String?>,
    private val content: Content,
    private val remove: suspend (String) -> String?
) : Function1<LazyListScope, Unit> {
    public override fun invoke(p1: LazyListScope) {
        // Forwards each captured value unchanged, with p1 as the list scope.
        friendsScreenItems(
            friends = friends, onBack = onDismiss, me = query, scope = scope, add = add, input = name,
            busy = busy, offline = dialogOpen, status = message, content = content, remove = remove,
            list = p1
        )
    }
}
