package com.prinorex.app.data

/** How much the board tells you while you solve (developer mode), in decreasing
 *  helpfulness:
 *   - FULL shows the glow and the word.
 *   - GLOW shows the glow only.
 *   - NONE shows nothing until the whole thing is solved. */
enum class FeedbackMode(val label: String) {
    FULL("Glow + word"),
    /**
     * GLOW is the DevSettings default, the middle level of help.
     */
    GLOW("Glow only"),
    NONE("Nothing until solved"),
}
