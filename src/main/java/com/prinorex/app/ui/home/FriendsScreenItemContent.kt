/*
 * Renders one lazy-list row for an index. It looks up the friend and its progress, then gives
 * FriendCard add and remove callbacks. Each callback launches in the shared scope and writes the
 * action's result into the shared message state.
 */
package com.prinorex.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.prinorex.app.data.Content
import com.prinorex.app.data.Friend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class FriendsScreenItemContent(
    private val items: List<Friend>,
    private val content: Content,
    private val scope: CoroutineScope,
    private val add: suspend (String) -> String?,
    private val remove: suspend (String) -> String?,
    private val message: MutableState<String?>
) {
    @Composable
    public operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        val friend: Friend = items[index]
        val progress: FriendProgress = content.progressOf(friend)
        // Remembered against scope, add and friend, so a new callback is built only when one of
        // them changes. A null result clears the message.
        val onAdd = remember<() -> Unit>(scope, add, friend) { { scope.launch { message.value = add(friend.username) } } }
        val onRemove = remember<() -> Unit>(scope, remove, friend) { { scope.launch { message.value = remove(friend.username) } } }
        FriendCard(friend = friend, progress = progress, onAdd = onAdd, onRemove = onRemove)
    }
}
