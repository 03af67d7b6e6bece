package com.prinorex.app.data

/** Developer-mode switches: what the board reveals plus a few look toggles. */
data class DevSettings(
    val feedback: FeedbackMode = FeedbackMode.GLOW,
    val uprightText: Boolean = true,
    val condensed: Boolean = false,
    val showSolution: Boolean = false,
    val showCandidates: Boolean = false,
    val unlockAll: Boolean = false,
    val previewQuilts: Boolean = false,
)
