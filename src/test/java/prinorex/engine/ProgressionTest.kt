/*
 * Checks how many sewn puzzles open the next pack and which packs are open for given sewn counts.
 */
package prinorex.engine

import org.junit.Assert.assertEquals
import org.junit.Test

class ProgressionTest {
    @Test
    fun opensPacksInTurn() {
        val packs = listOf("pack-running.json", "pack-backstitch.json", "pack-scraps.json")
            .map { Shipped.set(it) }.map { it.pack!! to it.puzzles.size }
        assertEquals(2, Progression.needed(3))
        assertEquals(3, Progression.needed(5))
        // the side pack opens with Backstitch, the pack it names
        assertEquals(setOf("running"), Progression.open(packs, emptyMap()))
        // Backstitch's own count does not open anything while running has only one sewn.
        assertEquals(setOf("running"), Progression.open(packs, mapOf("running" to 1, "backstitch" to 2)))
        assertEquals(setOf("running", "scraps", "backstitch"), Progression.open(packs, mapOf("running" to 2)))
    }
}
