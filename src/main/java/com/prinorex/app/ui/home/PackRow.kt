package com.prinorex.app.ui.home

import com.prinorex.app.data.Pack

/** One card on the packs list: the pack, how many of its puzzles are sewn, whether it is open,
 *  and the hint shown while it is locked. */
class PackRow(val pack: Pack, val solved: Int, val open: Boolean, val unlockHint: String?)
