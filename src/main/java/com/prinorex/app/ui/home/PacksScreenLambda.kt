package com.prinorex.app.ui.home

import androidx.compose.runtime.Composable
import com.prinorex.app.data.Pack
import com.prinorex.app.data.RemoteVersion
import com.prinorex.app.data.UpdateStage

internal class PacksScreenKtLambda5(
  private val list: List<PackRow>,
  private val index: Int,
  private val version: RemoteVersion?,
  private val stage: UpdateStage,
  private val onFirst: () -> Unit,
  private val onPack: (Pack) -> Unit,
  private val onSecond: () -> Unit,
  private val onThird: () -> Unit,
) {
  @Composable
  public operator fun invoke() {
    // Takes no arguments; every input comes from the captured values, passed to PacksScreen in
    // constructor order.
    PacksScreen(
      list,
      index,
      version,
      stage,
      onFirst,
      onPack,
      onSecond,
      onThird,
    )
  }
}
