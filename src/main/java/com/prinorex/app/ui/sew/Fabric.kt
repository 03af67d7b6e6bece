package com.prinorex.app.ui.sew

import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.ImageShader
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.TileMode

/**
 * A printed fabric. This composes a seamless pattern tile from a cloth ground and a painted
 * pattern.
 */
class Fabric(
    val id: String,
    val name: String,
    /** The cloth ground. */
    val base: Color,
    /** The plain colour, without the pattern. */
    val plain: Color,
    /** The stitch line colour. */
    val stitch: Color,
    private val cellDp: Float,
    private val paint: CellPainter.() -> Unit,
) {
    /**
     * Composed into a tile whose side is one pattern period, so supplying it to
     * [androidx.compose.ui.graphics.ShaderBrush] repeats it in both directions.
     */
    fun brush(density: Float): ShaderBrush {
        // The size is truncated and never below 2 px, so a tiny density still gives a usable
        // bitmap. For example, 12 dp at density 2.625 gives 31 px, and the pattern is scaled to
        // those 31 px so that it still fills exactly one period.
        val px = (cellDp * density).toInt().coerceAtLeast(2)
        val image = ImageBitmap(px, px)
        val canvas = Canvas(image)
        val side = px.toFloat()
        // The ground fills the whole tile first, so the translucent pattern colours blend over it.
        canvas.drawRect(0f, 0f, side, side, Paint().apply { color = base })
        CellPainter(canvas, side / cellDp, side).apply(paint)
        return ShaderBrush(ImageShader(image, TileMode.Repeated, TileMode.Repeated))
    }
}
