/*
 * Shows the player's friends with each one's puzzle progress, plus a box for adding a friend by
 * username. FriendsScreen keeps the screen's state: typed name, status message, offline notice and
 * busy flag. It runs refresh once, then hands that state to friendsScreenItems, which builds the
 * list rows. Submitting a name goes through friendsScreenSubmit. Each card gets its counts from
 * progressOf. The add, remove and refresh callbacks each return a message or null, and that
 * message is written straight into status or offline.
 */
package com.prinorex.app.ui.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.prinorex.app.data.Content
import com.prinorex.app.data.Friend
import com.prinorex.app.ui.sew.StitchSample
import com.prinorex.app.ui.sew.StitchedButton
import com.prinorex.app.ui.sew.linen
import com.prinorex.app.ui.sew.stitchedEdge
import com.prinorex.app.ui.theme.Sew
import com.prinorex.app.ui.theme.Figtree
import com.prinorex.app.ui.theme.Fraunces
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/*
 * The friends list: everyone you've added or who has added you, with the
 * progress each of them has made.
 */

/**
 * Per-friend progress, derived from the friend's progress rows. A solve only
 * counts when its fingerprint matches the puzzle's current one; a pack counts
 * as a finished quilt when every puzzle in it is sewn.
 */
public fun Content.progressOf(friend: Friend): FriendProgress {
    // Index the friend's solves by id once; the fingerprint check is the point.
    val solved = friend.progress.filter { it.solved }.associateBy { it.puzzleId }
    // A puzzle is sewn only when the friend's solved row for its id carries the puzzle's current
    // fingerprint. If two solved rows share an id, associateBy keeps the later one. For example,
    // with puzzles A (fingerprint x) and B (fingerprint y), a friend who solved A under x and B
    // under an older z gets sewn = {A}.
    val sewn = puzzles.filter { p -> solved[p.id]?.fingerprint == p.fingerprint }.map { it.id }.toSet()
    // `all` is true for an empty pack, so a pack with no puzzles is counted as a finished quilt.
    val quilts = packs.filter { pack -> pack.puzzles.all { it.id in sewn } }
    // The count is the size of a set of ids, so each puzzle counts once however many rows the
    // friend has for it.
    return FriendProgress(sewn.size, quilts)
}

/**
 * Owns the screen state in remember so it survives recomposition, and passes the MutableState
 * holders down so the list items can read and write them.
 */
@Composable
fun FriendsScreen(
    content: Content,
    friends: List<Friend>,
    me: String,
    refresh: suspend () -> String?,
    add: suspend (String) -> String?,
    remove: suspend (String) -> String?,
    onBack: () -> Unit,
) {
    // Sends the system back gesture to onBack instead of the default handling.
    BackHandler(onBack = onBack)
    val input = remember { mutableStateOf("") }
    // Message shown under the add box: an add error, a confirmation, or whatever add or remove
    // returned from a card.
    val status = remember { mutableStateOf<String?>(null) }
    // Non-null after refresh reports a problem; the list then says it is showing the last known
    // friends.
    val offline = remember { mutableStateOf<String?>(null) }
    // True while an add from the text box is running; friendsScreenSubmit uses it to ignore repeat
    // submits.
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Keyed on Unit, so refresh runs once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { offline.value = refresh() }

    // linen comes before safeDrawingPadding, so the background fills behind the system bars while
    // the rows stay inside them. imePadding keeps the add box above the keyboard.
    LazyColumn(
        Modifier
            .fillMaxSize()
            .linen()
            .safeDrawingPadding()
            .imePadding(),
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) { friendsScreenItems(friends, onBack, me, scope, add, input, busy, offline, status, content, remove, this) }
}

/** Adds the typed name; the error, or a confirmation, becomes the status message. */
internal fun friendsScreenSubmit(
    scope: CoroutineScope,
    name: MutableState<String>,
    busy: MutableState<Boolean>,
    add: suspend (String) -> String?,
    message: MutableState<String?>,
) {
    // Surrounding spaces are dropped, so "  ann " is sent as "ann". A blank entry becomes empty
    // and is ignored on the next line.
    val user = name.value.trim()
    // Both the keyboard Done action and the Add button call this, so the busy check stops a second
    // add of the same name while one is still running.
    if (busy.value || user.isEmpty()) return
    busy.value = true
    // busy is set before the launch and cleared at the end of the coroutine, so it covers the
    // whole suspend call to add.
    scope.launch {
        val err = add(user)
        message.value = if (err != null) err else "Added $user."
        // The text is kept when add fails, so the user can correct the name. It is cleared only
        // after a successful add.
        if (err == null) name.value = ""
        busy.value = false
    }
}

/** The friends list's items: header, add box, offline notice, empty state and one card per friend. */
internal fun friendsScreenItems(
    friends: List<Friend>,
    onBack: () -> Unit,
    me: String,
    scope: CoroutineScope,
    add: suspend (String) -> String?,
    input: MutableState<String>,
    busy: MutableState<Boolean>,
    offline: MutableState<String?>,
    status: MutableState<String?>,
    content: Content,
    remove: suspend (String) -> String?,
    list: LazyListScope,
) {
    // One lambda serves both the Done key and the Add button, so both paths go through the same
    // trim and busy checks.
    val submit = { friendsScreenSubmit(scope, input, busy, add, status) }
    with(list) {
        item {
            Spacer(Modifier.height(8.dp))
        }
        item {
            Row(
                Modifier.fillMaxWidth().padding(start = 6.dp, top = 8.dp, end = 18.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) { Text("‹", fontSize = 30.sp, color = Sew.ink) }
                Column(Modifier.weight(1f)) {
                    Text(
                        "Friends",
                        fontFamily = Fraunces,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 30.sp,
                        color = Sew.ink,
                    )
                    Text(
                        "You're $me. Friends add you by that name.",
                        fontFamily = Figtree,
                        fontSize = 13.sp,
                        color = Sew.inkFaint,
                    )
                }
            }
        }
        item {
            Column(
                Modifier
                    .padding(horizontal = 18.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(14.dp))
                    .background(Sew.card)
                    .drawBehind { stitchedEdge(Color(0x4D6B5434), 5.dp, 10.dp) }
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text(
                    "Add a friend",
                    fontFamily = Fraunces,
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 20.sp,
                    color = Sew.ink,
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Typing clears the status, so an old error or confirmation does not stay next
                    // to a new name.
                    SewField(
                        value = input.value,
                        onValueChange = {
                            input.value = it
                            status.value = null
                        },
                        label = "Their username",
                        options = KeyboardOptions(
                            capitalization = KeyboardCapitalization.None,
                            autoCorrectEnabled = false,
                            keyboardType = KeyboardType.Ascii,
                            imeAction = ImeAction.Done,
                        ),
                        actions = KeyboardActions(onDone = { submit() }),
                        modifier = Modifier.weight(1f),
                    )
                    Spacer(Modifier.width(10.dp))
                    // While busy, the label shows an ellipsis. The button can still be clicked,
                    // but submit returns early.
                    StitchedButton(
                        label = if (busy.value) "…" else "Add",
                        onClick = submit,
                        modifier = Modifier.width(88.dp),
                        height = 52.dp,
                    )
                }
                status.value?.let {
                    Text(
                        it,
                        fontFamily = Figtree,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 14.sp,
                        color = Sew.plum,
                    )
                }
            }
        }
        // This row exists only when refresh returned a message, and the message becomes the start
        // of the sentence.
        offline.value?.let { notice ->
            item {
                Text(
                    "$notice Showing your friends as they were last time.",
                    modifier = Modifier.padding(horizontal = 24.dp),
                    fontFamily = Figtree,
                    fontSize = 13.sp,
                    color = Sew.inkFaint,
                )
            }
        }
        // The empty-state row is added only for an empty list; the items call below then adds
        // nothing.
        if (friends.isEmpty()) {
            item {
                Text(
                    "No friends yet.",
                )
            }
        }
        // Rows are keyed by username, so Compose keeps each card's identity when the list changes
        // order. Usernames must be unique, because LazyColumn rejects duplicate keys.
        items(friends, key = { it.username }) { friend ->
            FriendCard(
                friend = friend,
                progress = content.progressOf(friend),
                onAdd = { scope.launch { status.value = add(friend.username) } },
                onRemove = { scope.launch { status.value = remove(friend.username) } },
            )
        }
    }
}

/**
 * Draws one friend's card from already computed progress. The caller decides what onAdd and
 * onRemove do.
 */
@Composable
internal fun FriendCard(
    friend: Friend,
    progress: FriendProgress,
    onAdd: () -> Unit,
    onRemove: () -> Unit,
) {
    Column(
        Modifier
            .padding(horizontal = 18.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Sew.card)
            .drawBehind { stitchedEdge(Color(0x4D6B5434), 5.dp, 10.dp) }
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                friend.username,
                Modifier.weight(1f),
                fontFamily = Fraunces,
                fontWeight = FontWeight.SemiBold,
                fontSize = 21.sp,
                color = Sew.ink,
            )
            // The badge shows only when the link is one-sided from their side: they added you and
            // you have not added them back.
            if (friend.addedYou && !friend.youAdded) {
                Box(
                    Modifier
                        .clip(RoundedCornerShape(6.dp))
                        .background(Sew.gold)
                        .padding(horizontal = 8.dp, vertical = 3.dp),
                ) {
                    Text(
                        "Added you",
                        fontFamily = Figtree,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 12.sp,
                        color = Sew.goldInk,
                    )
                }
            }
        }
        // Joins a puzzle phrase and an optional quilt phrase. For example, sewn 3 with one quilt
        // gives "3 puzzles sewn · 1 quilt finished", and sewn 0 with no quilts gives "Nothing sewn
        // yet".
        val summary = when {
            progress.sewn == 0 -> "Nothing sewn yet"
            progress.sewn == 1 -> "1 puzzle sewn"
            else -> "${progress.sewn} puzzles sewn"
        } + when {
            progress.quilts.isEmpty() -> ""
            progress.quilts.size == 1 -> " · 1 quilt finished"
            else -> " · ${progress.quilts.size} quilts finished"
        }
        Text(
            summary,
            fontFamily = Figtree,
            fontSize = 14.sp,
            color = Sew.inkSoft,
        )
        // Draws one small stitch swatch per finished pack. The thread colour comes from threadFor
        // on that pack's stitch.
        if (progress.quilts.isNotEmpty()) {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                for (quilt in progress.quilts) {
                    StitchSample(
                        stitch = quilt.meta.stitch,
                        thread = threadFor(quilt.meta.stitch),
                        fabric = Color(0x406B5434),
                        modifier = Modifier.height(28.dp).width(44.dp),
                    )
                }
            }
        }
        // Someone who added you can be added back; otherwise the friend can be removed.
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // The choice depends only on youAdded: a friend you added always gets Remove, whether
            // or not they added you.
            if (!friend.youAdded) {
                TextButton(onClick = onAdd) { Text("Add back") }
            } else {
                TextButton(onClick = onRemove) { Text("Remove") }
            }
        }
    }
}
