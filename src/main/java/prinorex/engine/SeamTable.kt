package prinorex.engine

/**
 * Precomputed, rotation-independent seam liveness. For seam [s] and edge
 * rotations (ra, rb) of its two slots, [isLive] is true iff at least one merged
 * word exists and at least one of those words is in the dictionary.
 *
 * Built once per board; validity lookups during solving are then a 16-entry
 * array index, not a dictionary lookup.
 */
class SeamTable(val board: Board, isWord: (String) -> Boolean) {

    // live[seamIndex][(ra * 4) + rb]
    val live: Array<BooleanArray> = Array(board.seams.size) { i ->
        val s = board.seams[i]
        // Each code packs both rotations: code / 4 is ra and code % 4 is rb, so code 6 means ra 1,
        // rb 2.
        BooleanArray(16) { code -> board.merges(board.lead(s, code / 4), board.tail(s, code % 4)).any(isWord) }
    }

    // supportForA[seam][mask of b rotations] = mask of a rotations live with at least one of those b rotations.
    internal val supportForA: Array<IntArray> = Array(board.seams.size) { i ->
        IntArray(16) { rbMask ->
            (0..3).filter { ra -> (0..3).any { rb -> (rbMask shr rb and 1) == 1 && live[i][ra * 4 + rb] } }.toMask()
        }
    }

    // supportForB[seam][mask of a rotations] = mask of b rotations live with at least one of those a rotations.
    internal val supportForB: Array<IntArray> = Array(board.seams.size) { i ->
        IntArray(16) { raMask ->
            (0..3).filter { rb -> (0..3).any { ra -> (raMask shr ra and 1) == 1 && live[i][ra * 4 + rb] } }.toMask()
        }
    }

    /**
     * ra and rb must each be 0..3; otherwise the index reads another pair's entry or runs past the
     * row.
     */
    fun isLive(seam: Int, ra: Int, rb: Int): Boolean = live[seam][ra * 4 + rb]

    /** Number of seams satisfied by the given rotations of every slot. */
    fun liveCount(rotations: IntArray): Int =
        board.seams.count { isLive(it.index, rotations[it.a], rotations[it.b]) }

    companion object {
        /**
         * A pair of rotations is live when the lexicon contains any of its merged words.
         */
        fun of(board: Board, lexicon: Lexicon) = SeamTable(board) { lexicon.contains(it) }
    }
}
