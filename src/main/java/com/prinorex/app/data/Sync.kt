/*
 * Pushes locally solved puzzle progress to the server and merges the rows it returns back into the
 * progress store. It also keeps the friends list cached in shared preferences. Each friend
 * operation ends in saveFriends, which stores the list as JSON and updates the state flow, so
 * observers of friends see the last fetched or cleared list.
 */
package com.prinorex.app.data

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

class Sync(context: Context, private val api: Api) {
    private val prefs: SharedPreferences = context.getSharedPreferences("friends", Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Seeded synchronously from preferences at construction, so the flow has a value before any
     * network call.
     */
    private val _friends = MutableStateFlow(loadFriends())
    val friends: StateFlow<List<Friend>> = _friends

    suspend fun progress(content: Content, store: ProgressStore): Boolean {
        // Only attempts marked sewn are sent; best taps and ms are null when there is no best, and
        // updatedAt is sent as a double.
        val local = content.puzzles.mapNotNull { puzzle ->
            val a = store.attempt(puzzle)
            a?.takeIf { it.sewn }?.let {
                ProgressRow(puzzle.id, puzzle.fingerprint, true, a.best?.taps, a.best?.ms, a.updatedAt.toDouble())
            }
        }
        val byId = content.puzzles.associateBy { it.id }
        var changed = false
        // A returned row is applied only when its puzzle exists here, its fingerprint matches and
        // it is solved.
        api.pushProgress(local).forEach { row ->
            val puzzle = byId[row.puzzleId] ?: return@forEach
            if (row.fingerprint != puzzle.fingerprint || !row.solved) return@forEach
            val existing = store.attempt(puzzle)
            val next = if (existing == null) {
                // Solved on another device but never opened here: start from an empty board.
                Attempt(
                    puzzle.fingerprint,
                    List(puzzle.tiles.size) { 0 },
                    row.bestTaps ?: 0,
                    row.bestMs ?: 0L,
                    true,
                    everSolved = true,
                    best = row.best,
                    updatedAt = row.lastPlayedAt.toLong(),
                )
            } else {
                existing.copy(everSolved = true, best = better(existing.best, row.best))
            }
            // The result is true only when at least one attempt actually differed and was saved.
            if (next != existing) {
                store.save(puzzle, next)
                changed = true
            }
        }
        return changed
    }

    suspend fun refreshFriends(): List<Friend> {
        val next = api.friends()
        saveFriends(next)
        return next
    }

    suspend fun addFriend(username: String): String? {
        val result = api.addFriend(username)
        // The friends list is refetched so the flow reflects the server, and the add result is
        // returned unchanged.
        refreshFriends()
        return result
    }

    suspend fun removeFriend(username: String) {
        api.removeFriend(username)
        refreshFriends()
    }

    /**
     * Clears the cache and flow locally without calling the server.
     */
    fun forget() {
        saveFriends(emptyList())
    }

    private fun loadFriends(): List<Friend> {
        val raw = prefs.getString("list", null) ?: return emptyList()
        // A missing or undecodable stored list yields an empty list instead of throwing.
        return runCatching { json.decodeFromString(ListSerializer(Friend.serializer()), raw) }.getOrDefault(emptyList())
    }

    private fun saveFriends(next: List<Friend>) {
        prefs.edit()
            .putString("list", json.encodeToString(ListSerializer(Friend.serializer()), next))
            .apply()
        _friends.value = next
    }
}
