package com.prinorex.app.ui.dev

import androidx.compose.runtime.MutableState

/** Runs [onStartOver], stores its result as the error message, then clears the busy flag. */
@Suppress("FunctionName", "ktlint:standard:function-naming", "SuspendFunWithCoroutineScopeReceiver")
internal suspend fun runStartOver(onStartOver: suspend () -> String?, error: MutableState<String?>, busy: MutableState<Boolean>) {
    setStartOverError(error, onStartOver())
    // The error is written first, so once busy reads false this run's message is already stored.
    setStartOverBusy(busy, false)
}

internal fun setStartOverError(state: MutableState<String?>, value: String?) { state.value = value }

internal fun setStartOverBusy(state: MutableState<Boolean>, value: Boolean) { state.value = value }
