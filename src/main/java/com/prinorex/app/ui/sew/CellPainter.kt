package com.prinorex.app.ui.sew

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint

/**
 * Draws in dp coordinates into a pattern tile. The scale (the screen density) converts them to
 * pixels.
 */
class CellPainter(private val canvas: Canvas, private val scale: Float, val sizePx: Float) {
    /**
     * One Paint serves every shape, and each call sets its colour first. Only line() sets the
     * stroke width, which the filled rects and dots ignore.
     */
    private val paint = Paint()

    fun rect(x: Float, y: Float, w: Float, h: Float, c: Color) {
        paint.color = c
        canvas.drawRect(x * scale, y * scale, (x + w) * scale, (y + h) * scale, paint)
    }

    fun dot(x: Float, y: Float, r: Float, c: Color) {
        paint.color = c
        canvas.drawCircle(Offset(x * scale, y * scale), r * scale, paint)
    }

    /** A thin line — what a diagonal weave is made of. */
    fun line(x1: Float, y1: Float, x2: Float, y2: Float, w: Float, c: Color) {
        paint.color = c
        // The stroke width is in dp too, so at density 2 a width of 0.9 becomes 1.8 px.
        paint.strokeWidth = w * scale
        canvas.drawLine(Offset(x1 * scale, y1 * scale), Offset(x2 * scale, y2 * scale), paint)
    }
}
