package prinorex.engine

/** What the spinner managed: its solve rate in percent, and the median taps of the solved trials. */
class SpinnerResult(val solveRate: Int, val medianTaps: Int)
