package prinorex.engine

import kotlinx.serialization.Serializable

/** Feedback recorded for a puzzle: [PLAYER] or [NONE]. */
@Serializable
enum class PuzzleFeedback { PLAYER, NONE }
