/*
 * Checks that every shipped puzzle verifies with no messages, and that Verifier.verify reports a
 * broken puzzle with a message naming the puzzle and its fault.
 */
package prinorex.engine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VerifierTest {
    @Test
    fun everyShippedPuzzleIsTrue() {
        // packs 3 + 2 + 2, lab 2, tutorial 3
        assertEquals(12, Shipped.puzzles.size)
        // The puzzle id is the assertion message, so a failure shows which puzzle broke.
        for (p in Shipped.puzzles) assertEquals(p.id, emptyList<String>(), Verifier.verify(p, Shipped.vocab))
    }

    @Test
    fun namesTheFaultInABrokenPuzzle() {
        val p = Shipped.puzzle("running-3")
        assertEquals(
            listOf("running-3: fingerprint 0000000000000000, derived ${p.fingerprint}"),
            Verifier.verify(p.copy(fingerprint = "0000000000000000"), Shipped.vocab),
        )
        // The example solution is printed as nine rotation digits, with the centre at 2.
        assertTrue(Verifier.verify(p, Shipped.twoWays).any { it.startsWith("running-3: more than one solution, e.g. 000020000") })
        // Tile 4 gets a blank first edge, and the rest of its edges are kept.
        val torn = p.copy(tiles = p.tiles.toMutableList().also { it[4] = it[4].copy(edges = listOf("") + it[4].edges.drop(1)) })
        assertTrue("running-3: tile 4: blank inside the board" in Verifier.verify(torn, Shipped.vocab))
        // a start rotation out of range is named, and nothing later indexes by it
        val overturned = p.copy(tiles = p.tiles.toMutableList().also { it[4] = it[4].copy(start = 4) })
        assertTrue("running-3: tile 4 starts at rotation 4" in Verifier.verify(overturned, Shipped.vocab))
        val framed = Shipped.puzzle("backstitch-1")
        // Both a repeated index and a lone 9 give exactly the one message about holes.
        for (holes in listOf(listOf(4, 4), listOf(9)))
            assertEquals(listOf("backstitch-1: holes $holes don't fit the board"), Verifier.verify(framed.copy(holes = holes), Shipped.vocab))
        // a hole that splits the ring in two
        assertTrue("backstitch-1: the cut-outs split the board in two" in Verifier.verify(framed.copy(holes = listOf(4, 3, 5)), Shipped.vocab))
    }
}
