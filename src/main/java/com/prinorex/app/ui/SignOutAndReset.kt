package com.prinorex.app.ui

import androidx.compose.runtime.MutableState
import com.prinorex.app.PrinoRexApp

suspend fun signOutAndReset(app: PrinoRexApp, route: MutableState<String>) {
    // Clear the session, forget the per-account sync state, head to the title.
    app.api.signOut()
    app.sync.forget()
    // The route changes only after both clearing steps; if either throws, it stays.
    route.value = "title"
}
