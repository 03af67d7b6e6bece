/*
 * Checks the engine's text formats: puzzle sets, puzzle fingerprints, the word lexicon and the
 * familiarity table.
 */
package prinorex.engine

import kotlinx.serialization.SerializationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class FormatTest {
    @Test
    fun puzzleSetSurvivesWriteAndRead() {
        for (file in Shipped.files) {
            val set = PuzzleSet.parse(file.readText())
            // Writing a set back must match the file text exactly, so shipped files have to be
            // stored in the form toJson writes.
            assertEquals(file.readText(), set.toJson())
            assertEquals(set, PuzzleSet.parse(set.toJson()))
        }
        // An unknown top-level key makes parsing throw.
        assertThrows(SerializationException::class.java) { PuzzleSet.parse("""{"name":"x","puzzles":[],"extra":1}""") }
    }

    @Test
    fun fingerprintFollowsTheBoardNotTheSeed() {
        val p = Shipped.puzzle("running-2")
        // The fingerprint ignores the seed but changes with the ties and with the start rotations.
        assertEquals(p.fingerprint, p.copy(seed = 7).derivedFingerprint())
        assertNotEquals(p.fingerprint, p.copy(ties = emptyList()).derivedFingerprint())
        assertNotEquals(p.fingerprint, p.copy(tiles = p.tiles.map { it.copy(start = 0) }).derivedFingerprint())
    }

    @Test
    fun lexiconSkipsBlanksCommentsAndNonLetters() {
        // " sew " is trimmed and upper-cased, while the blank line, "# hem", "naïve" and "x-ray"
        // are dropped. HEM and hem merge into one HEM.
        val lexicon = Lexicon.parse(1, " sew \n\n# hem\nnaïve\nx-ray\nHEM\nhem\n")
        assertEquals(setOf("SEW", "HEM"), lexicon.words)
    }

    @Test
    fun familiarityTableSkipsWhatItCannotRead() {
        // Only one entry is counted. "nospace", " lead 3.0" and "hem x" are not kept, and the
        // later SEW 4.1 replaces sew 4.5.
        val table = FamiliarityTable.parse(2, "# bands instant:5 odd familiar:4\nsew 4.5\nnospace\n lead 3.0\nhem x\nSEW 4.1\n")
        assertEquals(1, table.size)
        assertEquals(4.1, table.score("Sew"), 0.0)
        assertEquals(0.0, table.score("hem"), 0.0)
        // the header names no known band, which keeps its default 2.6
        assertEquals(listOf(5.0, 4.0, 2.6), table.thresholds.toList())
        // 4.1 reaches the 4.0 threshold but not 5.0.
        assertEquals(Familiarity.FAMILIAR, table.band("sew"))
    }
}
