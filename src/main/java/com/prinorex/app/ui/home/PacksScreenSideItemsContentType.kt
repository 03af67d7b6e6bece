package com.prinorex.app.ui.home

internal class PacksScreenSideItemsContentType(
  private val contentType: Function1<PackRow, Any?>,
  private val items: List<PackRow>,
) : Function1<Int, Any?> {
  /**
   * Same lookup as PacksScreenItemsContentType, for the side packs; a null content type is allowed.
   */
  public override fun invoke(index: Int): Any? {
    return contentType.invoke(items.get(index))
  }
}
