package com.prinorex.app.ui.home

/** Default content type for list items: none. */

object FriendsScreenDefaultContentType : Function1<Any?, Any?> {

    /**
     * Returns null for every item, so all rows share one content type.
     */
    public override fun invoke(i: Any?): Void? = null
}
