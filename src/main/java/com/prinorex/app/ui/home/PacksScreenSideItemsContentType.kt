package com.prinorex.app.ui.home

internal class PacksScreenItemsContentType2(
  private val contentType: Function1<PackRow, Any?>,
  private val items: List<PackRow>,
) : Function1<Int, Any?> {
  /**
   * Same lookup as PacksScreenItemsContentType; a null content type is allowed.
   */
  public override fun invoke(index: Int): Any? {
    return contentType.invoke(items.get(index))
  }
}
