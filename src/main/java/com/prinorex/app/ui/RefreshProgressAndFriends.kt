package com.prinorex.app.ui

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.prinorex.app.PrinoRexApp
import com.prinorex.app.data.Content
import com.prinorex.app.data.ProgressStore

/** Syncs progress, bumping the refresh tick when it reports new data, then
 * refreshes friends, ignoring failures. */
suspend fun refreshProgressAndFriends(app: PrinoRexApp, store: ProgressStore, content: MutableState<Content?>, refreshTick: MutableIntState) {
    // Unlike refreshAppState, this has no sign-in check and bumps the tick even while a play route
    // is open.
    if (syncProgress(app, store, content)) refreshTick.intValue++
    runCatching { app.sync.refreshFriends() }
}
