package com.prinorex.app.ui

import androidx.compose.runtime.MutableState
import com.prinorex.app.PrinoRexApp
import com.prinorex.app.data.ApiException
import com.prinorex.app.data.Content
import com.prinorex.app.data.ProgressStore

/** Syncs progress with the server; false before the puzzles load or on an API error. */
suspend fun syncProgress(app: PrinoRexApp, store: ProgressStore, content: MutableState<Content?>): Boolean {
    // Nothing to sync until the puzzles have loaded.
    val current = content.value ?: return false
    return try {
        app.sync.progress(current, store)
    } catch (e: ApiException) {
        false
    }
}
