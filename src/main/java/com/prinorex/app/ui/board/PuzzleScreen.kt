/*
 * Shows one puzzle: it picks the puzzle from a lab trial when one is given, or else from the main
 * content. It builds a GameState from any saved attempt, and routes every save through
 * puzzleScreenSave, which drops the write once the store's epoch has moved on. Lifecycle events
 * pause and resume the game clock, and a snapshotFlow on the solved flag reports the solve. The
 * screen stacks a title bar, the board and either a hint or room for the solved sheet. The solved
 * sheet comes from solvedContent and SolvedSheet, and the mat picker and dev menu sit on top as
 * overlays.
 */
package com.prinorex.app.ui.board

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.prinorex.app.data.Best
import com.prinorex.app.data.Content
import com.prinorex.app.data.DevSettings
import com.prinorex.app.data.FeedbackMode
import com.prinorex.app.data.Friend
import com.prinorex.app.data.LabTrial
import com.prinorex.app.data.ProgressStore
import com.prinorex.app.data.subtitle
import com.prinorex.app.ui.dev.DevMenu
import com.prinorex.app.ui.home.MatPickerSheet
import com.prinorex.app.ui.sew.SewnPatch
import com.prinorex.app.ui.sew.StitchedButton
import com.prinorex.app.ui.sew.cuttingMat
import com.prinorex.app.ui.sew.fabricFor
import com.prinorex.app.ui.sew.stitchedEdge
import com.prinorex.app.ui.theme.Sew
import com.prinorex.app.ui.theme.fraunces
import com.prinorex.app.ui.theme.figtree
import com.prinorex.app.ui.theme.mats

import kotlinx.coroutines.delay

import prinorex.engine.Puzzle
import prinorex.engine.PuzzleFeedback
import prinorex.engine.SeamType

@Composable
fun PuzzleScreen(
    content: Content,
    puzzleIndex: Int,
    store: ProgressStore,
    settings: DevSettings,
    mat: Color,
    matName: String = "",
    onMatPicked: (String) -> Unit = {},
    onSettings: (DevSettings) -> Unit,
    onOpen: (index: Int) -> Unit,
    onPack: () -> Unit,
    help: Boolean = true,
    friends: List<Friend> = emptyList(),
    onSolved: () -> Unit = {},
    onStartOver: suspend () -> String? = { null },
    lab: LabTrial? = null,
    onLab: () -> Unit = {},
    onPuzzleChange: ((Int) -> Unit)? = null,
) {
    // With a lab, puzzleIndex indexes the lab's own puzzle list; without one, it indexes
    // content.puzzles. The same index is later used for the next-puzzle arithmetic.
    val puzzle = lab?.puzzles?.get(puzzleIndex) ?: content.puzzles[puzzleIndex]
    // pack is null exactly when a lab is active. Every later pack!! relies on that, and on packOf
    // finding a pack for each main puzzle.
    val pack = if (lab == null) content.packOf(puzzle) else null
    val packTitle = lab?.info?.title ?: pack!!.meta.title
    // Position within the pack, or within the lab's own list
    val indexInPack = if (lab == null) content.indexInPack(puzzle) else puzzleIndex
    // This feeds fabricFor. A main pack uses its own order, and a lab uses 10 plus its order, so a
    // lab with order 3 gives 13 and a lab with no info gives 10.
    val packOrder = pack?.let { it.meta.order } ?: (10 + (lab?.info?.order ?: 0))
    // The fabric's name appears in the subtitle, and the fabric itself is handed to BoardView.
    val f = fabricFor(packOrder, indexInPack, puzzle.seamKind != SeamType.JOIN)
    // The blind stitch turns the board's feedback off
    val blind = puzzle.feedback == PuzzleFeedback.NONE
    // Only the board sees the forced-off feedback. The dev menu still gets the unmodified settings
    // plus the blind flag.
    val eff = if (blind) settings.copy(feedback = FeedbackMode.NONE) else settings
    // The state is rebuilt only when the puzzle id changes, seeded from the stored attempt if
    // there is one. Every effect keyed on state restarts with it.
    val state = remember(puzzle.id) { GameState(puzzle, content.lexicon, store.attempt(puzzle)) }
    // The menu flag is saveable, so an open dev menu survives a configuration change.
    var menu by rememberSaveable { mutableStateOf(false) }
    var matSheet by rememberSaveable { mutableStateOf(false) }
    var elapsedShown by remember { mutableStateOf(0L) } // dev-tools timer readout only
    // This is the solved sheet's measured height in pixels, written by onSizeChanged on the
    // AnimatedVisibility below.
    var sheetHeight by remember { mutableIntStateOf(0) }
    val density = LocalDensity.current

    // a save is dropped once the store has been reset since this screen opened
    val storeEpoch = remember { store.epoch }
    // storeEpoch is captured on first composition, so every save from this screen, including the
    // one on dispose, is skipped after a store reset.
    fun save() = puzzleScreenSave(store, storeEpoch, puzzle, state)

    // opening a puzzle outside a lab remembers it as the last one played
    LaunchedEffect(puzzle.id) { if (lab == null) store.lastPuzzle = puzzle.id }

    // pause the clock and save the moment the app leaves the foreground
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on state, so a new puzzle re-registers the observer. The dispose then pauses the clock
    // and saves the outgoing attempt through the epoch check.
    DisposableEffect(state, lifecycle) {
        // Every pause stops the clock before saving, so the saved attempt carries the paused
        // elapsed time.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> state.resume()
                Lifecycle.Event.ON_PAUSE -> {
                    state.pause()
                    save()
                }
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        // If the screen opens while already resumed, the clock starts right away instead of
        // waiting for a later resume.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) state.resume()
        // The returned value is this effect's dispose result; it gets the observer, store and
        // captured epoch so teardown can use them.
        PuzzleScreenDisposable(lifecycle, observer, state, store, storeEpoch, puzzle)
    }
    // report the solve and save it
    LaunchedEffect(state) {
        // snapshotFlow emits the current value first, so an attempt restored already solved saves
        // again and calls onSolved as soon as the screen opens, not only when the last seam
        // closes.
        snapshotFlow { state.solved }.collect(PuzzleSolvedCollector(onSolved, store, storeEpoch, puzzle, state))
    }
    // the dev-tools timer readout ticks only while the menu is open
    LaunchedEffect(state, menu) {
        // Both the menu key and the loop condition stop the ticking when the menu closes. The
        // readout then keeps its last value.
        while (menu) {
            elapsedShown = state.elapsedMs()
            delay(500)
        }
    }

    // back returns to the pack
    BackHandler(onBack = onPack)
    // In a lab, the next index exists only inside the lab list, so with 5 puzzles index 4 gives
    // null and no Next button. Mid-pack, puzzleIndex + 1 relies on a pack's puzzles being
    // consecutive in the global list.
    val nextGlobal = if (lab != null) {
        (puzzleIndex + 1).takeIf { it < lab.puzzles.size }
    } else if (indexInPack >= pack!!.puzzles.size - 1) {
        // Last piece of the pack: the first puzzle of the next open main pack
        val open = content.openPacks(store)
        // This takes the first pack in content.packs order that is a main pack, has a higher order
        // and is open. Null here hides the Next button.
        content.packs.filter { !it.isSide && it.meta.order > pack.meta.order }
            .firstOrNull { it.id in open }?.let { content.globalIndex(it.puzzles[0]) }
    } else puzzleIndex + 1
    // The quilt is sewn once every other puzzle of the pack is sewn
    val quiltSewn = pack != null && state.solved && pack.puzzles.all { p ->
        p.id == puzzle.id || store.attempt(p)?.sewn == true
    }

    // Only one hint is shown, even when several twists apply.
    val hint = twistHint(puzzle)

    // The Box layers the solved sheet over the bottom of the column.
    Box(Modifier.fillMaxSize().cuttingMat(mat)) {
        Column(Modifier.fillMaxSize().safeDrawingPadding()) {
            // Title bar
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                MatButton(onPack) {
                    Icon(
                        Icons.AutoMirrored.Filled.ArrowBack, "Back to $packTitle",
                        tint = Sew.onMat
                    )
                }
                Column(Modifier.weight(1f).padding(start = 12.dp)) {
                    Text(
                        "$packTitle · ${indexInPack + 1}", color = Sew.onMat,
                        fontFamily = fraunces, fontWeight = FontWeight.SemiBold,
                        fontSize = 22.sp
                    )
                    Text(
                        "${puzzle.subtitle} · ${f.name}", color = Sew.onMatSoft,
                        fontFamily = figtree, fontWeight = FontWeight.SemiBold,
                        fontSize = 13.5.sp
                    )
                }
                MatButton({ matSheet = true }) {
                    MatSwatches(Modifier.size(24.dp))
                }
                Spacer(Modifier.size(8.dp))
                MatButton({
                    state.reset()
                    save()
                }) {
                    Icon(Icons.Filled.Refresh, "Start over", tint = Sew.onMat)
                }
                if (help) IconButton(onClick = { menu = true }) {
                    Icon(Icons.Outlined.Tune, "Dev tools", tint = Sew.onMat)
                }
            }

            // Passing ::save lets every board move persist through the same epoch check.
            BoardView(
                state, eff, f, ::save,
                Modifier.weight(1f).fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp)
            )
            // The hint shows only while unsolved. Once solved, a spacer the height of the sheet
            // minus 8dp keeps the board above the card.
            if (!state.solved) {
                if (hint != null) Text(
                    hint,
                    Modifier.align(Alignment.CenterHorizontally).padding(horizontal = 24.dp, vertical = 16.dp),
                    color = Sew.onMatSoft, fontFamily = figtree,
                    fontWeight = FontWeight.SemiBold, fontSize = 13.5.sp
                )
            } else {
                // leave room under the board for the solved sheet
                Spacer(Modifier.height(with(density) { sheetHeight.toDp() } - 8.dp))
            }
        }

        // The sheet slides in from half its own height and fades at the same time.
        AnimatedVisibility(
            state.solved,
            Modifier.align(Alignment.BottomCenter).onSizeChanged { sheetHeight = it.height },
            enter = fadeIn() + slideInVertically { it / 2 },
            exit = fadeOut() + slideOutVertically { it / 2 },
            content = solvedContent(state, puzzle, friends, packTitle, quiltSewn, nextGlobal, onPack, onOpen)
        )
    }

    // The last lambda is the dismiss callback, which closes the sheet.
    if (matSheet) MatPickerSheet(matName, onMatPicked) { matSheet = false }

    // Each debug action that changes the board saves straight away. Jumping to a puzzle prefers
    // onPuzzleChange and falls back to onOpen, and any jump or lab switch closes the menu first.
    if (menu) {
        DevMenu(
            content, state, puzzleIndex, settings, blind, elapsedShown, onSettings,
            {
                state.solveOneTile()
                save()
            },
            {
                state.reset()
                save()
            },
            { n ->
                menu = false
                (onPuzzleChange ?: onOpen)(n)
            },
            onStartOver,
            {
                menu = false
                onLab()
            },
            lab != null,
            { menu = false }
        )
    }
}

/** Saves the attempt, unless the store has been reset since [epoch]. */
internal fun puzzleScreenSave(store: ProgressStore, epoch: Int, puzzle: Puzzle, game: GameState) {
    // If the epoch differs, the write is silently skipped, so a reset store is not refilled by a
    // screen opened before the reset.
    if (store.epoch == epoch) store.save(puzzle, game.toAttempt())
}

/** The solved sheet shown under the board once [state] is solved. */
internal fun solvedContent(
    state: GameState, puzzle: Puzzle, friends: List<Friend>, packTitle: String, quiltSewn: Boolean,
    nextGlobal: Int?, onPack: () -> Unit, onOpen: (index: Int) -> Unit,
): @Composable AnimatedVisibilityScope.() -> Unit = {
    val route = state.board.seams.indices.mapNotNull { state.wordAt(it) }
    SolvedSheet(
        route, state.taps, state.elapsedMs(), state.assisted,
        state.best, friendsOn(puzzle, friends),
        packTitle, quiltSewn, nextGlobal?.let { n -> { onOpen(n) } },
        onPack
    )
}

/**
 * Rules are tested top to bottom and the first match wins. For example, a blind puzzle that also
 * has ties shows only the blind-stitch text.
 */
private fun twistHint(p: Puzzle): String? = when {
    p.feedback == PuzzleFeedback.NONE ->
        "Blind stitch: no thread shows until every seam is a word."
    p.seamKind == SeamType.MIXED -> "Gold joins end to end; blue overlaps."
    p.seamKind == SeamType.OVERLAP -> "Overlock: HEAR + ART = HEART."
    p.ties.isNotEmpty() -> "Matching threads turn together."
    p.pulls.isNotEmpty() -> "Solid threads pull their dashed partner too."
    p.holes.isNotEmpty() -> "Edges facing a gap are spare."
    else -> null
}

/**
 * A 44dp circular button on a translucent dark disc, so icons stay readable on any mat colour.
 */
@Composable
private fun MatButton(onClick: () -> Unit, content: @Composable () -> Unit) {
    IconButton(
        onClick,
        Modifier.size(44.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.16f))
    ) {
        content()
    }
}

/**
 * A friend counts only with a solved entry for this exact puzzle id and fingerprint that has a
 * best. The list sorts by taps, then time, so 12 taps at 35s ranks above 12 taps at 40s.
 */
private fun friendsOn(puzzle: Puzzle, friends: List<Friend>): List<Pair<String, Best>> =
    friends.mapNotNull { f ->
        f.progress.find { it.puzzleId == puzzle.id && it.fingerprint == puzzle.fingerprint && it.solved }
            ?.best?.let { f.username to it }
    }.sortedWith(compareBy({ it.second.taps }, { it.second.ms }))

/**
 * done means the pack's quilt is complete. It switches the heading, the subtitle, the buttons and
 * the patch text.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SolvedSheet(
    route: List<String>, taps: Int, ms: Long, assisted: Boolean, best: Best?,
    friends: List<Pair<String, Best>>, packTitle: String,
    done: Boolean, nextNav: (() -> Unit)?, onPack: () -> Unit
) {
    Box(Modifier.fillMaxWidth()) {
        // The 58dp top padding leaves space above the card for the patch, which is aligned to the
        // Box's top.
        Column(
            Modifier.padding(top = 58.dp).fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 26.dp, topEnd = 26.dp)).background(Sew.sheet)
                // A running print stitch, inset so the curve stays inside the card
                .drawBehind {
                    stitchedEdge(Sew.brass.copy(alpha = 0.6f), 8.dp, 20.dp)
                }
                .padding(start = 24.dp, top = 26.dp, end = 24.dp, bottom = 30.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // room on the right for the sewn patch
            Column(Modifier.padding(end = 120.dp)) {
                Text(
                    if (done) "Quilt finished!" else "Every seam holds.",
                    color = Sew.ink, fontFamily = fraunces, fontWeight = FontWeight.SemiBold,
                    fontSize = 28.sp, lineHeight = 31.sp
                )
                // This shows the run summary, for example 3 words, 20 taps and 65000 ms as "3
                // words · 20 taps · 1:05", with " · with help" added when assisted.
                Text(
                    if (done) "That was the last square: your $packTitle quilt is sewn."
                    else "${route.size} words · $taps taps · ${formatTime(ms)}" +
                        if (assisted) " · with help" else "",
                    color = Sew.inkSoft, fontFamily = figtree, fontSize = 14.sp
                )
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)) {
                route.forEach { w -> WovenLabel(w) }
            }
            // The personal best line appears only when the stored best differs from this run in
            // taps or time. A run equal to the stored best hides it.
            val beaten = best != null && (best.taps != taps || best.ms != ms)
            if (beaten || friends.isNotEmpty()) {
                Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    // best is non-null here, because beaten requires it.
                    if (beaten) ResultLine("Your best", best!!, highlight = true)
                    friends.forEach { (name, b) -> ResultLine(name, b) }
                }
            }
            Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                if (done) {
                    StitchedButton("See the quilt", onPack, Modifier.weight(1f), height = 50.dp)
                } else {
                    StitchedButton(packTitle, onPack, Modifier.weight(1f), false, height = 50.dp)
                    // The Next button appears only when a next puzzle was found, and gets the
                    // larger weight.
                    if (nextNav != null) StitchedButton("Next puzzle", nextNav, Modifier.weight(1.4f),
                        height = 50.dp)
                }
            }
        }
        // The finished square, sewn onto the card
        SewnPatch(if (done) "Quilt" else "Sewn", if (done) "DONE!" else "UP!",
            Modifier.align(Alignment.TopEnd).offset(x = (-22).dp))
    }
}

@Composable
private fun ResultLine(name: String, b: Best, highlight: Boolean = false) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(name, color = if (highlight) Sew.plum else Sew.ink, fontFamily = figtree,
            fontWeight = FontWeight.Bold, fontSize = 14.sp, modifier = Modifier.weight(1f))
        Text("${b.taps} taps · ${formatTime(b.ms)}", color = Sew.inkSoft,
            fontFamily = figtree, fontSize = 14.sp)
    }
}

@Composable
private fun WovenLabel(text: String) {
    Text(
        text,
        Modifier.background(Sew.tape).drawBehind {
            // Punched selvedge holes on the tape's short ends
            val pitch = 2.dp.toPx()
            // Holes have radius pitch/2, sit one pitch in from each side, and repeat every two
            // pitches while y stays below height minus pitch. With pitch 4px and height 20px, y
            // takes 4 and 12, so there are two holes per side.
            var y = pitch
            while (y < size.height - pitch) {
                drawCircle(Sew.brass, pitch / 2, Offset(pitch, y))
                drawCircle(Sew.brass, pitch / 2, Offset(size.width - pitch, y))
                y += pitch * 2
            }
        }.padding(horizontal = 9.dp, vertical = 4.dp),
        color = Sew.plum, fontFamily = figtree, fontWeight = FontWeight.ExtraBold,
        fontSize = 12.sp, letterSpacing = 0.5.sp
    )
}

/**
 * Milliseconds are truncated to whole seconds and minutes are not wrapped into hours, so 125999 ms
 * gives "2:05" and 3,600,000 ms gives "60:00".
 */
fun formatTime(ms: Long): String {
    val s = ms / 1000
    return "%d:%02d".format(s / 60, s % 60)
}

@Composable
internal fun MatSwatches(modifier: Modifier = Modifier) {
    // This draws three overlapping dots in a triangle using mats 1 to 3, so the mats list needs at
    // least four entries. Each dot sits on an onMat ring 1.5dp wider, and r is 26% of the smaller
    // side, about 6.2dp in a 24dp box.
    Canvas(modifier.semantics { contentDescription = "Cutting-mat colour" }) {
        val r = size.minDimension * 0.26f
        val hues = listOf(mats[1].color, mats[2].color, mats[3].color)
        val offsets = listOf(
            Offset(size.width * 0.30f, size.height * 0.62f),
            Offset(size.width * 0.50f, size.height * 0.36f),
            Offset(size.width * 0.70f, size.height * 0.62f)
        )
        hues.zip(offsets).forEach { (c, o) ->
            drawCircle(Sew.onMat, r + 1.5.dp.toPx(), o)
            drawCircle(c, r, o)
        }
    }
}
