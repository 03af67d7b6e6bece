package prinorex.engine

/**
 * Replays a puzzle from its start rotations with the solver.
 */
object Reasoner {
    /**
     * Each tile's rotations are tried in order beginning at its start rotation. The puzzle counts as
     * solved when exactly one solution is found and it leaves every tile at rotation 0.
     */
    fun play(
        table: SeamTable,
        start: IntArray
    ): ReasonerResult {
        val solver = Solver(table)
        // A tile starting at 3 tries rotations 3, 0, 1, 2.
        val result =
            solver.solve(1) { placedIdx -> (0..3).map { (start[placedIdx] + it) % 4 } }
        // The count check runs first, so solutions[0] is read only when exactly one solution
        // exists.
        val solved = result.count == 1 && result.solutions[0].all { it == 0 }
        return ReasonerResult(
            solved = solved,
            rounds = result.rounds,
            guesses = result.guesses,
            deadEnds = result.backtracks
        )
    }
}
