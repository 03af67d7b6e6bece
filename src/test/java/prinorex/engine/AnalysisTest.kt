/*
 * Checks that Analysis.metrics reproduces the stored metrics and difficulty of backstitch-1 and
 * backstitch-2. It is fed each puzzle's board, start rotations, seams, shipped vocabulary and
 * seed. The tests then pin DifficultyModel.label at its band edges, changing one metric at a time.
 */
package prinorex.engine

import org.junit.Assert.assertEquals
import org.junit.Test

class AnalysisTest {
    @Test
    fun derivesAShippedPuzzlesStoredNumbers() {
        for (id in listOf("backstitch-1", "backstitch-2")) {
            val p = Shipped.puzzle(id)
            val m = Analysis.metrics(p.board(), p.startRotations(), p.seams, Shipped.vocab, p.seed)
            assertEquals(p.metrics, m)
            assertEquals(p.difficulty, DifficultyModel.label(m, p.feedback))
        }
    }

    @Test
    fun difficultyRule() {
        // Zero guesses is the base, so each case below differs only in the fields it names.
        val m = Shipped.puzzle("backstitch-2").metrics.copy(reasonerGuesses = 0)
        // 12 seams with a 90 solve rate give HARD and 13 give EXPERT, so the seam count alone can
        // raise the label.
        assertEquals(Difficulty.HARD, DifficultyModel.label(m.copy(seams = 12, spinnerSolveRate = 90), PuzzleFeedback.NONE))
        assertEquals(Difficulty.EXPERT, DifficultyModel.label(m.copy(seams = 13), PuzzleFeedback.NONE))
        // A solve rate of 60 gives EASY even with 2 guesses.
        assertEquals(Difficulty.EASY, DifficultyModel.label(m.copy(spinnerSolveRate = 60, reasonerGuesses = 2)))
        // At a solve rate of 59 with one guess, the dead ends decide: 2 give HARD and 3 give
        // EXPERT.
        assertEquals(Difficulty.HARD, DifficultyModel.label(m.copy(spinnerSolveRate = 59, reasonerGuesses = 1, reasonerDeadEnds = 2)))
        assertEquals(Difficulty.EXPERT, DifficultyModel.label(m.copy(spinnerSolveRate = 59, reasonerGuesses = 1, reasonerDeadEnds = 3)))
        // A solve rate of 25 gives MEDIUM and 24 gives HARD.
        assertEquals(Difficulty.MEDIUM, DifficultyModel.label(m.copy(spinnerSolveRate = 25)))
        assertEquals(Difficulty.HARD, DifficultyModel.label(m.copy(spinnerSolveRate = 24)))
    }
}
