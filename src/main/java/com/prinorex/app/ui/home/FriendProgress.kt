package com.prinorex.app.ui.home

import com.prinorex.app.data.Pack

/** A friend's progress: how many are sewn and which quilts. */
class FriendProgress(val sewn: Int, val quilts: List<Pack>)
