package com.prinorex.app.ui.home

internal class PacksScreenSideItemsKey(
  private val key: Function1<PackRow, Any>,
  private val items: List<PackRow>,
) : Function1<Int, Any> {
  /**
   * Same lookup as PacksScreenItemsKey, for the side packs: the row at index, then its key.
   */
  public override fun invoke(index: Int): Any {
    return key.invoke(items.get(index))
  }
}
