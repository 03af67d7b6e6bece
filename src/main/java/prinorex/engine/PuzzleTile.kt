package prinorex.engine

import kotlinx.serialization.Serializable

/**
 * One tile as it appears in a puzzle: its edge labels and its starting rotation.
 */
@Serializable
data class PuzzleTile(
    val edges: List<String>,
    val start: Int,
)
