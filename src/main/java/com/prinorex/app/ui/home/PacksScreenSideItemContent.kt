package com.prinorex.app.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.prinorex.app.data.Pack

internal class PacksScreenSideItemContent(
  private val items: List<PackRow>,
  private val onPack: (Pack) -> Unit,
) {
  @Composable
  public operator fun invoke(
    lazyItemScope: LazyItemScope,
    index: Int,
  ) {
    // Index must be within the side packs; the row is drawn as one PackCard.
    val pack: PackRow = items.get(index)
    PackCard(pack, onPack)
  }
}
