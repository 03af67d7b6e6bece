package com.prinorex.app.data

import kotlinx.serialization.Serializable

/** A player's in-progress (and best) state for one puzzle. */
@Serializable
data class Attempt(
    val fingerprint: String,
    val rotations: List<Int>,
    val taps: Int = 0,
    val elapsedMs: Long = 0L,
    val solved: Boolean = false,
    val assisted: Boolean = false,
    val everSolved: Boolean = false, // was sewn at least once (sticky)
    val best: Best? = null,
    val updatedAt: Long = 0L,
) {
    /** Has this puzzle ever been sewn? Checks both the current state and the sticky flag. */
    val sewn: Boolean get() = solved || everSolved
}
