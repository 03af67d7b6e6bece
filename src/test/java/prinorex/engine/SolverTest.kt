/*
 * Solves running-3's 3-by-3 board against seam tables built from two lexicons and checks the
 * count, the solutions and the per-tile candidates.
 */
package prinorex.engine

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class SolverTest {
    private val board = Shipped.puzzle("running-3").board()

    @Test
    fun findsTheOneSolution() {
        val result = Solver(SeamTable.of(board, Shipped.vocab.lexicon)).solve()
        assertEquals(1, result.count)
        // The single solution keeps every tile at rotation 0.
        assertArrayEquals(IntArray(9), result.solutions[0])
    }

    @Test
    fun countsTwoWhereThereAreTwo() {
        val solver = Solver(SeamTable.of(board, Shipped.twoWays.lexicon))
        val result = solver.solve(5)
        assertEquals(2, result.count)
        // The second solution turns only the centre tile, index 4, by two steps.
        assertArrayEquals(intArrayOf(0, 0, 0, 0, 2, 0, 0, 0, 0), result.solutions[1])
        // the blank rim settles every tile but the centre, which keeps its two ways
        assertArrayEquals(intArrayOf(1, 1, 1, 1, 2, 1, 1, 1, 1), solver.candidates())
        assertArrayEquals(intArrayOf(1, 1, 1, 1, 2, 1, 1, 1, 1), solver.firstLook())
    }
}
