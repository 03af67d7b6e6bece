/*
 * Draws sewing-themed visuals with Compose. Modifier extensions paint backgrounds behind content,
 * DrawScope extensions paint edges, buttons and stitch rows at points the caller supplies, and
 * composables wrap Canvas drawings in boxes of fixed or caller-given size. Geometry comes either
 * from dp steps converted at the current density or from a scale factor that maps a fixed design
 * grid onto the canvas width. packStitch first collects segments, dots and rings for the chosen
 * Stitch, then paints them in two passes so every thread shadow lies under all thread. No state is
 * kept between calls; each draw is recomputed from its arguments and the current size.
 */
package com.prinorex.app.ui.sew

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinorex.app.ui.theme.Sew
import com.prinorex.app.ui.theme.figtree
import com.prinorex.app.ui.theme.fraunces
import prinorex.engine.Stitch
import kotlin.math.PI
import kotlin.math.hypot
import kotlin.math.sin

/* ══════════════════════════════════════════════════════════════════════════════════
   Sewing-themed Canvas primitives: linen ground, cutting mat, tape measure,
   stitched buttons, stitch samples, pinned patches and small drawn icons.
   ══════════════════════════════════════════════════════════════════════════════════ */

// --- FABRIC GROUND --------------------------------------------------------------

fun Modifier.linen(): Modifier = this.drawBehind {
    // The ground is filled first so the thread lines drawn afterwards sit on top of it.
    drawRect(Sew.linen)
    // Woven crosshatch — two families of faint threads.
    val step = 4.dp.toPx()
    val weave = Color(0x0D6E5632)
    // Threads are always 1 px wide, but their spacing scales with density: at 3x density the step
    // is 12 px, so a 360 px wide area gets 30 vertical lines (x = 0 through 348).
    var x = 0f
    while (x < size.width) {
        drawLine(weave, Offset(x, 0f), Offset(x, size.height), 1f); x += step
    }
    // Horizontal threads use the same colour and step, so where they cross the vertical ones the
    // weave looks even.
    var y = 0f
    while (y < size.height) {
        drawLine(weave, Offset(0f, y), Offset(size.width, y), 1f); y += step
    }
}

/** A self‑healing cutting mat: a solid colour with a faint grid, every fifth line stronger. */
fun Modifier.cuttingMat(color: Color): Modifier = this.drawBehind {
    drawRect(color)
    // The grid spacing is 20 dp in both directions, converted at the current density.
    val grid = 20.dp.toPx()
    val minor = Color.White.copy(alpha = 0.08f)
    val major = Color.White.copy(alpha = 0.20f)
    // i counts vertical lines from the left edge, so the line at x = 0 is always major; on a 100
    // dp wide mat the lines at 0, 20, 40, 60 and 80 dp are drawn and only the first is major.
    var i = 0
    var x = 0f
    while (x < size.width) {
        drawLine(if (i % 5 == 0) major else minor, Offset(x, 0f), Offset(x, size.height), 1f)
        x += grid; i++
    }
    // Rows keep their own counter, so major rows are counted from the top edge independently of
    // the columns.
    var j = 0
    var yy = 0f
    while (yy < size.height) {
        drawLine(if (j % 5 == 0) major else minor, Offset(0f, yy), Offset(size.width, yy), 1f)
        yy += grid; j++
    }
}

/** Cloth tape measure. */
@Composable
fun TapeMeasure(modifier: Modifier = Modifier) {
    // The measurer is remembered across recompositions and reused for every number label in the
    // Canvas below.
    val measurer = rememberTextMeasurer()
    val label = androidx.compose.ui.text.TextStyle(
        color = Sew.measureInk, fontSize = 10.sp,
        fontWeight = FontWeight.ExtraBold, fontFamily = figtree,
    )
    // The tape always fills the available width at a fixed 26 dp height, whatever height the
    // caller's modifier asks for.
    Canvas(modifier.fillMaxWidth().height(26.dp)) {
        drawRect(Sew.measure)
        // A 2 dp darker strip along the bottom edge gives the tape a shadowed lower edge.
        drawRect(
            Color(0x33000000),
            topLeft = Offset(0f, size.height - 2.dp.toPx()),
            size = Size(size.width, 2.dp.toPx()),
        )
        // Ticks sit 8 dp apart, and every fifth one is a major tick.
        val cm = 8.dp.toPx()
        var x = 0f
        var i = 0
        while (x < size.width) {
            // Major ticks are longer (13 dp against 7 dp), thicker and a little more opaque than
            // minor ones.
            val major = i % 5 == 0
            drawLine(
                Sew.measureInk.copy(alpha = if (major) 0.85f else 0.7f),
                Offset(x, 0f), Offset(x, if (major) 13.dp.toPx() else 7.dp.toPx()),
                if (major) 1.5.dp.toPx() else 1.dp.toPx(),
            )
            // Only major ticks after the first get a number, which is i / 5: tick 5 is labelled 1
            // and tick 10 is labelled 2, while the tick at x = 0 stays unlabelled.
            if (major && i > 0) {
                drawText(measurer, "${i / 5}", topLeft = Offset(x + 3.dp.toPx(), 12.dp.toPx()), style = label)
            }
            x += cm; i++
        }
    }
}

// --- BUTTONS & THREAD ------------------------------------------------------------

/** A sewing‑machine dashed border. */
fun DrawScope.stitchedEdge(color: Color, inset: Dp, radius: Dp, width: Dp = 1.5.dp) {
    // The rectangle is shrunk by the inset on every side, so an inset of 6 dp on a 52 dp tall box
    // leaves a 40 dp tall outline.
    val i = inset.toPx()
    drawRoundRect(
        color = color,
        topLeft = Offset(i, i),
        size = Size(size.width - 2 * i, size.height - 2 * i),
        cornerRadius = CornerRadius(radius.toPx()),
        style = Stroke(
            width = width.toPx(),
            pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 4.dp.toPx()), 0f),
        ),
    )
}

/** The signature button: filled body + stitched inner edge + hand‑sewn look. */
@Composable
fun StitchedButton(
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    dark: Boolean = true,
    subtitle: String? = null,
    height: Dp = if (subtitle != null) 60.dp else 52.dp,
) {
    // dark picks all four colours together: the fill, the label ink, the subtitle ink and the
    // dashed thread.
    val fill = if (dark) Sew.plum else Color(0xFFE6D8C0)
    val ink = if (dark) Sew.sheet else Sew.ink
    val sub = if (dark) Sew.plumSoft else Sew.inkSoft
    val thread = if (dark) Sew.sheet.copy(alpha = 0.6f) else Sew.ink.copy(alpha = 0.4f)
    // Modifier order matters here: clip comes before background so the fill is rounded, drawBehind
    // follows background so the hatch and stitches paint over the fill, and clickable follows clip
    // so its touch area and ripple keep the rounded shape.
    Box(
        modifier
            .height(height)
            .clip(RoundedCornerShape(16.dp))
            .background(fill)
            .drawBehind {
                if (dark) {
                    // Diagonal hatch — the pressed‑cloth texture on dark fills.
                    val s = 4.dp.toPx()
                    // Lines run from the bottom edge up and to the right at 45°, so starting at x
                    // = -height lets the first lines reach the left corner; at 52 dp tall the
                    // first line runs from (-52 dp, bottom) to (0, top).
                    var x = -size.height
                    while (x < size.width) {
                        drawLine(
                            Color.White.copy(alpha = 0.07f),
                            Offset(x, size.height), Offset(x + size.height, 0f), 1.dp.toPx(),
                        )
                        x += s
                    }
                }
                // The dashed edge is drawn in both modes and after the hatch, so it always sits on
                // top.
                stitchedEdge(thread, inset = 6.dp, radius = 11.dp)
            }
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The label is 17 sp on dark buttons and 16 sp on light ones; the subtitle row is
            // added only when a subtitle is given, which is also what the default height checks.
            Text(label, color = ink, fontSize = if (dark) 17.sp else 16.sp,
                fontWeight = FontWeight.ExtraBold, fontFamily = figtree)
            if (subtitle != null) {
                Text(subtitle, color = sub, fontSize = 12.5.sp,
                    fontWeight = FontWeight.SemiBold, fontFamily = figtree)
            }
        }
    }
}

/** A sewn‑on button: body, rim, optional holes and an X of thread. */
fun DrawScope.sewnButton(center: Offset, radius: Float, color: Color, thread: Color = Color(0xFFF4EFE2), stitched: Boolean = false) {
    // Body first, then a darker rim ring at 72% of the radius with a stroke of 11% of the radius.
    drawCircle(color, radius, center)
    drawCircle(Color.Black.copy(alpha = 0.22f), radius * 0.72f, center, style = Stroke(radius * 0.11f))
    // o places the four holes on the diagonals; with radius 20 the holes sit 5.2 px from the
    // centre on each axis, have radius 2.4 and the thread is 3.4 px wide.
    val o = radius * 0.26f
    // The holes use a fixed colour rather than the thread argument and are drawn only when
    // stitched is true.
    if (stitched) {
        listOf(-1f to -1f, 1f to -1f, -1f to 1f, 1f to 1f).forEach { (sx, sy) ->
            drawCircle(Color(0xFFF4EFE2), radius * 0.12f, center + Offset(sx * o, sy * o))
        }
    }
    // The X of thread is always drawn and joins the same four hole positions, so it lines up with
    // the holes whenever they are shown.
    drawLine(thread, center + Offset(-o, -o), center + Offset(o, o), radius * 0.17f, cap = StrokeCap.Round)
    drawLine(thread, center + Offset(o, -o), center + Offset(-o, o), radius * 0.17f, cap = StrokeCap.Round)
}

// --- STITCHES ----------------------------------------------------------------------

/** A short cross‑stitch row between two points, centred along the segment. */
fun DrawScope.crossStitches(from: Offset, to: Offset, size: Float, color: Color, width: Float) {
    // The segment length is used to turn the direction into a unit vector (ux, uy).
    val len = hypot((to.x - from.x).toDouble(), (to.y - from.y).toDouble()).toFloat()
    // A zero-length segment has no direction, so nothing is drawn and the division by len below is
    // never reached.
    if (len <= 0f) return
    val ux = (to.x - from.x) / len
    val uy = (to.y - from.y) / len
    val pitch = size * 1.7f
    // count is floored, and the loop runs 0..count inclusive, so count + 1 stitches are drawn;
    // because (len - size) / pitch is always above -0.6, count is never negative and at least one
    // stitch appears.
    val count = ((len - size) / pitch).toInt()
    val span = count * pitch + size
    // start centres the row: with len 100 and size 10, pitch is 17, count is 5, span is 95 and
    // start is 2.5, giving stitch centres at 7.5, 24.5, up to 92.5.
    val start = (len - span) / 2f
    val half = size / 2f
    for (k in 0..count) {
        val t = start + k * pitch + half
        val mx = from.x + ux * t
        val my = from.y + uy * t
        // Two crossing legs, tilted like real cross stitch.
        val a = Offset((ux - uy) * half, (uy + ux) * half)
        val b = Offset((ux + uy) * half, (uy - ux) * half)
        drawLine(color, Offset(mx, my) - a, Offset(mx, my) + a, width, cap = StrokeCap.Round)
        drawLine(color, Offset(mx, my) - b, Offset(mx, my) + b, width, cap = StrokeCap.Round)
    }
}

// --- STITCH PACK -------------------------------------------------------------------
// Every engine `Stitch` drawn in its own hand along the seam from `from` to `to`;
// `progress` (0..1) draws only the first part of the seam.

private fun packStitchAt(from: Offset, ux: Float, uy: Float, d: Float) = Offset(from.x + ux * d, from.y + uy * d)

/**
 * Fills a seam with equal dashes and gaps, appending each dash to lines; dashes whose start passes
 * drawn are dropped and the last dash is cut short at drawn.
 */
private fun packStitchDashes(
    len: Float, drawn: Float, lines: ArrayList<Triple<Offset, Offset, Float>>,
    from: Offset, ux: Float, uy: Float, on: Float, off: Float, width: Float,
) {
    // Centred so the row of dashes sits evenly within the seam length.
    val period = on + off
    // n is the number of whole dashes that fit when the trailing gap is not counted, and never
    // less than one.
    val n = (((len + off) / period).toInt()).coerceAtLeast(1)
    // With len 100, on 7 and off 5 (running stitch at 1 px per dp), period is 12, n is 8, the row
    // is 91 long and starts at 4.5; with drawn at 50 the dashes start at 4.5, 16.5, 28.5 and 40.5,
    // the last ends at 50, and the loop stops at 52.5.
    val start = (len - (n * period - off)) / 2f
    for (k in 0 until n) {
        val d0 = start + k * period
        if (d0 > drawn) break
        lines += Triple(packStitchAt(from, ux, uy, d0), packStitchAt(from, ux, uy, minOf(d0 + on, drawn)), width)
    }
}

/** The zigzag shared by smocking and honeycomb: evenly spaced peaks alternating
 *  across the seam. Returns the peak points so honeycomb can tack them. */
private fun packStitchZigzag(
    px: Float, drawn: Float, perp: Offset, from: Offset, ux: Float, uy: Float,
    lines: ArrayList<Triple<Offset, Offset, Float>>, amp: Float, spacing: Float, width: Float,
): List<Offset> {
    // Peaks are placed from 4 px along the seam at fixed spacing and are not centred, alternating
    // from the +perp side to the -perp side.
    val peaks = ArrayList<Offset>()
    var side = 1f
    var d = 4 * px
    // The test is inclusive, so a peak falling exactly on drawn is kept; with spacing 6 and drawn
    // 20 px the peaks are at 4, 10 and 16.
    while (d <= drawn) {
        peaks += packStitchAt(from, ux, uy, d) + perp * (side * amp)
        side = -side
        d += spacing
    }
    // Consecutive peaks are joined; with zero or one peak no segment is added, but any peak is
    // still returned.
    for (k in 0 until peaks.size - 1) lines += Triple(peaks[k], peaks[k + 1], width)
    return peaks
}

/**
 * Draws one seam of the given stitch from from to to in the thread colour; progress below 1 stops
 * the pattern partway along, which lets a caller reveal a seam over several frames.
 */
fun DrawScope.packStitch(
    stitch: Stitch, from: Offset, to: Offset, thread: Color, progress: Float = 1f,
) {
    val len = hypot((to.x - from.x).toDouble(), (to.y - from.y).toDouble()).toFloat()
    // Nothing is drawn for a zero-length seam or when progress is zero or negative; progress above
    // 1 is capped so the pattern never runs past to.
    if (len <= 0f || progress <= 0f) return
    val ux = (to.x - from.x) / len
    val uy = (to.y - from.y) / len
    val drawn = len * progress.coerceAtMost(1f)
    // px is one dp in pixels, so every stitch size below scales with density.
    val px = 1.dp.toPx()
    // perp is the seam direction turned 90°; for a seam running to the right it points down the
    // screen, and the zigzag, shirring, ruching, overlock and hem offsets all use it.
    val perp = Offset(-uy, ux)
    // Shapes are collected rather than drawn right away so that all shadows can be painted before
    // any thread.
    val lines = ArrayList<Triple<Offset, Offset, Float>>()   // p0, p1, width
    val dots = ArrayList<Pair<Offset, Float>>()              // center, radius
    val rings = ArrayList<Pair<Offset, Float>>()

    when (stitch) {
        // The three dashed stitches differ only in dash length, gap and width: tacking has 16 px
        // dashes with 10 px gaps, running has 7 with 5, and backstitch has 8 px dashes with 1.2 px
        // gaps so it reads as almost continuous.
        Stitch.TACKING -> packStitchDashes(len, drawn, lines, from, ux, uy, 16 * px, 10 * px, 2.4f * px)
        Stitch.RUNNING -> packStitchDashes(len, drawn, lines, from, ux, uy, 7 * px, 5 * px, 2.2f * px)
        Stitch.BACKSTITCH -> packStitchDashes(len, drawn, lines, from, ux, uy, 8 * px, 1.2f * px, 2.2f * px)
        Stitch.CROSS -> {
            // Tilted bowties like real cross stitch.
            val h = 3.5f * px
            // Crosses start 7 px in and repeat every 11 px; only centres strictly before drawn are
            // placed, so a cross can still reach up to 3.5·√2 px past drawn.
            var d = 7 * px
            while (d < drawn) {
                val c = packStitchAt(from, ux, uy, d)
                val a = Offset((ux - uy) * h, (uy + ux) * h)
                val b = Offset((uy + ux) * h, (uy - ux) * h)
                lines += Triple(c - a, c + a, 2 * px); lines += Triple(c - b, c + b, 2 * px)
                d += 11 * px
            }
        }
        // Knots are filled dots of radius 2.8 px every 12 px, starting 6 px in.
        Stitch.FRENCH_KNOT -> { var d = 6 * px; while (d < drawn) { dots += packStitchAt(from, ux, uy, d) to 2.8f * px; d += 12 * px } }
        // Rings have radius 3.4 px every 7.5 px; with their 1.8 px stroke the outer width is 8.6
        // px, so neighbouring rings overlap slightly and read as links of a chain.
        Stitch.CHAIN -> { var d = 6 * px; while (d < drawn) { rings += packStitchAt(from, ux, uy, d) to 3.4f * px; d += 7.5f * px } }
        Stitch.FEATHER -> {
            // Each feather is a V whose point lies at d and whose arms start 4.5 px back, 3.5 px
            // to each side of the seam.
            var d = 6 * px
            while (d < drawn) {
                val tip = packStitchAt(from, ux, uy, d)
                val base = packStitchAt(from, ux, uy, maxOf(d - 4.5f * px, 0f))
                lines += Triple(base + perp * (3.5f * px), tip, 2 * px)
                lines += Triple(base - perp * (3.5f * px), tip, 2 * px)
                d += 8 * px
            }
        }
        // Smocking only needs the zigzag lines, so the returned peaks are ignored.
        Stitch.SMOCKING -> packStitchZigzag(px, drawn, perp, from, ux, uy, lines, amp = 3.5f * px, spacing = 6 * px, width = 2 * px)
        Stitch.HONEYCOMB -> {
            // Each zigzag peak is tacked with a short bar along the seam.
            val peaks = packStitchZigzag(px, drawn, perp, from, ux, uy, lines, amp = 3.5f * px, spacing = 7 * px, width = 1.8f * px)
            // Each tack is a 4 px bar along the seam, centred on the peak and wider than the
            // zigzag line.
            peaks.forEach { p -> lines += Triple(p - Offset(ux, uy) * (2 * px), p + Offset(ux, uy) * (2 * px), 2.4f * px) }
        }
        // Two parallel dashed rows sit 2.5 px to each side of the seam, with 5 px dashes every 8
        // px and the last dash cut short at drawn.
        Stitch.SHIRRING -> for (sign in listOf(-1f, 1f)) {          // two gathering rows
            var d = 4 * px
            while (d < drawn) {
                val off = perp * (2.5f * px * sign)
                lines += Triple(packStitchAt(from, ux, uy, d) + off, packStitchAt(from, ux, uy, minOf(d + 5 * px, drawn)) + off, 1.8f * px)
                d += 8 * px
            }
        }
        Stitch.RUCHING -> {
            var prev: Offset? = null
            var d = 0f
            while (d <= drawn) {
                // The offset follows a sine of amplitude 3 px that returns to the seam every 5 px,
                // one full wave per 10 px, sampled every 1.5 px and joined into a polyline.
                val p = packStitchAt(from, ux, uy, d) + perp * (3 * px * sin(d / (5 * px) * PI.toFloat()))
                prev?.let { lines += Triple(it, p, 2 * px) }
                prev = p
                d += 1.5f * px
            }
        }
        Stitch.SCRAP -> {
            // Cycles through a short dash, a small cross and a knot.
            var d = 5 * px
            var k = 0
            while (d < drawn) {
                when (k % 3) {
                    0 -> { // dash
                        val e = 3 * px
                        // The dash extends 3 px back and 3 px forward from d, and its far end is
                        // cut short at drawn.
                        lines += Triple(packStitchAt(from, ux, uy, d - e), packStitchAt(from, ux, uy, minOf(d + e, drawn)), 2.2f * px)
                    }
                    1 -> { // cross
                        val c = packStitchAt(from, ux, uy, d)
                        val e = 3 * px; val s = 2 * px
                        // Across and along vectors of equal length make the two legs diagonal to
                        // the seam at 45°.
                        val a = perp * e; val b = Offset(ux, uy) * e
                        lines += Triple(c - a - b, c + a + b, s); lines += Triple(c + a - b, c - a + b, s)
                    }
                    else -> dots += packStitchAt(from, ux, uy, d) to 2.6f * px   // knot
                }
                k++
                d += 10 * px
            }
        }
        Stitch.OVERLOCK -> {
            // A running edge line plus diagonal wraps over it.
            val e = 3 * px
            // The edge line lies 3 px on the +perp side from 3 px in to 3 px before drawn; maxOf
            // stops it from reversing when drawn is shorter than 6 px, where it becomes a single
            // point.
            lines += Triple(packStitchAt(from, ux, uy, e) + perp * e, packStitchAt(from, ux, uy, maxOf(e, drawn - e)) + perp * e, 1.6f * px)
            var d = 4 * px
            // A wrap is added only when its whole 4 px run fits before drawn; each one crosses
            // from the -perp side to the +perp side, so it runs over the edge line.
            while (d + 4 * px < drawn) {
                lines += Triple(packStitchAt(from, ux, uy, d) - perp * e, packStitchAt(from, ux, uy, d + 4 * px) + perp * e, 1.8f * px)
                d += 6 * px
            }
        }
        Stitch.ROLLED_HEM -> {
            var d = 3 * px
            while (d < drawn) {                 // a roll of folded fabric marching along
                val c = packStitchAt(from, ux, uy, d); val e = 2.6f * px
                // Each roll is a bar across the seam, 5.2 px long, and rolls repeat every 2.8 px.
                lines += Triple(c - perp * e, c + perp * e, 1.4f * px)
                d += 2.8f * px
            }
        }
        Stitch.BLIND -> {
            // A single short bite of thread every few stitches.
            var d = 5 * px
            while (d < drawn) {
                val c = packStitchAt(from, ux, uy, d)
                // Both ends lie along the seam direction turned by -45°, symmetric about c, so
                // each bite is about 4.5 px long.
                lines += Triple(c + Offset((-ux - uy) * 1.6f * px, (-uy + ux) * 1.6f * px),
                    c + Offset((ux + uy) * 1.6f * px, (uy - ux) * 1.6f * px), 1.4f * px)
                d += 10 * px
            }
        }
    }

    // A soft shadow of thread under the whole seam, then the thread itself.
    val shade = Sew.sheet.copy(alpha = 0.85f)
    // Shadows are wider than the thread: lines gain 1.2 px on each side, dots gain 1.2 px of
    // radius and rings get a 4.2 px stroke, all in one shadow colour whatever the thread colour.
    lines.forEach { (p0, p1, w) -> drawLine(shade, p0, p1, w + 2.4f * px, cap = StrokeCap.Round) }
    dots.forEach { (c, r) -> drawCircle(shade, r + 1.2f * px, c) }
    rings.forEach { (c, r) -> drawCircle(shade, r, c, style = Stroke(1.8f * px + 2.4f * px)) }
    // The thread is drawn at its own width over the shadows, so each shadow shows as a halo around
    // it.
    lines.forEach { (p0, p1, w) -> drawLine(thread, p0, p1, w, cap = StrokeCap.Round) }
    rings.forEach { (c, r) -> drawCircle(thread, r, c, style = Stroke(1.8f * px)) }
    dots.forEach { (c, r) ->
        drawCircle(thread, r, c)
        // A small highlight at 40% of the knot radius, moved up and left, gives each knot a
        // rounded look.
        drawCircle(Color.White.copy(alpha = 0.3f), r * 0.4f, c + Offset(-r * 0.3f, -r * 0.3f))
    }
}

/** A small swatch of each engine Stitch, drawn on a 64×40 design grid. */
@Composable
fun StitchSample(
    stitch: Stitch,
    thread: Color,
    fabric: Color,
    modifier: Modifier = Modifier,
) {
    // The swatch is always 64 × 40 dp; each branch below draws only in design units.
    Canvas(modifier.size(64.dp, 40.dp)) {
        // k is pixels per design unit from the width alone, which also matches the 40 unit height
        // because the box is 64 × 40; at 3x density the width is 192 px and k is 3.
        val k = size.width / 64f   // design px → canvas px (64×40 design grid)
        // ln scales both the end points and the stroke width by k; the default width is 3 units.
        fun ln(x1: Float, y1: Float, x2: Float, y2: Float, w: Float = 3f) =
            drawLine(thread, Offset(x1 * k, y1 * k), Offset(x2 * k, y2 * k), w * k, cap = StrokeCap.Round)
        // fabricLine is a thin full-width line at a design y, drawn in the fabric colour below the
        // dashes it goes with.
        fun fabricLine(yy: Float) =
            drawLine(fabric, Offset(0f, yy * k), Offset(size.width, yy * k), 1.0f * k)
        when (stitch) {
            // Tacking shows two 22 unit dashes with a 14 unit gap between them.
            Stitch.TACKING -> { fabricLine(26f); ln(3f, 22f, 25f, 22f); ln(39f, 22f, 61f, 22f) }
            Stitch.RUNNING -> { fabricLine(26f); for (i in listOf(3f, 19f, 35f, 51f)) ln(i, 22f, i + 8f, 22f) }
            // Backstitch segments are 12.5 units long and start every 13.5, leaving 1 unit gaps:
            // the first ends at 15.5 and the next starts at 16.5.
            Stitch.BACKSTITCH -> { fabricLine(26f); for (i in listOf(3f, 16.5f, 30f, 43.5f)) ln(i, 22f, i + 12.5f, 22f) }
            // Each cross is a 10 × 10 unit X, repeated every 16 units.
            Stitch.CROSS -> for (i in listOf(4f, 20f, 36f, 52f)) { ln(i, 14f, i + 10f, 24f, 2.6f); ln(i + 10f, 14f, i, 24f, 2.6f) }
            Stitch.FRENCH_KNOT -> {
                val knots = listOf(
                    Triple(12f, 20f, 4f), Triple(30f, 14f, 4f), Triple(46f, 24f, 4f),
                    Triple(22f, 28f, 3f), Triple(56f, 14f, 3f),
                )
                for ((x, yy, r) in knots) drawCircle(thread, r * k, Offset(x * k, yy * k))
            }
            Stitch.CHAIN -> for (i in listOf(10f, 21f, 32f, 43f, 54f)) drawCircle(thread, k * 5.5f, Offset(i * k, k * 21f), style = Stroke(k * 2.4f))
            Stitch.FEATHER -> for (i in listOf(14f, 27f, 40f, 53f)) { ln(i - 8f, 14f, i, 21f, 2.6f); ln(i - 8f, 28f, i, 21f, 2.6f) }
            // zipWithNext turns the six x positions into five segments that alternate between
            // running from y 15 down to 27 and from 27 back up to 15.
            Stitch.SMOCKING -> listOf(4f, 14f, 24f, 34f, 44f, 54f).zipWithNext().forEachIndexed { n, (a, b) ->
                ln(a, if (n % 2 == 0) 15f else 27f, b, if (n % 2 == 0) 27f else 15f, 2.6f)
            }
            Stitch.HONEYCOMB -> {   // a zigzag with a tack bar on every peak
                val peaks = listOf(6f, 18f, 30f, 42f, 54f)
                peaks.zipWithNext().forEachIndexed { n, (a, b) ->
                    ln(a, if (n % 2 == 0) 15f else 27f, b, if (n % 2 == 0) 27f else 15f, 2.2f)
                }
                // Every tack bar is 7 units wide and sits at the peak's height: even peaks at y 15
                // and odd peaks at y 27, matching the ends of the zigzag.
                peaks.forEachIndexed { n, i ->
                    val tall = n % 2 == 0
                    ln(i - 3.5f, if (tall) 15f else 27f, i + 3.5f, if (tall) 15f else 27f, 3f)
                }
            }
            Stitch.SHIRRING -> { for (y in listOf(16f, 26f)) for (i in listOf(3f, 19f, 35f, 51f)) ln(i, y, i + 9f, y, 2.4f) }
            // windowed(2) over 0..58 yields 58 one-unit chords, each joining neighbouring samples
            // of a sine curve between y 15 and 27; the curve is shifted 3 units right, so it spans
            // x 3 to 61.
            Stitch.RUCHING -> for ((a, b) in (0..58).windowed(2)) {   // a sine‑wave gather
                val x1 = a.toFloat()
                val x2 = b.toFloat()
                ln(x1 + 3f, sin(x1 / 5f) * 6f + 21f, x2 + 3f, sin(x2 / 5f) * 6f + 21f, 2.4f)
            }
            // From left to right: a 12 unit dash, a 10 × 12 unit cross, a knot of radius 4 at x 42
            // and another 12 unit dash.
            Stitch.SCRAP -> {   // dash, cross, knot, dash
                ln(3f, 21f, 15f, 21f)
                ln(22f, 15f, 32f, 27f, 2.6f); ln(32f, 15f, 22f, 27f, 2.6f)
                drawCircle(thread, k * 4f, Offset(k * 42f, k * 21f))
                ln(50f, 21f, 62f, 21f)
            }
            // A straight edge at y 15 with seven wraps, each rising 6 units to the right from y 27
            // up to that edge, every 8 units.
            Stitch.OVERLOCK -> { ln(3f, 15f, 61f, 15f, 2.2f); for (i in listOf(4f, 12f, 20f, 28f, 36f, 44f, 52f)) ln(i, 27f, i + 6f, 15f, 2.4f) }
            // Fifteen upright bars 10 units tall, at x 4 through 60 every 4 units.
            Stitch.ROLLED_HEM -> for (i in 0..14) { val xx = i * 4f + 4f; ln(xx, 16f, xx, 26f, 2.2f) }
            Stitch.BLIND -> {
                val yy = 22f * k
                drawLine(fabric, Offset(0f, yy), Offset(size.width, yy), k * 1.5f)
                for (i in listOf(8f, 22f, 36f, 50f)) ln(i, 22f, i + 2f, 25f, 1.6f)
            }
        }
    }
}

// --- PINNED PATCH ------------------------------------------------------------------

/** Badge as a pinned patch: brass rim, plum disc, stitched inner ring and two lines of text. */
@Composable
fun SewnPatch(
    top: String,
    bottom: String,
    modifier: Modifier = Modifier,
    patchSize: Dp = 112.dp,
) {
    // k uses the dp number and not pixels, so at the default 112 dp it is 1 on any density, and
    // text size, rim width and offsets all scale with the patch size.
    val k = patchSize.value / 112f
    val numStyle = androidx.compose.ui.text.TextStyle(
        color = Sew.gold, fontSize = (25 * k).sp, fontWeight = FontWeight.SemiBold,
        fontStyle = FontStyle.Italic, fontFamily = fraunces, textAlign = TextAlign.Center,
    )
    val capStyle = androidx.compose.ui.text.TextStyle(
        color = Color(0xFFF4EFE2), fontSize = (14 * k).sp, fontWeight = FontWeight.ExtraBold,
        fontFamily = figtree, letterSpacing = (3 * k).sp, textAlign = TextAlign.Center,
    )
    val measurer = rememberTextMeasurer()
    // The rotation is applied after the size, so everything drawn on the canvas, text included, is
    // turned 11° counter-clockwise about its centre.
    Canvas(modifier.size(patchSize).rotate(-11f)) {   // pinned crooked
        val c = center
        // r fits the plum disc inside the square; the rim and the shadow reach ring further out,
        // past the square's edge, and nothing in this function clips them.
        val r = size.minDimension / 2f
        // At k = 1 the outer rim reaches 7 dp past the disc and the inner gold band 5 dp past it,
        // leaving a 2 dp darker edge.
        val ring = 7.dp.toPx() * k
        // The shadow is the full rim size moved 4 dp·k down, drawn first so the rim covers all of
        // it except the lower edge.
        drawCircle(Color.Black.copy(alpha = 0.25f), r + ring, c + Offset(0f, 4.dp.toPx() * k))   // the drop shadow
        drawCircle(Sew.goldDeep, r + ring, c)
        drawCircle(Sew.gold, r + ring * 5f / 7f, c)
        drawCircle(Sew.plum, r, c)
        // The pressed‑cloth hatch, clipped to the disc.
        val s = 4.dp.toPx()
        // The clip is the circle's bounding oval, so hatch lines end exactly at the disc edge.
        clipPath(Path().apply {
            addOval(androidx.compose.ui.geometry.Rect(c, r))
        }) {
            var x = c.x - r * 3 // the first line to touch the disc starts at c.x - (1 + √2)r
            // The step is 4 dp and is not multiplied by k, so the hatch keeps the same density at
            // every patch size; each line runs 45° up and to the right across a 2r square.
            while (x < c.x + r) {
                drawLine(Color.White.copy(alpha = 0.07f), Offset(x, c.y + r), Offset(x + 2 * r, c.y - r), 1.dp.toPx())
                x += s
            }
        }
        // Dashed inner ring — stitched, of course.
        drawCircle(
            Color(0xB3F4EFE2), r - ring, c,
            style = Stroke(width = 1.5.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(5.dp.toPx(), 4.dp.toPx()))),
        )
        val topLayout = measurer.measure(top, style = numStyle)
        val botLayout = measurer.measure(bottom, style = capStyle)
        // The two lines overlap by 6 dp·k, and block is their combined height, used to centre
        // them; with heights of 40 and 24 px and a 6 px overlap, block is 58, the top line starts
        // at c.y - 29 and the bottom one at c.y + 5.
        val block = topLayout.size.height + botLayout.size.height - 6.dp.toPx() * k
        drawText(topLayout, topLeft = Offset(c.x - topLayout.size.width / 2f, c.y - block / 2f))
        // The bottom line is centred the same way, then moved 1.5 dp·k right and placed 6 dp·k
        // above the top line's lower edge.
        drawText(botLayout, topLeft = Offset(c.x - botLayout.size.width / 2f + 1.5.dp.toPx() * k, c.y - block / 2f + topLayout.size.height - 6.dp.toPx() * k))
    }
}

// --- ICONS -------------------------------------------------------------------------

/** A sewing needle with a dashed thread trailing from its eye. */
@Composable
fun NeedleIcon(modifier: Modifier = Modifier, iconSize: Dp = 18.dp, color: Color = Sew.card) {
    Canvas(modifier.size(iconSize)) {
        // s maps a 24 unit grid onto the square icon, so an 18 dp icon has 0.75 dp per unit.
        val s = size.width / 24f
        // The needle shaft runs from lower left (5, 19) to upper right (19, 5); the eye drawn next
        // sits on it near the top end.
        drawLine(
            Sew.needle, Offset(5 * s, 19 * s), Offset(19 * s, 5 * s),
            strokeWidth = 1.8f * s, cap = StrokeCap.Round,
        )
        // The eye and the thread it still holds.
        drawCircle(color, 0.8f * s, Offset(17 * s, 7 * s))
        // The thread leaves the eye at (17, 7), bulges right to x 21 and ends at (14, 16), below
        // and to the left of the eye.
        val thread = Path().apply {
            moveTo(17 * s, 7 * s)
            cubicTo(21 * s, 9 * s, 21 * s, 14 * s, 14 * s, 16 * s)
        }
        // Dash lengths are given in grid units, so the thread pattern scales with the icon.
        drawPath(
            thread, Sew.goldDeep,
            style = Stroke(1.3f * s, pathEffect = PathEffect.dashPathEffect(floatArrayOf(3 * s, 2 * s))),
        )
    }
}

/** A thread spool. */
@Composable
fun SpoolIcon(modifier: Modifier = Modifier) {
    Canvas(modifier.size(18.dp, 22.dp)) {
        // s maps a 20 unit wide grid onto the 18 dp width; the 22 dp height is then about 24.4
        // units, enough for the lower flange ending at 23.
        val s = size.width / 20f
        val wood = Color(0xFFB88A55)
        // The two wooden flanges cover y 1 to 5 and 19 to 23; the thread body drawn next fills the
        // gap between them, from y 5 to 19.
        drawRoundRect(wood, Offset(1 * s, 1f * s), Size(18 * s, 4 * s), CornerRadius(1.5f * s))
        drawRoundRect(wood, Offset(1 * s, 19f * s), Size(18 * s, 4 * s), CornerRadius(1.5f * s))
        drawRect(Sew.plum, Offset(4 * s, 5 * s), Size(12 * s, 14 * s))   // the wound thread
        // The winding lines are 1 px at any density, while their positions scale with s.
        for (y in listOf(8f, 11f, 14f, 17f)) {
            drawLine(Color.White.copy(alpha = 0.18f), Offset(4 * s, y * s), Offset(16 * s, y * s), 1f)
        }
    }
}

/** A safety pin. */
@Composable
fun SafetyPin(modifier: Modifier = Modifier) {
    Canvas(modifier.size(22.dp, 30.dp)) {
        // s maps a 22 unit wide grid onto the width, so the 30 dp height is 30 units tall.
        val s = size.width / 22f
        val path = Path().apply {
            // One stroked path draws the whole pin: a short stub at the open catch, a top hook to
            // the left, the long shaft on the left side and a lower loop curving back up to (15,
            // 21).
            moveTo(15 * s, 11 * s)      // the open catch
            lineTo(15 * s, 7 * s)
            cubicTo(15 * s, 2 * s, 7 * s, 2 * s, 7 * s, 7 * s)
            lineTo(7 * s, 21 * s)       // the shaft
            cubicTo(7 * s, 26 * s, 15 * s, 26 * s, 15 * s, 21 * s)
        }
        drawPath(path, Sew.needle, style = Stroke(2 * s, cap = StrokeCap.Round))
        // The coil sits at (11, 21), midway across the lower loop's opening, and uses the same
        // colour as the wire.
        drawCircle(Sew.needle, 2.2f * s, Offset(11 * s, 21 * s))   // the coil
    }
}
