package prinorex.engine

import kotlinx.serialization.Serializable

/**
 * Puzzle metrics.
 */
@Serializable
data class Metrics(
    /** Seams on the board. */
    val seams: Int,
    /** Solutions the solver found, up to 2. */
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
    /** Live rotation pairs that do not read their seam's intended word. */
    val falseSeams: Int,
    /** Of those, how many are live on familiar words alone. */
    val falseSeamsFamiliar: Int,
    /** Extra solutions with one seam disabled. */
    val nearMisses1: Int,
    /** Extra solutions with a pair of seams disabled. */
    val nearMisses2: Int,
    /** Seams live at the start. */
    val startLive: Int,
    /** Mean fragment role-ambiguity, in percent. */
    val roleAmbiguity: Int,
    /** Percent of the spinner's trials that solved the board. */
    val spinnerSolveRate: Int,
    /** Median taps of the spinner's solved trials. */
    val spinnerMedianTaps: Int,
    /** Propagation rounds the reasoner needed to reach a fixpoint. */
    val reasonerRounds: Int,
    /** Guesses the reasoner needed for that board. */
    val reasonerGuesses: Int,
    /** Dead ends the reasoner ruled out. */
    val reasonerDeadEnds: Int,
    /** The least familiar intended word. */
    val hardestWord: String,
    /** Familiarity band of [hardestWord]. */
    val hardestWordBand: Familiarity,
)
