/*
 * Holds a solve's count, solution arrays, and round, guess and backtrack tallies.
 */
package prinorex.engine

class SolveResult(
    val count: Int,
    val solutions: List<IntArray>,
    val rounds: Int,
    val guesses: Int,
    val backtracks: Int,
)
