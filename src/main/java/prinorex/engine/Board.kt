package prinorex.engine

/**
 * A [rows] × [cols] grid of [tiles] in row-major order. [ties] lists groups of
 * tiles that turn together.
 */
class Board(
    val rows: Int,
    val cols: Int,
    val tiles: List<Tile>,
    /** Cells the board does not use, as [index]ed positions. Tiles here stay in
     *  the grid (indices remain row-major arithmetic) but no seams touch them,
     *  and [isRim] treats them as a border. */
    val holes: Set<Int> = emptySet(),
    val ties: List<List<Int>> = emptyList(),
    /** How halves combine — the board's seam type. Defaults to join. */
    val seamType: SeamType = SeamType.JOIN,
    /** Directed pairs ([from, to]): turning the first tile also turns the
     *  second. */
    val pulls: List<List<Int>> = emptyList(),
) {
    init {
        require(rows >= 1 && cols >= 1) { "empty board" }
        // Holes still need a tile here, so the list always fills the whole grid.
        require(tiles.size == rows * cols) { "expected ${rows * cols} tiles, got ${tiles.size}" }
    }

    val size: Int get() = tiles.size
    fun index(row: Int, col: Int) = row * cols + col
    fun rowOf(tile: Int) = tile / cols
    fun colOf(tile: Int) = tile % cols
    fun isHole(tile: Int) = tile in holes

    /** Tiles that are not holes. */
    val playable: List<Int> = (0 until size).filter { it !in holes }

    /** True when nothing occupies [tile]'s neighbour beyond [edge] — the grid
     *  border itself, or a hole. */
    fun isRim(tile: Int, edge: Edge): Boolean = when (edge) {
        // The border test comes first in each case. For LEFT and RIGHT, index would otherwise wrap
        // into the previous or next row.
        Edge.TOP -> rowOf(tile) == 0 || index(rowOf(tile) - 1, colOf(tile)) in holes
        Edge.BOTTOM -> rowOf(tile) == rows - 1 || index(rowOf(tile) + 1, colOf(tile)) in holes
        Edge.LEFT -> colOf(tile) == 0 || index(rowOf(tile), colOf(tile) - 1) in holes
        Edge.RIGHT -> colOf(tile) == cols - 1 || index(rowOf(tile), colOf(tile) + 1) in holes
    }

    /** The tie group containing each tile, or the tile alone when untied. */
    val groupOf: List<List<Int>> = List(size) { t -> ties.firstOrNull { t in it } ?: listOf(t) }

    /** The tiles a turn at each tile moves: its tie group plus the tiles it
     *  pulls. */
    val turnsOf: List<List<Int>> = List(size) { t ->
        (groupOf[t] + pulls.filter { it[0] == t }.map { it[1] }).distinct()
    }

    /** Seams between adjacent non-hole tiles, across and down, numbered in
     *  row-major order. */
    val seams: List<Seam> = buildList {
        // Example: a 2×2 board with no holes gives four seams: 0–1 across, 0–2 down, 1–3 down, 2–3
        // across.
        for (r in 0 until rows) for (c in 0 until cols) {
            val t = index(r, c)
            if (t in holes) continue
            if (c + 1 < cols && index(r, c + 1) !in holes) add(Seam(size, t, index(r, c + 1), SeamDirection.ACROSS))
            if (r + 1 < rows && index(r + 1, c) !in holes) add(Seam(size, t, index(r + 1, c), SeamDirection.DOWN))
        }
    }

    /** Seams incident to each tile. */
    val seamsOf: List<List<Seam>> = List(size) { t -> seams.filter { it.a == t || it.b == t } }

    /** The fragment on the seam's side of its first tile at [rotationOfA]. */
    fun lead(seam: Seam, rotationOfA: Int) = tiles[seam.a].at(seam.leadEdge, rotationOfA)

    /** The fragment on the seam's side of its second tile at [rotationOfB]. */
    fun tail(seam: Seam, rotationOfB: Int) = tiles[seam.b].at(seam.tailEdge, rotationOfB)

    /** The seam's candidate words for a fragment pair, per [seamType]. */
    fun merges(lead: String, tail: String) = seamType.merges(lead, tail)

    /** The word [seam] scores at the given tile rotations, or null if none of
     *  [merges] is in [lexicon]. [rotations] is full-board, but only the seam's
     *  two tiles are read. */
    fun wordAt(seam: Seam, rotations: IntArray, lexicon: Lexicon): String? =
        merges(lead(seam, rotations[seam.a]), tail(seam, rotations[seam.b])).firstOrNull { it in lexicon }

    /** Per-seam liveness at the given tile rotations (full-board array; a seam's
     *  liveness reads only its two tiles). */
    fun liveSeams(rotations: IntArray, lexicon: Lexicon): BooleanArray = BooleanArray(seams.size) { wordAt(seams[it], rotations, lexicon) != null }

    /**
     * A board with no seams, such as 1×1, counts as solved.
     */
    fun isSolved(rotations: IntArray, lexicon: Lexicon): Boolean = seams.all { wordAt(it, rotations, lexicon) != null }
}
