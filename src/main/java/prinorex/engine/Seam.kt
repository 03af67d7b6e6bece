package prinorex.engine

/** One shared edge between two slots, rotation-independent. */
data class Seam(
    val index: Int,
    val a: Int,
    val b: Int,
    val direction: SeamDirection,
) {
    /** The edge of slot [a] that faces the seam: right for across, bottom for down. */
    val leadEdge: Edge
        get() = if (direction == SeamDirection.ACROSS) Edge.RIGHT else Edge.BOTTOM

    /** The edge of slot [b] that faces the seam: left for across, top for down. */
    val tailEdge: Edge
        get() = if (direction == SeamDirection.ACROSS) Edge.LEFT else Edge.TOP
}
