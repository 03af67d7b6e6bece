/*
 * Names a tile's four sides, which Board.isRim checks against the grid border and holes.
 */
package prinorex.engine

enum class Edge { TOP, RIGHT, BOTTOM, LEFT }
