package com.prinorex.app.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import com.prinorex.app.data.Pack
import com.prinorex.app.data.RemoteVersion
import com.prinorex.app.data.UpdateStage

internal class PacksScreenKtLambda4(
  private val version: RemoteVersion?,
  private val list: List<PackRow>,
  private val onFirst: () -> Unit,
  private val index: Int,
  private val onSecond: () -> Unit,
  private val stage: UpdateStage,
  private val onThird: () -> Unit,
  private val onPack: (Pack) -> Unit,
) : Function1<LazyListScope, Unit> {
  public override fun invoke(lazyListScope: LazyListScope) {
    // Passes every captured value through unchanged, but the receiving LazyListScope goes last, so
    // argument order differs from the constructor.
    addPackItems(
      version,
      list,
      onFirst,
      index,
      onSecond,
      stage,
      onThird,
      onPack,
      lazyListScope,
    )
  }
}
