package com.prinorex.app.ui.board

import androidx.compose.ui.geometry.Offset
import kotlin.math.floor
import kotlin.math.hypot

/** Pixel layout of the tile grid: tile size, gap between tiles and column count. */
internal class Geometry(val tile: Float, val gap: Float, val cols: Int) {
    /**
     * Tiles are numbered row by row. With cols 4, tile 6 is at column 2, row 1.
     */
    fun left(i: Int) = (i % cols) * (tile + gap)
    fun top(i: Int) = (i / cols) * (tile + gap)

    fun centre(i: Int) = Offset(left(i) + tile / 2, top(i) + tile / 2)

    fun tileAt(point: Offset, rows: Int): Int? {
        val col = floor(point.x / (tile + gap)).toInt()
        val row = floor(point.y / (tile + gap)).toInt()
        // floor makes points left of or above the grid negative, so they are rejected. A point in
        // a gap counts as the tile before it.
        if (col !in 0 until cols || row !in 0 until rows) return null

        return row * cols + col
    }

    /** Distance of tile [i]'s centre from the board's centre, divided by half the
     *  board's diagonal and clamped to 0..1. */
    fun distanceFromCentre(i: Int, rows: Int): Float {
        val centre = centre(i)
        // The last tile has no trailing gap, hence the half-gap subtraction. With cols 3, tile 100
        // and gap 10, this gives 160, the middle of 320.
        val middleX = cols * (tile + gap) / 2 - gap /2
        val middleY = rows * (tile + gap) / 2 - gap /2

        val far = hypot(middleX, middleY)
        return (hypot(centre.x - middleX, centre.y - middleY) / far).coerceIn(0f, 1f)
    }
}
