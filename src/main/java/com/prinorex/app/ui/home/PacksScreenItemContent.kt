/*
 * Draws the lazy-list item at an index as one PackCard, forwarding the captured onPack click
 * callback.
 */
package com.prinorex.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.prinorex.app.data.Pack

internal class PacksScreenItemContent(
  private val items: List<PackRow>,
  private val onPack: (Pack) -> Unit,
) {
  @Composable
  public operator fun invoke(
    lazyItemScope: LazyItemScope,
    index: Int,
  ) {
    // The index must lie within items, or get throws.
    val pack: PackRow = items.get(index)
    PackCard(pack, onPack)
  }
}
