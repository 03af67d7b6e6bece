/*
 * Root composable that picks which screen to show from a single saveable route string, and the
 * function that chooses where Continue resumes. Puzzle content loads off the main thread, and a
 * spinner shows until it arrives. Every screen below waits for a signed-in account. The screens
 * share one ProgressStore, and they are rebuilt whenever the route or the refresh tick changes.
 * Each resume runs a refresh helper that receives the state holders themselves, so it can write
 * back into them. A settings sheet and a one-time crash-report dialog sit over whichever screen is
 * shown.
 */
package com.prinorex.app.ui

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.prinorex.app.PrinoRexApp
import com.prinorex.app.data.ApiException
import com.prinorex.app.data.Content
import com.prinorex.app.data.CrashLog
import com.prinorex.app.data.ProgressStore
import com.prinorex.app.data.RemoteVersion
import com.prinorex.app.data.UpdateStage
import com.prinorex.app.ui.board.PuzzleScreen
import com.prinorex.app.ui.board.TutorialScreen
import com.prinorex.app.ui.dev.LabScreen
import com.prinorex.app.ui.home.AccountActions
import com.prinorex.app.ui.home.FriendsScreen
import com.prinorex.app.ui.home.PackRow
import com.prinorex.app.ui.home.PackScreen
import com.prinorex.app.ui.home.PacksScreen
import com.prinorex.app.ui.home.SettingsSheet
import com.prinorex.app.ui.home.SignInScreen
import com.prinorex.app.ui.home.SplashScreen
import com.prinorex.app.ui.home.unlockHint
import com.prinorex.app.ui.sew.linen
import com.prinorex.app.ui.theme.Sew
import com.prinorex.app.ui.theme.matById
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The routes are "title", "packs", "learn:<step>:<exit>", "pack:<id>", "play:<global index>",
 * "lab", "lab:<trial>:<index>" and "friends". A negative deepPuzzle means no puzzle was asked for.
 */
@Composable
fun App(deepPuzzle: Int = -1, deepPlace: String? = null) {
    val context = LocalContext.current
    // Requires the application class to be PrinoRexApp.
    val app = context.applicationContext as PrinoRexApp
    // Remembered, so one ProgressStore serves every recomposition of this composition instead of a
    // new one being built on each pass.
    val store = remember { ProgressStore(context) }
    // The holder is kept alongside the delegate so the refresh helpers can replace the loaded
    // content from outside this function.
    val contentState = remember { mutableStateOf<Content?>(null) }
    var content by contentState
    // Mirrors of the store's values: a write to the store alone would not trigger recomposition,
    // so the callbacks below set both.
    var settings by remember { mutableStateOf(store.settings) }
    var mat by remember { mutableStateOf(store.mat) }
    // Survives configuration changes; opens on [deepPlace], else puzzle [deepPuzzle], else the
    // title.
    val routeState = rememberSaveable {
        // The initial value is used only on first creation, and a restored state keeps its saved
        // route. For example, deepPlace null and deepPuzzle 3 give "play:3".
        mutableStateOf(deepPlace ?: if (deepPuzzle >= 0) "play:$deepPuzzle" else "title")
    }
    var route by routeState
    var showSettings by remember { mutableStateOf(false) }
    val refreshTick = remember { mutableIntStateOf(0) } // bumped to rebuild the screens after progress changes
    var refresh by refreshTick
    // Held in rememberSaveable, so the consume call runs once, not on every recomposition, and a
    // report not yet copied or dismissed survives a configuration change.
    var crashLog by rememberSaveable { mutableStateOf(CrashLog.consume(context)) } // pending crash report, if any
    // Latest version reported by the server; null until a check answers.
    val versionState = remember { mutableStateOf<RemoteVersion?>(null) }
    var version by versionState
    val stage by app.updates.stage.collectAsState() // the in-app updater's state
    // The signed-in account; null shows the sign-in screen.
    val account by app.api.account.collectAsState()
    // The signed-in account's friends.
    val friends by app.sync.friends.collectAsState()
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so loading runs once while App stays in the composition; until it finishes,
    // content is null and the spinner shows.
    LaunchedEffect(Unit) { content = withContext(Dispatchers.IO) { loadContentAndReconcile(context, store) } }

    // Each time the app resumes: check for a new build, retry a pending install, refresh the
    // account, sync progress and refresh friends.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // repeatOnLifecycle cancels the block when the lifecycle drops below RESUMED and starts it
    // again on the next resume, so the refresh runs once per resume.
    LaunchedEffect(lifecycle) {
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // Passes the MutableState holders rather than their values, so the helper reads and
            // sets the current ones.
            refreshAppState(app, versionState, refreshTick, store, contentState, routeState)
        }
    }

    // Start over erases progress on the server first, and only once that succeeds on
    // this device, then returns to the title. Returns an error message, or null once
    // it worked.
    val startOver: suspend () -> String? = {
        try {
            app.api.eraseProgress()
            // Reached only if the server call returned without throwing; an ApiException skips
            // every local step below.
            store.startOver()
            // Re-read from the store, since startOver may have reset the saved settings the
            // screens draw from.
            settings = store.settings
            route = "title"
            // Bumping the tick rebuilds the screens even when the route was already "title", so
            // stale progress is not shown.
            refresh++
            null
        } catch (e: ApiException) { e.message }   // nothing cleared; still signed in
    }

    // Copied to a local val so the null check smart-casts; the delegated property itself cannot be
    // smart-cast.
    val loaded = content
    Box(Modifier.fillMaxSize().linen(), contentAlignment = Alignment.TopStart) {
        if (loaded == null) {
            // Still loading the puzzles.
            CircularProgressIndicator(Modifier.align(Alignment.Center), color = Sew.plum)
        } else {
            // Sign-in is required; every other screen waits for an account.
            if (account == null) {
                // The callback returns null on success or the server's message on failure. The
                // progress and friends sync is launched separately, so the callback does not wait
                // for it.
                SignInScreen { registering, username, password ->
                    try {
                        if (registering) app.api.register(username, password) else app.api.login(username, password)
                        scope.launch { refreshProgressAndFriends(app, store, contentState, refreshTick) }
                        null
                    } catch (e: ApiException) { e.message }
                }
            } else {
            // Changing either key throws away all remembered state inside, so each new route or
            // tick starts its screen fresh.
            key(route, refresh) {
            // Recomputed on each rebuild; done counts the puzzles whose stored attempt is marked
            // sewn, and a puzzle with no attempt does not count.
            val open = loaded.openPacks(store)
            val done = loaded.puzzles.count { store.attempt(it)?.sewn == true }
            // The tutorial greets only a newcomer: not yet seen, nothing sewn, and a
            // tutorial to show.
            val seeDemo = !store.tutorialDone && done == 0 && loaded.tutorial.isNotEmpty()

            when {
                route == "title" -> {
                    // A null target leaves continueLabel null.
                    val next = continueTarget(loaded, store, open)
                    SplashScreen(
                        continueLabel = next?.let {
                            val puzzle = loaded.puzzles[it]
                            // The pack title plus the 1-based position within the pack, so
                            // indexInPack 2 reads as "puzzle 3".
                            loaded.packOf(puzzle).meta.title + " · puzzle ${loaded.indexInPack(puzzle) + 1}"
                        },
                        firstRun = seeDemo,
                        sewnCount = done,
                        onContinue = { if (seeDemo) route = "learn:0:start" else if (next != null) route = "play:${next}" },
                        onPacks = { route = "packs" },
                    )
                }
                route == "packs" -> {
                    // Back from the packs returns to the title rather than leaving the app.
                    BackHandler { route = "title" }
                    // Side packs are left out, so "before" is the previous regular pack. The first
                    // regular pack (idx 0) and any side pack (idx -1) get null from getOrNull.
                    val regulars = loaded.packs.filterNot { it.isSide }
                    // [version] stays null until a check answers; the button then starts
                    // the update, or first asks for the install permission.
                    PacksScreen(
                        rows = loaded.packs.map { p ->
                            val idx = regulars.indexOf(p)
                            val before = regulars.getOrNull(idx - 1)
                            // Null when the pack names no unlock pack, or when the named id is not
                            // found.
                            val unlocks = p.meta.unlocksWith?.let { loaded.pack(it) }
                            PackRow(p, loaded.solvedIn(p, store), p.id in open, unlockHint(p, before, unlocks))
                        },
                        sewn = done,
                        version = version,
                        updateStage = stage,
                        onUpdate = {
                            val remote = version
                            if (remote != null) {
                                // The cast requires this composition's context to be an Activity.
                                if (stage is UpdateStage.NeedsPermission) {
                                    app.updates.openPermissionSettings(context as Activity)
                                } else {
                                    app.updates.start(remote)
                                }
                            }
                        },
                        onPack = { p -> route = "pack:${p.id}" },
                        onSettings = { showSettings = true },
                        onHowToPlay = if (loaded.tutorial.isEmpty()) null else ({ route = "learn:0:packs" }),
                    )
                }
                route.startsWith("learn:") -> {
                    // Example: "learn:2:play17" gives step 2, exit "play17" and startAt 17 if 17
                    // is a valid puzzle index. "learn:0" has no exit part, so exit defaults to
                    // "start".
                    val parts = route.removePrefix("learn:").split(":")
                    val step = parts[0].toIntOrNull() ?: 0
                    val exit = parts.getOrElse(1) { "start" }
                    val startAt = exit.takeIf { it.startsWith("play") }
                        ?.removePrefix("play")?.toIntOrNull()?.takeIf { it in loaded.puzzles.indices }
                    // A specific puzzle wins. Otherwise an exit of "packs" means no target, and
                    // any other exit uses the Continue target.
                    val target = startAt ?: if (exit == "packs") null else continueTarget(loaded, store, open)
                    TutorialScreen(
                        boards = loaded.tutorial,
                        lexicon = loaded.lexicon,
                        settings = settings,
                        matColor = matById(mat).color,
                        step = step.coerceIn(0, loaded.tutorial.size - 1),
                        onStep = { i -> route = "learn:$i:$exit" },
                        finishLabel = startAt?.let { "Start puzzle ${loaded.indexInPack(loaded.puzzles[it]) + 1}" }
                            ?: target?.let { "Start ${loaded.packOf(loaded.puzzles[it]).meta.title}" }
                            ?: "Back to the packs",
                        onFinish = { store.tutorialDone = true; route = target?.let { "play:$it" } ?: "packs" },
                        onLeave = {
                            route = when {
                                // Leaving a tutorial that was opened for a puzzle returns to that
                                // puzzle's pack.
                                startAt != null -> "pack:${loaded.packOf(loaded.puzzles[startAt]).id}"
                                exit == "packs" -> "packs"
                                else -> "title"
                            }
                        },
                    )
                }
                route.startsWith("pack:") -> {
                    val pack = loaded.pack(route.removePrefix("pack:"))
                    // An unknown pack id rewrites the route during composition, which recomposes
                    // straight into the packs list.
                    if (pack == null) route = "packs" else PackScreen(
                        pack,
                        pack.puzzles.map { store.attempt(it) },
                        { i ->
                            // A newcomer walks through the tutorial first, then lands on
                            // the chosen puzzle.
                            route = if (seeDemo) "learn:0:play${loaded.globalIndex(pack.puzzles[i])}"
                                    else "play:${loaded.globalIndex(pack.puzzles[i])}"
                        },
                        { route = "packs" },
                        settings.previewQuilts,
                        settings.previewQuilts || !store.quiltSewn(pack.id),
                        // Previewing quilts leaves the pack's quilt unmarked.
                        { if (!settings.previewQuilts) store.markQuiltSewn(pack.id) },
                    )
                }
                route.startsWith("play:") -> {
                    // A non-numeric suffix falls back to 0, and an out-of-range index is clamped
                    // to the last puzzle.
                    val target = route.removePrefix("play:").toIntOrNull()?.coerceIn(0, loaded.puzzles.size - 1) ?: 0
                    PuzzleScreen(
                        content = loaded,
                        puzzleIndex = target,
                        store = store,
                        settings = settings,
                        mat = matById(mat).color,
                        matName = mat,
                        onMatPicked = { m -> mat = m; store.mat = m },
                        onSettings = { s -> settings = s; store.settings = s },
                        onOpen = { i -> route = "play:${i}" },
                        onPack = { route = "pack:${loaded.packOf(loaded.puzzles[target]).id}" },
                        help = account?.isAdmin == true,
                        friends = friends,
                        onSolved = { scope.launch { syncProgressOnce(app, store, contentState) } },
                        onStartOver = startOver,
                        onLab = { route = "lab" },
                    )
                }
                route == "lab" -> LabScreen(
                    trials = loaded.lab,
                    attempt = { trial, i -> store.attempt(trial.puzzles[i]) },
                    onPuzzle = { trial, i -> route = "lab:${trial.id}:$i" },
                    onBack = { route = "packs" },
                )
                route.startsWith("lab:") -> {
                    // `lab:<trial>:<index>` — a board for one of a trial's puzzles.
                    val parts = route.removePrefix("lab:").split(":")
                    val trialId = parts[0]
                    // A route with no usable index opens the trial's first puzzle.
                    val requestedIndex = parts.getOrNull(1)?.toIntOrNull() ?: 0
                    val trial = loaded.lab.firstOrNull { it.id == trialId }
                    // An unknown trial id falls back to the Lab list.
                    if (trial == null) route = "lab"
                    else {
                        // Keeps the index inside this trial's puzzles, so a stale route cannot
                        // step past its end.
                        val i = requestedIndex.coerceIn(0, trial.puzzles.size - 1)
                        PuzzleScreen(
                            content = loaded,
                            puzzleIndex = i,
                            store = store,
                            settings = settings,
                            mat = matById(mat).color,
                            matName = mat,
                            onMatPicked = { m -> mat = m; store.mat = m },
                            onSettings = { s -> settings = s; store.settings = s },
                            onOpen = { n -> route = "lab:${trialId}:$n" },
                            onPack = { route = "lab" },      // back returns to the Lab
                            help = account?.isAdmin == true,
                            onStartOver = startOver,
                            lab = trial,
                            onLab = { route = "lab" },
                            onPuzzleChange = { n -> route = "play:${n}" },
                        )
                    }
                }
                // Each friends action returns null on success or the server's message, the same
                // convention sign-in uses.
                route == "friends" -> FriendsScreen(
                    content = loaded,
                    friends = friends,
                    me = account?.username.orEmpty(),
                    refresh = {
                        try { app.sync.refreshFriends(); null } catch (e: ApiException) { e.message }
                    },
                    add = { name ->
                        try { app.sync.addFriend(name); null } catch (e: ApiException) { e.message }
                    },
                    remove = { name ->
                        try { app.sync.removeFriend(name); null } catch (e: ApiException) { e.message }
                    },
                    onBack = { route = "packs" },
                )
            }
            }
            } // account non-null
        }
    }

    // A local copy, so the null check below smart-casts the delegated account.
    val sheetAccount = account
    // The sheet is drawn only while an account exists, even if showSettings is set.
    if (showSettings && sheetAccount != null) {
        SettingsSheet(
            actions = AccountActions(
                sheetAccount.username,
                sheetAccount.isAdmin,
                { route = "friends" },
                // Change password: an error message, or null once it worked.
                { u, p -> try { app.api.changePassword(u, p); null } catch (e: ApiException) { e.message } },
                // Reset password: the temporary password, or the failure.
                { name -> runCatching { app.api.resetPassword(name).password } },
                { scope.launch { signOutAndReset(app, routeState) } },
            ),
            onDismiss = { showSettings = false },
        )
    }

    // Any of the three ways out (outside tap, Copy or Dismiss) sets crashLog to null, which
    // removes the dialog.
    crashLog?.let { report ->
        // A crash report from a previous run; shown once, then cleared. Copy it
        // somewhere readable so it can actually be sent over.
        AlertDialog(
            onDismissRequest = { crashLog = null },
            confirmButton = {
                TextButton(onClick = {
                    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cm.setPrimaryClip(ClipData.newPlainText("Word Seams crash report", report))
                    crashLog = null
                }) { Text("Copy") }
            },
            dismissButton = { TextButton(onClick = { crashLog = null }) { Text("Dismiss") } },
            title = { Text("Word Seams crashed") },
            text = {
                // Long traces: a scrollable window rather than an overflowing dialog.
                Text(report, fontSize = 11.sp, modifier = Modifier.verticalScroll(rememberScrollState()))
            },
        )
    }
}

/**
 * Returns a global puzzle index, or null when nothing qualifies. It tries three tiers in order:
 * the last-played puzzle, the highest earned regular pack, then any open pack.
 */
private fun continueTarget(c: Content, store: ProgressStore, open: Set<String>): Int? {
    // A puzzle with no stored attempt counts as unsewn.
    fun unsewn(i: Int) = store.attempt(c.puzzles[i])?.sewn != true
    // Resume the exact puzzle you last touched, if it's still unsewn and open.
    store.lastPuzzle?.let { id ->
        val i = c.puzzles.indexOfFirst { it.id == id }
        // indexOfFirst gives -1 when the saved id is no longer in the content, and that case falls
        // through to the next tier.
        if (i >= 0 && unsewn(i) && c.packOf(c.puzzles[i]).id in open) return i
    }
    // Otherwise the highest regular pack you've earned, at its first unsewn puzzle.
    val earned = c.earnedPacks(store)
    // When the top earned pack is fully sewn, firstOrNull gives null and the last-resort scan
    // runs. For example, with earned regular packs of order 1 and 2, only the order-2 pack is
    // checked here.
    c.packs.filter { !it.isSide && it.id in earned }.maxByOrNull { it.meta.order }
        ?.let { pack -> pack.puzzles.map { c.globalIndex(it) }.firstOrNull(::unsewn)?.let { return it } }
    // Last resort: anything open and unsewn, in puzzle order.
    return c.puzzles.indices.firstOrNull { unsewn(it) && c.packOf(c.puzzles[it]).id in open }
}
