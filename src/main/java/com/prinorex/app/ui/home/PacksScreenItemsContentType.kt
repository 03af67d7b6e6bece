/*
 * Turns a list index into a content type by applying contentType to the row there.
 */
package com.prinorex.app.ui.home

internal class PacksScreenItemsContentType(
  private val contentType: Function1<PackRow, Any?>,
  private val items: List<PackRow>,
) : Function1<Int, Any?> {
  public override fun invoke(index: Int): Any? {
    return contentType.invoke(items.get(index))
  }
}
