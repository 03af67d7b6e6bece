/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.prinorex.app.ui.home

internal object PacksScreenItemsNullContentType : Function1<Any?, Void?> {
  public override fun invoke(value: Any?): Void? {
    return null
  }
}
