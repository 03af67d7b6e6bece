package prinorex.engine

/**
 * Outcome of [Reasoner.play]. [deadEnds] is the solver's backtrack count.
 */
class ReasonerResult(
    /** True iff the solver's only solution leaves every tile at rotation 0. */
    val solved: Boolean,
    val rounds: Int,
    val guesses: Int,
    val deadEnds: Int
)
