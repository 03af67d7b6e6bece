package com.prinorex.app.data

import kotlinx.serialization.Serializable

/**
 * Any result beats a null, so the first recorded result always counts as best.
 */
@Serializable
data class Best(val taps: Int, val ms: Long) {
  /** Lower taps wins; tie → lower ms. */
  fun isBetterThan(other: Best?): Boolean =
    other == null || taps < other.taps || (taps == other.taps && ms < other.ms)
}
