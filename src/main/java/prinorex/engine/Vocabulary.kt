package prinorex.engine

/**
 * The word lists a puzzle is checked against: the accept list, the
 * familiarity bands and the avoid list.
 */
class Vocabulary(
    val lexicon: Lexicon,
    val familiarity: FamiliarityTable,
    avoid: Iterable<String> = emptyList(),
) {
    companion object {
        /** Longest fragment a tile may carry. */
        const val MAX_FRAGMENT = 5
    }

    /** Fragments barred from tiles; blank lines and `#` lines are skipped. */
    private val avoid: Set<String> = avoid.asSequence()
        .map { it.trim().uppercase() }
        .filter { it.isNotEmpty() && !it.startsWith("#") }
        .toHashSet()

    /** Accept-list words at or below the familiar band. */
    val familiarWords: Set<String> =
        lexicon.words.filterTo(HashSet()) { band(it) <= Familiarity.FAMILIAR }

    /** How often each fragment is a piece of a familiar word, by role. */
    private val leadCounts = HashMap<String, Int>()
    private val tailCounts = HashMap<String, Int>()

    /**
     * Initializers run in declaration order, so this block must stay below familiarWords and both
     * maps. Moved above them, it would read uninitialized fields. A split counts only when both
     * pieces fit on a tile. For SEASONING (9 letters), only n = 4 and 5 qualify, giving leads SEAS
     * and SEASO and tails NING and ONING.
     */
    init {
        for (w in familiarWords) {
            for (n in 1..minOf(MAX_FRAGMENT, w.length - 1)) {
                if (w.length - n <= MAX_FRAGMENT) {
                    leadCounts.merge(w.substring(0, n), 1, Int::plus)
                    tailCounts.merge(w.substring(w.length - n), 1, Int::plus)
                }
            }
        }
    }

    /** The familiarity band a word sits in. */
    fun band(word: String) = familiarity.band(word)

    /** Whether the fragment is on the avoid list. */
    fun isAvoided(word: String) = word in avoid

    /** Whether the word is accepted, not avoided, and no looser than [loosest]. */
    fun isSolutionWord(word: String, loosest: Familiarity = Familiarity.FAMILIAR): Boolean =
        lexicon.contains(word) && word !in avoid && band(word) <= loosest

    /** How often the fragment appears as a lead piece of a familiar word. */
    fun leadCount(fragment: String) = leadCounts[fragment] ?: 0

    /** How often the fragment appears as a tail piece of a familiar word. */
    fun tailCount(fragment: String) = tailCounts[fragment] ?: 0

    /**
     * How much does it matter which role a piece plays?
     *
     * 0 means a piece only ever appears on one side of a familiar
     * word, so seeing it settles the question. Near 1 means either
     * side is equally common.
     */
    fun roleAmbiguity(fragment: String): Double {
        val lead = leadCount(fragment)
        val tail = tailCount(fragment)
        // A fragment never seen on one side gives 0. With 3 leads and 12 tails, the result is 3/12
        // = 0.25.
        return if (lead == 0 || tail == 0) 0.0 else minOf(lead, tail).toDouble() / maxOf(lead, tail)
    }
}
