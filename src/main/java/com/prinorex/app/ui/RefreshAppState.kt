package com.prinorex.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.prinorex.app.PrinoRexApp
import com.prinorex.app.data.Content
import com.prinorex.app.data.ProgressStore
import com.prinorex.app.data.RemoteVersion
import com.prinorex.app.data.UpdateChecker

/** Checks for an update, retries a pending install and bumps the refresh tick;
 * while signed in also refreshes the account, syncs progress (bumping the tick
 * again unless a play route is open) and refreshes friends. Account and friend
 * refresh failures are ignored. */
suspend fun refreshAppState(
    app: PrinoRexApp,
    updateState: MutableState<RemoteVersion?>,
    refreshTick: MutableIntState,
    store: ProgressStore,
    content: MutableState<Content?>,
    route: MutableState<String>,
) {
    // The update check runs while signed out too.
    updateState.value = UpdateChecker.check()
    // The pending install is retried whether or not anyone is signed in.
    app.updates.retryInstall()
    // The tick is bumped before the sign-in check, so signed-out callers still get one refresh.
    refreshTick.intValue++
    if (app.api.account.value == null) return
    // A failed account refresh is ignored so progress sync still runs.
    runCatching { app.api.refreshMe() }
    val fetched = syncProgress(app, store, content)
    // The second bump is skipped while a "play:" route is open.
    if (fetched && !route.value.startsWith("play:")) refreshTick.intValue++
    runCatching { app.sync.refreshFriends() }
}
