package prinorex.engine

import kotlinx.serialization.Serializable

/** Rim mode of a board. */
@Serializable
enum class RimMode {
    /**
     * Stored in JSON by constant name, so renaming one breaks existing files.
     */
    OPEN, BLANK
}
