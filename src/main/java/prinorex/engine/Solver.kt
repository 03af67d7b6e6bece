package prinorex.engine

import java.util.ArrayList

/**
 * Arc-consistency solver over the seam table. A domain is a 4-bit mask of
 * rotations the tile may still take.
 */
class Solver(
    val table: SeamTable,
    private val enforced: BooleanArray = BooleanArray(table.board.seams.size) { true },
    useTies: Boolean = true
)
{
    private val board = table.board
    // Only enforced seams constrain the search; the flags are indexed by seam index.
    private val seams = board.seams.filter { enforced[it.index] }
    private val ties = if (useTies) board.ties else emptyList()

    fun fullDomains(): IntArray =
        IntArray(board.size) { board.tiles[it].distinctRotations.toMask() }

    /** Run arc consistency until nothing changes. Negative means contradiction. */
    fun propagate(domains: IntArray): Int {
        var passes = 0
        // Supports are read from the previous pass's domains while the results go into next, so
        // one pass never sees its own narrowing.
        val next = IntArray(domains.size)

        while (true) {
            domains.copyInto(next)

            for (seam in seams) {
                // The support row is indexed by the other tile's whole 4-bit mask (0..15).
                next[seam.a] = next[seam.a] and table.supportForA[seam.index][domains[seam.b]]
                next[seam.b] = table.supportForB[seam.index][domains[seam.a]] and next[seam.b]
            }
            for (group in ties) {
                // Tied tiles must end on the same rotation, so all of them get the intersection of
                // their masks.
                val live = group.fold(0b1111) { acc, slot -> acc and next[slot] }
                for (slot in group) next[slot] = live
            }
            // An empty mask means no rotation fits; domains still receive the partial result.
            for (mask in next) if (mask == 0) {
                next.copyInto(domains)
                return -1
            }

            // Returns the number of passes that changed something, so zero means the input was
            // already stable.
            if (next.contentEquals(domains)) return passes
            next.copyInto(domains)
            passes++
        }
    }

    /** Backtracking search for up to [limit] solutions from [start], trying rotations in [order]. */
    fun solve(
        limit: Int = 2,
        start: IntArray = fullDomains(),
        order: (Int) -> List<Int> = { listOf(0, 1, 2, 3) }
    ): SolveResult
    {
        val solutions = ArrayList<IntArray>()
        var branches = 0
        var failures = 0
        var first = -1

        fun search(domains: IntArray)
        {
            val passes = propagate(domains)
            // Records only the root call's propagation; a contradiction there counts as 0.
            if (first < 0) first = maxOf(passes, 0)
            if (passes < 0) {
                failures++
                return
            }

            // The most constrained unresolved tile; the first one found wins a tie.
            var split = -1
            // Starting at 5 lets any mask with 2 to 4 options win; fixed tiles are skipped.
            var best = 5
            for (slot in domains.indices) {
                val options = domains[slot].countOneBits()
                if (options in 2..<best) {
                    best = options
                    split = slot
                }
            }
            if (split < 0) {
                // Every mask is a single bit here, so its trailing zeros give the rotation: 0b0100
                // is 2.
                solutions += IntArray(domains.size) { domains[it].countTrailingZeroBits() }
                return
            }

            branches++
            for (rotation in order(split)) {
                // With the default limit of 2, finding a second solution is enough to show it is
                // not unique.
                if (solutions.size >= limit) return
                if ((domains[split] shr rotation) and 1 == 0) continue
                // Each branch gets its own copy so sibling branches start from the same domains.
                search(domains.copyOf().also { it[split] = 1 shl rotation })
            }
        }

        search(start.copyOf())
        return SolveResult(solutions.size, solutions, first, branches, failures)
    }

    /** Candidate count per tile after a single pass over the seams and ties. */
    fun firstLook(): IntArray =
        fullDomains().let { full ->
            full.copyOf().also { domains ->
                for (seam in seams) {
                    domains[seam.a] = domains[seam.a] and table.supportForA[seam.index][full[seam.b]]
                    domains[seam.b] = table.supportForB[seam.index][full[seam.a]] and domains[seam.b]
                }
                for (group in ties) {
                    val live = group.fold(0b1111) { acc, slot -> acc and domains[slot] }
                    for (slot in group) domains[slot] = live
                }
            }
        }.let { domains -> IntArray(domains.size) { domains[it].countOneBits() } }

    /** Candidate count per tile after full propagation. */
    fun candidates(): IntArray =
        fullDomains().also { propagate(it) }.let { domains ->
            IntArray(domains.size) { domains[it].countOneBits() }
        }

}

/** The rotations a 4-bit domain still allows, in ascending order. */
fun Int.bits(): List<Int> = (0..3).filter { (this shr it) and 1 == 1 }

/**
 * For example, [0, 2] becomes 0b0101.
 */
fun Iterable<Int>.toMask(): Int = fold(0) { mask, rotation -> mask or (1 shl rotation) }
