/*
 * Orientation of a seam: ACROSS pairs right/left edges, DOWN pairs bottom/top.
 */
package prinorex.engine

enum class SeamDirection { ACROSS, DOWN }
