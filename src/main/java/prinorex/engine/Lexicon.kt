package prinorex.engine

import java.util.HashSet

/**
 * The dictionary for one language: a versioned, alphabetic-only word set.
 *
 * [words] are trimmed and uppercased; empty lines, `#` lines and tokens with characters outside
 * A–Z are skipped.
 */
class Lexicon(val version: Int, words: Iterable<String>) {
    private val wordSet: HashSet<String> = HashSet(131_072)

    init {
        for (w in words) {
            val s = w.trim().uppercase()
            // Only ASCII A–Z passes, so accented words are dropped. Duplicates collapse in the
            // set.
            if (s.isNotEmpty() && !s.startsWith("#") && s.all { it in 'A'..'Z' }) wordSet.add(s)
        }
    }

    val size: Int get() = wordSet.size
    val words: Set<String> get() = wordSet

    /**
     * No trimming or uppercasing happens here, so callers must pass an uppercased word.
     */
    operator fun contains(word: String): Boolean = word in wordSet

    /** True when [lead] and [tail] are both non-empty and concatenate to one word. */
    fun joins(lead: String, tail: String): Boolean =
        lead.isNotEmpty() && tail.isNotEmpty() && (lead + tail) in wordSet

    companion object {
        /** Parse a plain wordlist: one token per line (case-insensitive, non-alphabetic skipped). */
        fun parse(version: Int, text: String): Lexicon = Lexicon(version, text.lineSequence().asIterable())
    }
}
