/*
 * Adapts a per-friend content-type function into an index-based one by looking up items[index].
 */
package com.prinorex.app.ui.home

import com.prinorex.app.data.Friend

class FriendsScreenContentTypeAt(
    private val contentType: Function1<Friend, Any?>,
    private val items: List<Friend>
) : Function1<Int, Any?> {
    public override fun invoke(index: Int): Any? = contentType(items[index])
}
