package prinorex.engine

enum class SeamType {
    /** The two sides simply concatenate into one word. */
    JOIN,

    /** The end of the lead shares letters with the start of the tail. */
    OVERLAP,

    /** Both: the plain concatenation AND any letter-overlap words. */
    MIXED,
    ;

    /**
     * All single words this seam's cells read as, merged as `lead + tail`.
     * Returns an empty list if either side is empty.
     */
    fun merges(lead: String, tail: String): List<String> {
        // This check means overlaps never sees an empty string.
        if (lead.isEmpty() || tail.isEmpty()) return emptyList()
        return when (this) {
            JOIN -> listOf(lead + tail)
            OVERLAP -> overlaps(lead, tail)
            MIXED -> listOf(lead + tail) + overlaps(lead, tail)
        }
    }

    companion object {
        /** Minimum number of shared letters for an overlap merge. */
        const val MIN_OVERLAP = 2

        /**
         * The words formable by overlapping [lead]'s suffix with [tail]'s prefix
         * by k letters, [MIN_OVERLAP] <= k < the shorter length (lead + tail minus that shared run).
         */
        private fun overlaps(lead: String, tail: String): List<String> {
            val maxK = minOf(lead.length, tail.length)
            // Because of until, a whole side never counts as an overlap: lead "abcd", tail "cde"
            // tries only k 2, giving "abcde".
            return (MIN_OVERLAP until maxK)
                .filter { k -> lead.regionMatches(lead.length - k, tail, 0, k) }
                .map { k -> lead + tail.substring(k) }
        }
    }
}
