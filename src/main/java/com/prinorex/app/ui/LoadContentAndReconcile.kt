package com.prinorex.app.ui

import android.content.Context
import com.prinorex.app.data.Content
import com.prinorex.app.data.ProgressStore

/** Loads the content and reconciles stored progress with its puzzles plus
 * every lab trial's puzzles. */
fun loadContentAndReconcile(context: Context, store: ProgressStore): Content {
    val c = Content.load(context)
    // Lab trial puzzles are passed too, so their stored progress is reconciled along with the main
    // puzzles.
    val all = c.puzzles + c.lab.flatMap { it.puzzles }
    store.reconcile(all)
    return c
}
