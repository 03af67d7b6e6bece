/*
 * Builds a word-to-score table from text and ranks words into four familiarity levels against
 * three descending cutoffs. parse reads "#bands" lines as cutoff overrides and every other line as
 * a word, a space and a number, uppercasing the word. score and band then look words up
 * case-insensitively.
 */
package prinorex.engine

import java.util.HashMap

/**
 * A word-familiarity table: a score per word, plus thresholds that band each word into a
 * [Familiarity] level. A word absent from the table scores 0.0.
 */
class FamiliarityTable(
    val version: Int,
    private val scores: Map<String, Double>,
    /** Score thresholds (descending) separating [Familiarity.INSTANT]/[FAMILIAR]/[KNOWN] levels. */
    val thresholds: DoubleArray,
) {
    val size: Int get() = scores.size

    /**
     * Unknown words score 0.0, so under the default cutoffs they band as OBSCURE.
     */
    fun score(word: String): Double = scores[word.uppercase()] ?: 0.0

    fun band(word: String): Familiarity {
        val s = score(word)
        return when {
            // Cutoffs are tested highest first, so with the defaults a score of 3.5 misses 4.35
            // and lands at FAMILIAR.
            s >= thresholds[0] -> Familiarity.INSTANT
            s >= thresholds[1] -> Familiarity.FAMILIAR
            s >= thresholds[2] -> Familiarity.KNOWN
            else -> Familiarity.OBSCURE
        }
    }

    companion object {
        fun parse(version: Int, text: String): FamiliarityTable {
            var thr = doubleArrayOf(4.35, 3.45, 2.6) // defaults if no #bands header is present
            val map = HashMap<String, Double>(131_072)
            for (line in text.lineSequence()) {
                if (line.startsWith("#")) {
                    val body = line.removePrefix("#").trim()
                    if (body.startsWith("bands ")) {
                        val bands = body.removePrefix("bands ")
                            .split(" ")
                            .mapNotNull { tok ->
                                val p = tok.split(":")
                                if (p.size == 2) p[0] to p[1].toDouble() else null
                            }.toMap()
                        // Bands not named keep their prior value, so "#bands instant:5" changes
                        // only the first cutoff.
                        thr = doubleArrayOf(bands["instant"] ?: thr[0], bands["familiar"] ?: thr[1], bands["known"] ?: thr[2])
                    }
                    continue
                }
                val sp = line.indexOf(' ')
                // Skips lines with no space or a leading space; a repeated word keeps its last
                // score.
                if (sp <= 0) continue
                val v = line.substring(sp + 1).trim().toDoubleOrNull() ?: continue
                map[line.substring(0, sp).uppercase()] = v
            }
            return FamiliarityTable(version, map, thr)
        }
    }
}
