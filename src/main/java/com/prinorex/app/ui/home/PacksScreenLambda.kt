package com.prinorex.app.ui.home

import androidx.compose.runtime.Composable
import com.prinorex.app.data.Pack
import com.prinorex.app.data.RemoteVersion
import com.prinorex.app.data.UpdateStage

internal class PacksScreenLambda(
  private val rows: List<PackRow>,
  private val sewn: Int,
  private val version: RemoteVersion?,
  private val updateStage: UpdateStage,
  private val onUpdate: () -> Unit,
  private val onPack: (Pack) -> Unit,
  private val onSettings: () -> Unit,
  private val onHowToPlay: () -> Unit,
) {
  @Composable
  public operator fun invoke() {
    // Takes no arguments; every input comes from the captured values, passed to PacksScreen in
    // constructor order.
    PacksScreen(
      rows,
      sewn,
      version,
      updateStage,
      onUpdate,
      onPack,
      onSettings,
      onHowToPlay,
    )
  }
}
