package prinorex.engine

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.serialization.Serializable

@Serializable
data class Puzzle(
    val id: String,
    val name: String = id,
    val formatVersion: Int = FORMAT_VERSION,
    val seed: Long,
    val dictionaryVersion: Int,
    val familiarityVersion: Int,
    val rows: Int,
    val cols: Int,
    val rimMode: RimMode,
    // Name of a [SeamType]; "JOIN" by default.
    val seamType: String = "JOIN",
    // PLAYER by default.
    val feedback: PuzzleFeedback = PuzzleFeedback.PLAYER,
    // Indices into the tile grid.
    val holes: List<Int> = emptyList(),
    // Groups of tile indices; pulls are ordered.
    val ties: List<List<Int>> = emptyList(),
    val pulls: List<List<Int>> = emptyList(),
    val tiles: List<PuzzleTile>,
    val seams: List<SeamWord>,
    val metrics: Metrics,
    val difficulty: Difficulty,
    // Structural fingerprint: changes when the board shape/dictionary changes, NOT when the seed does.
    val fingerprint: String,
) {
    /**
     * Holes become a set here, so duplicates and order matter to the fingerprint but not to the
     * board.
     */
    fun board(): Board = Board(
        rows = rows, cols = cols,
        tiles = tiles.map { Tile(it.edges) },
        holes = holes.toSet(), ties = ties, seamType = seamKind, pulls = pulls,
    )

    fun startRotations(): IntArray = IntArray(tiles.size) { tiles[it].start }

    /**
     * Throws IllegalArgumentException when seamType is not a SeamType name.
     */
    val seamKind: SeamType get() = SeamType.valueOf(seamType)
    /**
     * Columns come first: 5 cols and 4 rows give "5×4".
     */
    val sizeLabel: String get() = "${cols}×${rows}"

    /** First 16 hex chars of SHA-256 over dimensions, rim mode, dictionary version, non-default options and tiles. */
    @Throws(NoSuchAlgorithmException::class)
    fun derivedFingerprint(): String =
        fingerprint(rows, cols, rimMode, dictionaryVersion, tiles, feedback, seamType, holes, ties, pulls)

    companion object {
        const val FORMAT_VERSION = 1

        @Throws(NoSuchAlgorithmException::class)
        fun fingerprint(
            rows: Int, cols: Int, rimMode: RimMode, dictionaryVersion: Int, tiles: List<PuzzleTile>,
            feedback: PuzzleFeedback = PuzzleFeedback.PLAYER, seamType: String = "JOIN", holes: List<Int> = emptyList(),
            ties: List<List<Int>> = emptyList(), pulls: List<List<Int>> = emptyList(),
        ): String {
            // Optional fields are appended ONLY when non-default, so puzzles without them keep the same fingerprint.
            val sb = StringBuilder("ws1|$rows×$cols|$rimMode|d$dictionaryVersion|")
            if (feedback != PuzzleFeedback.PLAYER) sb.append("fb$feedback|")
            if (seamType != "JOIN") sb.append("st$seamType|")
            if (holes.isNotEmpty()) sb.append("h${holes.joinToString(",")}|")
            if (ties.isNotEmpty()) sb.append("t${ties.joinToString(";") { it.joinToString(",") }}|")
            // Pull groups are joined with ">" so their order is kept in the fingerprint, e.g.
            // "p3>1>4|".
            if (pulls.isNotEmpty()) sb.append("p${pulls.joinToString(";") { it.joinToString(">") }}|")
            // Start rotations are part of every tile entry, so changing any tile's start changes
            // the fingerprint.
            tiles.forEach { t -> sb.append(t.edges.joinToString("/")).append('@').append(t.start).append(';') }
            val digest = MessageDigest.getInstance("SHA-256").digest(sb.toString().toByteArray(Charsets.UTF_8))
            // Each byte becomes two hex chars, so the first 8 digest bytes give 16 chars; byte
            // 0x0a renders as "0a".
            return digest.take(8).joinToString("") { "%02x".format(it) }
        }
    }
}
