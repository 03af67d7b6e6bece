/*
 * Draws a Compose puzzle board of square tiles that turn in quarter steps, each carrying up to
 * four word fragments on tapes, with gaps between tiles that can hold stitched seams. BoardView
 * keeps per-game animation state: a turn angle and a press scale per tile, a glow per seam, a list
 * of word pops and a solve wave. Seam visibility is derived from that state and streamed to
 * feedback and celebration collectors. boardBoxContent sizes the tiles from the layout
 * constraints, picks one font for the whole board and wires taps. drawBoard then paints holes,
 * seam stitches, tiles in settled-first order and the pops.
 */
package com.prinorex.app.ui.board

import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.Typeface
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.prinorex.app.data.DevSettings
import com.prinorex.app.data.FeedbackMode
import com.prinorex.app.ui.sew.Fabric
import com.prinorex.app.ui.sew.crossStitches
import com.prinorex.app.ui.sew.rememberFabricBrushes
import com.prinorex.app.ui.sew.sewnButton
import com.prinorex.app.ui.theme.Sew
import com.prinorex.app.ui.theme.figtree
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import prinorex.engine.Board
import prinorex.engine.Seam
import prinorex.engine.SeamDirection
import prinorex.engine.SeamType
import kotlin.jvm.internal.Ref
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

/**
 * Pop length in milliseconds; drawPop itself takes its timing only from pop.progress, read as a
 * fraction from 0 to 1.
 */
internal const val POP_MS = 1300
/**
 * Space between neighbouring tiles, subtracted (cols - 1) and (rows - 1) times when the tile size
 * is worked out.
 */
private val GAP = 9.dp

/**
 * Platform condensed sans serif looked up by name, used instead of figtree when settings.condensed
 * is on.
 */
private val condensedFamily = FontFamily(
    Typeface(android.graphics.Typeface.create("sans-serif-condensed", android.graphics.Typeface.NORMAL))
)

/** Candidate tie thread colours; [tieThreadsFor] orders them per fabric. */
private val TieThreads = listOf(
    Color(0xFFC8483B),
    Color(0xFF3E6FC4),
    Color(0xFF2F8A55),
    Color(0xFF8A3FA0),
    Color(0xFFE07B1F),
)

// Overlock colours, used in place of gold where a seam shares letters.
private val OverlockThread = Color(0xFF63D6CE)
private val OverlockTape = Color(0xFF6FD3CA)
/**
 * Text colour on an overlock tape at full glow; drawTape blends toward it from Sew.ink.
 */
private val OverlockInk = Color(0xFF062A27)
/**
 * Marks the shared letters on an overlock tape, both the highlight and the underline.
 */
private val OverlockShared = Color(0xFF0E6B65)

/**
 * Squared RGB distance with no square root; it is only compared, so ordering is unchanged. Pure
 * red against pure blue gives 1 + 0 + 1 = 2.
 */
private fun Color.distance(other: Color): Float {
    val dr = red - other.red
    val dg = green - other.green
    val db = blue - other.blue
    return dr * dr + dg * dg + db * db
}

/**
 * Orders [TieThreads] greedily: each pick is the remaining candidate furthest
 * from the fabric's own colours (base, stitch, plain) and from the earlier picks.
 */
private fun tieThreadsFor(fabric: Fabric): List<Color> {
    // The crowd starts with the three fabric colours and grows by one with each pick.
    val crowd = mutableListOf(fabric.base, fabric.stitch, fabric.plain)
    val remaining = TieThreads.toMutableList()
    return buildList {
        while (remaining.isNotEmpty()) {
            // Scores each candidate by its distance to the nearest crowd colour and takes the
            // highest; on a tie maxBy keeps the earliest candidate in TieThreads.
            val pick = remaining.maxBy { candidate -> crowd.minOf { candidate.distance(it) } }
            add(pick)
            // Adding the pick to the crowd pushes later picks away from it too; the loop runs once
            // per candidate, so the result is always all five colours in a new order.
            crowd += pick
            remaining.remove(pick)
        }
    }
}

@Composable
fun BoardView(
    game: GameState,
    settings: DevSettings,
    fabric: Fabric,
    onTurn: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val fabricBrushes = rememberFabricBrushes()
    val board = game.board
    val seams = board.seams
    val view = LocalView.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val measurer = rememberTextMeasurer(cacheSize = 128)

    // Each tile's angle starts at turns * 90, so a board that is already turned shows without
    // animating. Keying on game gives a new game fresh animatables.
    val turnAngles = remember(game) { List(board.size) { Animatable(game.turns[it] * 90f) } }
    // Press scale per tile, 1 at rest; drawBoard multiplies it into the tile's drawn scale.
    val press = remember(game) { List(board.size) { Animatable(1f) } }
    // Glow per seam from 0 to 1; it is the stitch alpha and the blend from plain to gold tape.
    val glow = remember(game) { List(seams.size) { Animatable(0f) } }
    val pops = remember(game) { mutableStateListOf<Pop>() }
    // Starts at 1 for an already solved game, and celebrationScale returns 1 for t >= 1, so no
    // wave replays.
    val celebrate = remember(game) { Animatable(if (game.solved) 1f else 0f) }

    // Each tile gets its own child coroutine, so a slow turn on one tile never holds up another.
    // All of them are cancelled when game changes.
    LaunchedEffect(game) {
        // One animator per tile.
        turnAngles.indices.forEach { i -> launch { BoardTurnAnimator(game, i, turnAngles)(this) } }
    }

    // True only when no tile is animating and each angle equals exactly turns * 90; the equality
    // is exact, so turns[tile] = 3 needs the animatable to rest at 270f.
    val allAtRest by remember(game) {
        derivedStateOf { (0 until board.size).all { turnAngles[it].isStill(game, it) } }
    }
    // A seam shows once both its tiles have landed; with feedback off, every
    // seam shows only when the solved board is at rest.
    val shown by remember(game, settings.feedback) {
        // Rebuilt whenever any angle, running flag or game field it reads changes; remember also
        // resets it when the feedback mode changes.
        derivedStateOf {
            BooleanArray(seams.size) { i ->
                val seam = seams[i]
                // A seam joins tiles a and b, and both must have landed before it can show in live
                // modes.
                val bothSettled = turnAngles[seam.a].isStill(game, seam.a) && turnAngles[seam.b].isStill(game, seam.b)
                when (settings.feedback) {
                    // With feedback off every seam gets the same value, so all of them appear
                    // together once the solved board stops moving.
                    FeedbackMode.NONE -> game.solved && allAtRest
                    else -> game.live[i] && bothSettled
                }
            }
        }
    }

    LaunchedEffect(game, settings.feedback) {
        // The BooleanArray is turned into a List because snapshotFlow only emits a value unequal
        // to the last one. Arrays compare by identity, lists by content, so an unchanged pattern
        // is not sent again. Each effect run passes a fresh ObjectRef, which starts out null.
        snapshotFlow { shown.toList() }
            .collect(BoardFeedbackCollector(Ref.ObjectRef(), this, settings, game, view, glow, pops, scope))
    }
    LaunchedEffect(game) {
        // Emits false and then true once the board is solved and every tile is at rest; the
        // collector drives celebrate.
        snapshotFlow { game.solved && allAtRest }.collect(CelebrateCollector(celebrate, view, game))
    }

    // Content comes from boardBoxContent, which gets all the remembered state passed in
    // explicitly.
    BoxWithConstraints(
        modifier, contentAlignment = Alignment.Center,
        content = boardBoxContent(
            density, board, settings, game, view, scope, press, onTurn, measurer,
            seams, glow, turnAngles, celebrate, fabric, fabricBrushes, pops,
        ),
    )
}

/** BoardView's BoxWithConstraints content: sizes the tiles, takes the taps and draws the board. */
internal fun boardBoxContent(
    density: Density, board: Board, settings: DevSettings, game: GameState, view: View,
    scope: CoroutineScope, press: List<Animatable<Float, AnimationVector1D>>, onTurn: () -> Unit,
    measurer: TextMeasurer, seams: List<Seam>, glow: List<Animatable<Float, AnimationVector1D>>,
    turnAngles: List<Animatable<Float, AnimationVector1D>>, celebrate: Animatable<Float, AnimationVector1D>,
    fabric: Fabric, fabricBrushes: Map<String, Brush>, pops: SnapshotStateList<Pop>,
): @Composable BoxWithConstraintsScope.() -> Unit = {
    val gapPx = with(density) { GAP.toPx() }
    val tilePx = minOf(
        (constraints.maxWidth - (board.cols - 1) * gapPx) / board.cols,
        (constraints.maxHeight - (board.rows - 1) * gapPx) / board.rows,
    )
    val boardWidth = board.cols * tilePx + (board.cols - 1) * gapPx
    val boardHeight = board.rows * tilePx + (board.rows - 1) * gapPx

    // One font size for the whole board, fitted to the widest fragment.
    val family = if (settings.condensed) condensedFamily else figtree
    val font = remember(game, tilePx, family) {
        // One size for every fragment on the board, remembered per game, tile size and family, so
        // a resize or a font switch measures again.
        fitFont(measurer, density, family, board.tiles.flatMap { it.fragments }, tilePx)
    }
    val geom = Geometry(tilePx, gapPx, board.cols)

    Box(
        Modifier
            .size(with(density) { boardWidth.toDp() }, with(density) { boardHeight.toDp() })
            .pointerInput(game, tilePx, gapPx) { tileGestures(geom, board, game, view, scope, onTurn, press) }
    ) {
        // Canvas matches the Box, so pointer and draw coordinates agree. With maxWidth 1000px, 4
        // columns and a 27px gap, tile = (1000 - 81) / 4 = 229.75 and the board width comes back
        // to 1000. The height may be smaller and is centred by the outer box.
        Canvas(Modifier.size(with(density) { boardWidth.toDp() }, with(density) { boardHeight.toDp() })) {
            // Animatable values are read inside the draw lambda, so their changes redraw the
            // canvas without recomposing.
            drawBoard(
                board, geom, seams, glow, game, turnAngles, press, celebrate, fabric, fabricBrushes,
                measurer, font, settings, pops, this,
            )
        }
    }
}

/** Draws the board: holes, seam stitches, tiles (settled ones first) and word pops. */
internal fun drawBoard(
    board: Board, geom: Geometry, seams: List<Seam>, glow: List<Animatable<Float, AnimationVector1D>>,
    game: GameState, turnAngles: List<Animatable<Float, AnimationVector1D>>,
    press: List<Animatable<Float, AnimationVector1D>>, celebrate: Animatable<Float, AnimationVector1D>,
    fabric: Fabric, fabricBrushes: Map<String, Brush>, measurer: TextMeasurer, font: Font,
    settings: DevSettings, pops: SnapshotStateList<Pop>, drawScope: DrawScope,
) = with(drawScope) {
    // Holes: dashed outlines of empty slots.
    for (hole in board.holes) {
        // 6% of the tile is taken off each side, so the dashed outline sits inside the slot.
        val inset = geom.tile * 0.06f
        drawRoundRect(
            color = Sew.onMat.copy(alpha = 0.22f),
            topLeft = Offset(geom.left(hole) + inset, geom.top(hole) + inset),
            size = Size(geom.tile - inset * 2, geom.tile - inset * 2),
            cornerRadius = CornerRadius(geom.tile * 0.08f),
            style = Stroke(
                width = 1.5.dp.toPx(),
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(7.dp.toPx(), 5.dp.toPx())),
            ),
        )
    }

    // Seam stitches under the tiles, faded with each seam's glow.
    for (seam in seams) {
        val alive = glow[seam.index].value
        // A seam with no glow is skipped entirely rather than drawn invisible.
        if (alive <= 0f) continue
        // Teal thread marks a seam whose words share letters; JOIN seams always stay gold.
        val color = if (board.seamType != SeamType.JOIN && game.sharedAt(seam.index) > 0) OverlockThread else Sew.gold
        drawSeamStitches(geom, seam.a, seam.direction, color.copy(alpha = alive))
    }

    // Tiles at rest first, so turning tiles are drawn over them.
    val order = board.playable.sortedWith(SettledOrder(turnAngles, game))
    // Sorting by SettledOrder puts tiles at rest first, so tiles that are turning are painted over
    // them.
    for (i in order) {
        val angle = turnAngles[i].value
        // The three factors multiply. With a press of 1, an angle of 45 and no celebration, that
        // is 1 * 0.8 * 1 = 0.8.
        val scale = press[i].value * liftScale(angle) * celebrationScale(
            celebrate.value,
            geom.distanceFromCentre(i, board.rows),
        )
        // Words only pick up seam glow when the tile is at rest; turning tiles draw plain tapes.
        drawTile(
            game, i, geom, angle, scale, turnAngles[i].isStill(game, i),
            glow, fabric, fabricBrushes.getValue(fabric.id),
            measurer, font, settings,
        )
    }

    // Pops come last, so they float above every tile; each one is placed from the seam it names.
    for (pop in pops) {
        drawPop(geom, seams[pop.seam].a, seams[pop.seam].direction, pop, measurer, font)
    }
}

private fun Animatable<Float, AnimationVector1D>.isStill(state: GameState, tile: Int) =
    !isRunning && value == state.turns[tile] * 90f

/**
 * Non-private wrapper around isStill, taking the whole angle list.
 */
internal fun settled(angle: List<Animatable<Float, AnimationVector1D>>, game: GameState, tile: Int) =
    angle[tile].isStill(game, tile)

/** Tiles shrink while mid-turn, most at 45 degrees. */
private fun liftScale(angleDeg: Float): Float {
    // The fractional part of the angle in quarter turns, kept in [0, 1) for negative angles too.
    // For -45: -0.5 % 1 = -0.5, then +1 = 0.5, then % 1 = 0.5.
    val quarter = ((angleDeg / 90f % 1f) + 1f) % 1f
    // sin(0.5 * PI) = 1 gives 0.8 halfway through a turn; whole quarter turns give 1.
    return 1f - sin(quarter * PI.toFloat()) * 0.2f
}

/** Solving wave: tiles swell and settle, later the further they are from the centre. */
private fun celebrationScale(t: Float, distance: Float): Float {
    // Outside (0, 1) tiles are left at normal size, so both before the wave and after it they draw
    // at 1.
    if (t <= 0f || t >= 1f) return 1f
    // Tiles further from the centre start later. At t = 0.5 and distance 0.5, wave = 0.85 - 0.35 =
    // 0.5, so the scale peaks at 1.07.
    val wave = max(0f, min(1f, t * 1.7f - distance * 0.7f))
    return 1f + sin(wave * PI.toFloat()) * 0.07f
}

/** Largest font size at which the widest fragment fits the tile, but not below 10.5dp. */
private fun fitFont(measurer: TextMeasurer, density: Density, family: FontFamily, fragments: List<String>, tile: Float): Font {
    // Letter spacing is 3% of the size, so the measured width scales linearly with the size.
    fun style(px: Float) = TextStyle(
        fontSize = with(density) { px.toSp() }, fontWeight = FontWeight.ExtraBold, fontFamily = family,
        letterSpacing = with(density) { (px * 0.03f).toSp() }, textAlign = TextAlign.Center,
    )
    // Width of the widest fragment per pixel of font size, measured at 100px.
    val widest = fragments.filter { it.isNotEmpty() }
        .maxOf { measurer.measure(it, style(100f)).size.width.toFloat() } / 100f
    val padH = with(density) { 7.dp.toPx() }
    val padV = with(density) { 6.dp.toPx() }
    val radiusMax = with(density) { 40.dp.toPx() }
    val inner = tile - 2 * padH
    val minFont = with(density) { 10.5.dp.toPx() }
    // The smallest of three limits wins. At density 2 with a 240px tile: padH 14, padV 12,
    // radiusMax 80, inner 212. With widest 2 that gives 200 / 5.6 = 35.7, 132 / 2.8 = 47.1 and
    // 0.118 * 240 = 28.32, so the size is 28.32.
    val size = min(
        (inner - padV) / (2 * widest + 1.6f),
        min((inner - radiusMax) / (widest + 0.8f), 0.118f * tile),
    )
    // The result is clamped up to the minimum, 21px at density 2. The last Font argument records
    // whether the fitted size reached it; drawTile hides a solved board's words when it did not.
    val fontPx = max(minFont, size)
    return Font(style(fontPx), fontPx * 0.4f, fontPx * 0.12f, padH, size >= minFont)
}

private fun DrawScope.drawTape(
    layout: TextLayoutResult, tape: Size, at: Offset, gold: Float,
    overlock: Boolean = false, shared: IntRange? = null,
) {
    // Top-left of the tape, so the tape is centred on at.
    val plate = Offset(at.x - tape.width / 2f, at.y - tape.height / 2f)
    val radius = CornerRadius(3.dp.toPx())
    // A translucent copy 1dp lower acts as the tape's shadow.
    drawRoundRect(Color(0x55281E0A), plate + Offset(0f, 1.dp.toPx()), tape, radius)
    val goldTape = if (overlock) OverlockTape else Sew.gold
    // gold is the seam glow, blending the tape from plain to gold or teal.
    drawRoundRect(lerp(Sew.tape, goldTape, gold), plate, tape, radius)

    val word = Offset(at.x - layout.size.width / 2f, at.y - layout.size.height / 2f)
    // The shared range indexes characters of the laid-out word, so its first and last must lie
    // inside the word.
    if (shared != null && !shared.isEmpty()) {
        // The left edge of the first shared glyph and the right edge of the last set the span that
        // is marked.
        val x0 = layout.getBoundingBox(shared.first).left
        val x1 = layout.getBoundingBox(shared.last).right
        // Highlight and underline the letters shared with the neighbouring word.
        val pad = 1.5.dp.toPx()
        // A faint box over the shared letters, inset from the tape edges by the pad.
        drawRoundRect(
            color = OverlockShared.copy(alpha = gold * 0.32f),
            topLeft = Offset(word.x + x0 - pad, plate.y + pad),
            size = Size(x1 - x0 + 2 * pad, tape.height - 2 * pad),
            cornerRadius = CornerRadius(2.dp.toPx()),
        )
        // A solid 2.5dp bar along the bottom of the text underlines the shared letters.
        drawRect(
            OverlockShared.copy(alpha = gold),
            Offset(word.x + x0, word.y + layout.size.height - 2.5.dp.toPx()),
            Size(x1 - x0, 2.5.dp.toPx()),
        )
    }
    val ink = if (overlock) OverlockInk else Sew.goldInk
    // Ink blends with the same glow as the tape, so text and tape light up together.
    drawText(layout, color = lerp(Sew.ink, ink, gold), topLeft = word)
}

/** Small round label with centred text, used for the solver overlays. */
private fun DrawScope.badge(measurer: TextMeasurer, font: Font, text: String, at: Offset, bg: Color, fg: Color) {
    // Badges use 62% of the board font.
    val style = font.style.copy(fontSize = font.style.fontSize * 0.62f)
    val layout = measurer.measure(text, style)
    // The radius follows the larger side of the text, so short and wide labels both sit inside the
    // circle.
    drawCircle(bg, radius = maxOf(layout.size.width, layout.size.height) * 0.62f, center = at)
    drawText(layout, color = fg, topLeft = Offset(at.x - layout.size.width / 2f, at.y - layout.size.height / 2f))
}

/** Two triangles meeting at the centre: the top and bottom quarters of a tile. */
private fun hourglass(half: Float): Path = Path().apply {
    // Drawn around the origin because drawTile has already moved to the tile centre; both
    // triangles meet there.
    moveTo(-half, -half); lineTo(half, -half); lineTo(0f, 0f); close()
    moveTo(-half, half); lineTo(half, half); lineTo(0f, 0f); close()
}

/** The corner that gets the sewn button; it depends only on the fragments. */
private fun notchCorner(fragments: List<String>) = fragments.joinToString("/").hashCode().mod(4)

private fun DrawScope.drawTile(
    game: GameState, i: Int, geo: Geometry, angleDeg: Float, scale: Float,
    atRest: Boolean, glow: List<Animatable<Float, AnimationVector1D>>, fabric: Fabric, brush: Brush,
    measurer: TextMeasurer, font: Font, settings: DevSettings,
) {
    // Tile data comes from game.board, while i also indexes the angle, press and glow lists.
    val tile = game.board.tiles[i]
    val half = geo.tile / 2f
    val centre = geo.centre(i)
    val corner = geo.tile * 0.08f
    // A rounded square centred on the origin, used to clip the fabric so it follows the tile's
    // corners.
    val clip = Path().apply { addRoundRect(RoundRect(-half, -half, half, half, CornerRadius(corner))) }
    val rotation = game.rotation(i)

    // Translate and scale apply to the whole tile, but the shadows are drawn before the rotation,
    // so they stay below the tile while it turns.
    withTransform({
        translate(centre.x, centre.y)
        scale(scale, scale, Offset.Zero)
    }) {
        // Two flat shadows under the tile.
        drawRoundRect(Color.Black.copy(alpha = 0.16f), Offset(-half, -half + 5.dp.toPx()), Size(geo.tile, geo.tile), CornerRadius(corner))
        drawRoundRect(Color.Black.copy(alpha = 0.14f), Offset(-half, -half + 2.dp.toPx()), Size(geo.tile, geo.tile), CornerRadius(corner))

        // Fabric, border and button turn with the tile about its centre.
        rotate(degrees = angleDeg, pivot = Offset.Zero) {
            clipPath(clip) {
                // Plain cloth fills the tile; the hourglass then covers its top and bottom
                // quarters with the fabric brush.
                drawRect(fabric.plain, Offset(-half, -half), Size(geo.tile, geo.tile))

                // Fabric panels: an hourglass in the fabric brush and two faint diagonals.
                drawPath(hourglass(half), brush)
                drawLine(Color(0x38281E0A), Offset(-half, -half), Offset(half, half), 1.2.dp.toPx())
                drawLine(Color(0x38281E0A), Offset(half, -half), Offset(-half, half), 1.2.dp.toPx())
            }

            // Border: a dashed stitch line, or for a tile in a tie or pull a
            // thread in that group's colour; a pull's first tile gets a solid loop.
            val gapWidth = 5.dp.toPx()
            // Index of the tie containing this tile, or -1.
            val tieIndex = game.board.ties.indexOfFirst { i in it }
            val pullRow = game.board.pulls.indexOfFirst { i in it }
            // Ties take ids from 0 and pulls follow after them. With 2 ties, a tile in pull row 1
            // gets id 3.
            val threadId = when {
                tieIndex >= 0 -> tieIndex
                pullRow >= 0 -> game.board.ties.size + pullRow
                else -> -1
            }
            // Colours are ordered for this fabric, and the same list is used for the border and
            // the button.
            val threadColors = tieThreadsFor(fabric)
            if (threadId >= 0) {
                // Wraps past the five colours: id 6 uses colour 1.
                val thread = threadColors[threadId % threadColors.size]
                val span = Size(geo.tile - gapWidth * 2, geo.tile - gapWidth * 2)
                // Ties get long beads, a pull's first tile gets a solid line and its other tiles
                // get even dashes.
                val bead = when {
                    threadId >= 0 && threadId < game.board.ties.size ->
                        PathEffect.dashPathEffect(floatArrayOf(9.dp.toPx(), 2.5.dp.toPx()))
                    // Reached only for pulls, so pullRow is a valid row here.
                    game.board.pulls[pullRow][0] == i -> null
                    else -> PathEffect.dashPathEffect(floatArrayOf(5.dp.toPx(), 5.dp.toPx()))
                }
                // A wider sheet-coloured stroke under the thread frames it against the fabric.
                drawRoundRect(Sew.sheet, Offset(-half + gapWidth, -half + gapWidth), span, CornerRadius(corner * 0.7f), style = Stroke(7.dp.toPx()))
                drawRoundRect(thread, Offset(-half + gapWidth, -half + gapWidth), span, CornerRadius(corner * 0.7f), style = Stroke(4.dp.toPx(), pathEffect = bead))
            } else {
                // Tiles in no group get a thin dashed stitch in the fabric's stitch colour.
                drawRoundRect(fabric.stitch, Offset(-half + gapWidth, -half + gapWidth), Size(geo.tile - gapWidth * 2, geo.tile - gapWidth * 2), CornerRadius(corner * 0.7f), style = Stroke(1.5.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(5.dp.toPx(), 4.dp.toPx()))))
            }

            // Sewn button in one corner, in the group's thread colour when there is one.
            run {
                // Maps 0 to top-left, 1 to top-right, 2 to bottom-right and 3 to bottom-left, with
                // y growing downward. The button sits 15% of the tile in from both edges of that
                // corner.
                val notchSign = when (notchCorner(tile.fragments)) { 1 -> Pair(1f, -1f); 2 -> Pair(1f, 1f); 3 -> Pair(-1f, 1f); else -> Pair(-1f, -1f) }
                sewnButton(
                    Offset(notchSign.first * (half - geo.tile * 0.15f), notchSign.second * (half - geo.tile * 0.15f)),
                    geo.tile * 0.06f,
                    if (threadId >= 0) threadColors[threadId % threadColors.size] else Sew.buttons[i % Sew.buttons.size],
                )
            }
        }

        // A solved board hides its words only when the fitted font was clamped up to the minimum.
        if (!game.solved || font.fits) {
            for (face in 0 until 4) {
                // Faces run 0 top, 1 right, 2 bottom, 3 left, so every tile needs four fragments;
                // an empty one leaves that face bare.
                val word = tile.fragments[face]
                if (word.isEmpty()) continue
                // At rest: the seam on the edge this face sits on after the tile's rotation.
                val seam = if (atRest) game.board.seamsOf[i].firstOrNull { seamOf ->
                    val e = if (seamOf.a == i) seamOf.leadEdge else seamOf.tailEdge
                    // Compares edges after rotation: face 3 on a tile with rotation 2 sits on edge
                    // 1.
                    e.ordinal == Math.floorMod(face + rotation, 4)
                } else null
                val alive = seam?.let { glow[it.index].value } ?: 0f
                // Letters are only marked as shared while the seam glows and is not JOIN.
                val ends = if (game.board.seamType != SeamType.JOIN && alive > 0f && seam != null) game.sharedAt(seam.index) else 0
                val trimmed = ends > 0

                val layout = measurer.measure(word, font.style)
                val tape = font.tapeSize(layout)
                // The first tile of a seam shares its last letters and the other tile its first.
                // For a 6-letter word with ends = 2, that is 4 until 6 or 0 until 2.
                val sharedRange = when {
                    !trimmed -> null
                    seam?.a == i -> word.length - ends until word.length
                    else -> 0 until ends
                }
                // Without upright text, the tape is drawn inside a second rotation by the tile's
                // angle, so the words turn with it.
                if (!settings.uprightText) {
                    rotate(angleDeg, Offset.Zero) {
                        val swing = font.radius(face, tape, geo.tile)
                        val angle = Math.toRadians(face * 90.0)
                        // Face 0 at swing r lands at (0, -r), straight above the centre; face 1
                        // lands at (r, 0).
                        val at = Offset((swing * sin(angle)).toFloat(), (-swing * cos(angle)).toFloat())
                        drawTape(layout, tape, at, alive, trimmed, sharedRange)
                    }
                } else {
                    // Upright text: the tape sits at the face's current angle, its
                    // radius blended between the two neighbouring quarter turns.
                    val turned = ((face * 90f + angleDeg) % 360f + 360f) % 360f
                    // Which quarter the face currently lies in, and how far through it as a
                    // fraction.
                    val seg = floor(turned / 90f).toInt()
                    val wrap = (turned - seg * 90f) / 90f
                    // Face 0 at 135 degrees gives seg 1 and wrap 0.5, so the radius is halfway
                    // between face 1's and face 2's.
                    val inward = font.radius(seg, tape, geo.tile) * (1 - wrap) + font.radius(seg + 1, tape, geo.tile) * wrap
                    val angle = Math.toRadians(turned.toDouble())
                    // Drawn outside the tile rotation, so the text stays level while its position
                    // follows the turn.
                    drawTape(
                        layout, tape,
                        Offset((inward * sin(angle)).toFloat(), (-inward * cos(angle)).toFloat()),
                        alive, trimmed, sharedRange,
                    )
                }
            }
            if (settings.showCandidates) {
                // firstLook for this tile, shown in the top-left corner.
                val count = game.firstLook[i].toString()
                badge(measurer, font, count, Offset(-half + geo.tile * 0.16f, -half + geo.tile * 0.16f), Sew.ink, Sew.sheet)
            }
            if (settings.showSolution) {
                // Quarter turns left to reach rotation 0: rotation 1 gives 3. At 0 the first
                // symbol is shown, otherwise the second followed by the count.
                val right = (4 - rotation) % 4
                badge(measurer, font, if (right == 0) "\u2713" else "\u21bb$right", Offset(half - geo.tile * 0.16f, half - geo.tile * 0.16f), if (right == 0) Sew.plum else Sew.ink, Sew.sheet)
            }
        }
    }
}

/** Cross stitches over the gap between tile [a] and its neighbour. */
private fun DrawScope.drawSeamStitches(g: Geometry, a: Int, dir: SeamDirection, color: Color) {
    val inset = g.tile * 0.13f
    val span = g.gap * 0.78f
    val width = 2.2.dp.toPx()
    // ACROSS draws a vertical line in the gap to the right of tile a; otherwise it draws a
    // horizontal line in the gap below. Either line is inset 13% of the tile from both ends.
    if (dir == SeamDirection.ACROSS) {
        val x = g.left(a) + g.tile + g.gap / 2
        crossStitches(Offset(x, g.top(a) + inset), Offset(x, g.top(a) + g.tile - inset), span, color, width)
    } else {
        val y = g.top(a) + g.tile + g.gap / 2
        crossStitches(Offset(g.left(a) + inset, y), Offset(g.left(a) + g.tile - inset, y), span, color, width)
    }
}

private fun DrawScope.drawPop(g: Geometry, a: Int, dir: SeamDirection, pop: Pop, measurer: TextMeasurer, font: Font) {
    // Progress runs from 0 to 1, and every timing below is a fraction of it.
    val t = pop.progress.value
    // Starts in the middle of the seam's gap, level with the tile's centre.
    val origin = if (dir == SeamDirection.ACROSS) {
        Offset(g.left(a) + g.tile + g.gap / 2, g.top(a) + g.tile / 2)
    } else {
        Offset(g.left(a) + g.tile / 2, g.top(a) + g.tile + g.gap / 2)
    }
    // Fades in over the first 10%, holds, then fades out over the last 35%. t = 0.05 and t = 0.825
    // both give 0.5.
    val alpha = (if (t < 0.10f) t / 0.10f else 1f).let { if (t > 0.65f) 1f - (t - 0.65f) / 0.35f else it }.coerceIn(0f, 1f)
    // Eases out to 55% of a tile: at t = 0.5 it has risen 0.75 of that.
    val rise = g.tile * 0.55f * (1f - (1f - t) * (1f - t))
    // Grows from 0.8 to full size over the first 10%, then stays at 1.
    val scale = 0.8f + 0.2f * (t / 0.10f).coerceAtMost(1f)
    val word = measurer.measure(pop.word, font.style.copy(fontSize = font.style.fontSize * 1.2f))
    // The pop uses three times the board padding, so its tape is larger than the tile tapes.
    val tape = Size(word.size.width + font.padH * 3f, word.size.height + font.padV * 3f)
    withTransform({
        translate(origin.x, origin.y - rise)
        scale(scale, scale, Offset.Zero)
    }) {
        drawRoundRect(Color.Black.copy(alpha = 0.20f * alpha), Offset(-tape.width / 2, -tape.height / 2 + 2.dp.toPx()), tape, CornerRadius(4.dp.toPx()))
        drawRoundRect(Sew.gold.copy(alpha = alpha), Offset(-tape.width / 2, -tape.height / 2), tape, CornerRadius(4.dp.toPx()))
        drawText(word, color = Sew.goldInk.copy(alpha = alpha), topLeft = Offset(-word.size.width / 2f, -word.size.height / 2f))
    }
}
