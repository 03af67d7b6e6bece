package com.prinorex.app.ui

import androidx.compose.runtime.MutableState
import com.prinorex.app.PrinoRexApp
import com.prinorex.app.data.Content
import com.prinorex.app.data.ProgressStore

/** Runs a single progress sync, discarding its result. */
suspend fun syncProgressOnce(app: PrinoRexApp, store: ProgressStore, content: MutableState<Content?>) { syncProgress(app, store, content) }
