package prinorex.engine

import kotlinx.serialization.Serializable

/**
 * A word read across a seam between slots [a] and [b] in direction [dir],
 * together with the [lead] and [tail] it was merged from.
 */
@Serializable
data class SeamWord(
    val a: Int,
    val b: Int,
    val dir: SeamDirection,
    val word: String,
    val lead: String,
    val tail: String,
)
