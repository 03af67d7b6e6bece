package prinorex.engine

object DifficultyModel {

    /** Label for a metered board, depending on the kind of [feedback]. */
    fun label(m: Metrics, feedback: PuzzleFeedback): Difficulty = when (feedback) {
        // Only the seam count matters here: 12 seams gives Hard and 13 gives Expert.
        PuzzleFeedback.NONE ->
            // Without feedback: small boards Hard, larger ones Expert.
            if (m.seams <= 12) Difficulty.HARD else Difficulty.EXPERT

        PuzzleFeedback.PLAYER -> label(m)
    }

    /** The pure metric rule, without override. */
    fun label(m: Metrics): Difficulty = when {
        // Branch order matters: a spinner rate of 60 or more gives Easy even when the reasoner
        // guessed.
        m.spinnerSolveRate >= 60 -> Difficulty.EASY

        // The reasoner had to guess: its dead ends decide between Hard and Expert.
        m.reasonerGuesses > 0 -> if (m.reasonerDeadEnds <= 2) Difficulty.HARD else Difficulty.EXPERT

        // The reasoner never had to guess.
        m.spinnerSolveRate >= 25 -> Difficulty.MEDIUM

        else -> Difficulty.HARD
    }
}
