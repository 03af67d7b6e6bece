package com.prinorex.app.data

import kotlinx.serialization.Serializable

/**
 * One puzzle's locally recorded progress.
 *
 * A `null` `bestTaps`/`bestMs` means no best run is recorded.
 */
@Serializable
data class ProgressRow(
    val puzzleId: String,
    val fingerprint: String,
    val solved: Boolean,
    val bestTaps: Int? = null,
    val bestMs: Long? = null,
    /** Last-played timestamp. */
    val lastPlayedAt: Double = 0.0,
) {
    /** This puzzle's best, or `null` unless both taps and time are recorded. */
    val best: Best?
        get() {
            val taps = bestTaps
            val ms = bestMs
            // A half-recorded best (only taps or only time) counts as none. The locals let both
            // nullable values smart-cast.
            return if (taps != null && ms != null) Best(taps, ms) else null
        }
}
