package prinorex.engine

import kotlin.random.Random

/**
 * Simulated player. Taps random playable tiles; when a tap lowers the live
 * seam count it usually keeps turning that tile until the count recovers,
 * but with probability [NOISE] it lets the drop stand.
 */
object Spinner
{
    const val TRIALS = 100
    const val NOISE = 0.10
    const val TAP_BUDGET = 400

    fun play(table: SeamTable, start: IntArray, seed: Long): SpinnerResult
    {
        // The same seed always replays the same taps.
        val rng = Random(seed xor 0x5EA75EA7L)
        val board = table.board
        val seamCount = board.seams.size
        val playable = board.playable

        val taps = ArrayList<Int>()
        for (trial in 0..<TRIALS)
        {
            val state = start.copyOf()
            var held = table.liveCount(state)
            var spent = 0

            while (held < seamCount && spent < TAP_BUDGET)
            {
                val slot = playable[rng.nextInt(playable.size)]
                turn(board, state, slot)
                spent++
                var reading = table.liveCount(state)

                // Usually undo a drop by turning the same tile on; otherwise let it stand.
                if (reading < held && rng.nextDouble() >= NOISE)
                {
                    // Turns repeat until the count recovers, within the tap budget.
                    while (reading < held && spent < TAP_BUDGET)
                    {
                        turn(board, state, slot)
                        spent++
                        reading = table.liveCount(state)
                    }
                }
                held = reading
            }

            // Only solved trials add taps, so the median ignores failures.
            if (held == seamCount) taps += spent
        }

        taps.sort()
        val rate = taps.size * 100 / TRIALS
        // With an even count this takes the upper middle: for four solved trials, index 2.
        return SpinnerResult(rate, if (taps.isEmpty()) 0 else taps[taps.size / 2])
    }

    private fun turn(board: Board, state: IntArray, slot: Int)
    {
        // State is per tile, so four turns bring a tile back to where it started.
        for (tile in board.turnsOf[slot]) state[tile] = (state[tile] + 1) % 4
    }
}
