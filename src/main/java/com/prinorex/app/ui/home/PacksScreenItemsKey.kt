/*
 * Turns a list index into a non-null key by applying key to that row.
 */
package com.prinorex.app.ui.home

internal class PacksScreenItemsKey(
  private val key: Function1<PackRow, Any>,
  private val items: List<PackRow>,
) : Function1<Int, Any> {
  public override fun invoke(index: Int): Any {
    return key.invoke(items.get(index))
  }
}
