package prinorex.engine

import kotlinx.serialization.Serializable

/**
 * Puzzle metrics.
 */
@Serializable
data class Metrics(
    /** Seam frontiers surfaced for this pivot word. */
    val seams: Int,
    /** True word solutions for the pivot. */
    val solutions: Int,
    /** Candidate counts. */
    val candidates: List<Int>,
    /** Tiles forced by propagation before any search guess. */
    val forcedTiles: Int,
    /** Number of propagation rounds before the board reached a fixpoint. */
    val propagationRounds: Int,
    /** Guesses the constraint solver needed for the whole board. */
    val solverGuesses: Int,
    /** Backtracks in that solve. */
    val solverBacktracks: Int,
    /** Frontiers where the starting tile was a false seam. */
    val falseSeams: Int,
    /** Of those false seams, how many were familiar. */
    val falseSeamsFamiliar: Int,
    /** Near-miss false frontiers (distance 1). */
    val nearMisses1: Int,
    /** Near-miss false frontiers (distance 2). */
    val nearMisses2: Int,
    /** Distinct live starting tiles. */
    val startLive: Int,
    /** Distinct per-frontier word assignments. */
    val roleAmbiguity: Int,
    /** Percent of boards the reasoner solved. */
    val spinnerSolveRate: Int,
    /** Median reasoner taps-to-solve. */
    val spinnerMedianTaps: Int,
    /** Propagation rounds the reasoner needed to reach a fixpoint. */
    val reasonerRounds: Int,
    /** Guesses the reasoner needed for that board. */
    val reasonerGuesses: Int,
    /** Dead ends the reasoner ruled out. */
    val reasonerDeadEnds: Int,
    /** The lowest-familiarity word on the board. */
    val hardestWord: String,
    /** Familiarity band of [hardestWord]. */
    val hardestWordBand: Familiarity,
)
