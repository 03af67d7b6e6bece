package prinorex.engine

import kotlinx.serialization.Serializable

/** One seam word's distance from everyday words — see [Vocabulary.band].
 *  Declaration order runs from most to least familiar, and comparisons of
 *  bands depend on that order. */
@Serializable
enum class Familiarity(val label: String) {
    /**
     * Comparisons rank INSTANT lowest and OBSCURE highest, so a maximum picks the least familiar
     * band.
     */
    INSTANT("Instant"),
    FAMILIAR("Familiar"),
    KNOWN("Known"),
    OBSCURE("Obscure"),
}
