package prinorex.engine

/**
 * A tile is four text fragments along its edges. Under any rotation it shows
 * four visible fragments.
 */
class Tile(fragments: List<String>)
{
    /**
     * Normalized, so fragments compare without regard to case or surrounding whitespace.
     */
    val fragments: List<String> = fragments.map { it.trim().uppercase() }

    init
    {
        require(this.fragments.size == 4) { "a tile has four edges, got ${this.fragments.size}" }
    }

    /** Fragment under [edge] when the tile is at [rotation]. */
    fun at(edge: Edge, rotation: Int): String =
        fragments[Math.floorMod(edge.ordinal - rotation, 4)]

    /**
     * Edge e at rotation r shows fragment (e - r) mod 4: edge 0 at rotation 1 shows fragment 3.
     */
    fun visible(rotation: Int): List<String> =
        Edge.entries.map { at(it, rotation) }

    /** The rotations that show a distinct set of visible fragments. */
    val distinctRotations: List<Int> =
        (0..3).distinctBy { visible(it) }

    /**
     * Fewer than four means some rotation repeats an earlier view.
     */
    val isSymmetric: Boolean get() = distinctRotations.size < 4

    override fun toString(): String =
        fragments.joinToString("/") { it.ifEmpty { "\u00b7" } }

}
