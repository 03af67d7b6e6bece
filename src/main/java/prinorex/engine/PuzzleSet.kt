package prinorex.engine

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * A puzzle set, stored as one JSON document.
 */
@Serializable
data class PuzzleSet(
    /** Series name. */
    val name: String,
    /** Schema version. */
    val formatVersion: Int = 1,
    /** Optional pack metadata. */
    val pack: PackMeta? = null,
    val puzzles: List<Puzzle>,
) {
    /**
     * Appends a trailing newline so the written file ends with one.
     */
    fun toJson(): String = json.encodeToString(serializer(), this) + "\n"

    companion object {
        val json = Json {
            prettyPrint = true
            // Defaults such as formatVersion and a null pack are still written out.
            encodeDefaults = true
            // Parsing throws on any key the classes don't declare.
            ignoreUnknownKeys = false
        }

        fun parse(text: String): PuzzleSet = json.decodeFromString(serializer(), text)
    }
}
