/*
 * Captures the pack rows, version, update stage, sewn and the callbacks, and when invoked with a
 * LazyListScope passes them all to addPackItems to fill that list.
 */
package com.prinorex.app.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import com.prinorex.app.data.Pack
import com.prinorex.app.data.RemoteVersion
import com.prinorex.app.data.UpdateStage

internal class PacksScreenLazyListLambda(
  private val version: RemoteVersion?,
  private val rows: List<PackRow>,
  private val onUpdate: () -> Unit,
  private val sewn: Int,
  private val onSettings: () -> Unit,
  private val updateStage: UpdateStage,
  private val onHowToPlay: () -> Unit,
  private val onPack: (Pack) -> Unit,
) : Function1<LazyListScope, Unit> {
  public override fun invoke(lazyListScope: LazyListScope) {
    // The scope goes last; the other arguments keep this constructor's order, which differs from
    // PacksScreenLambda's.
    addPackItems(
      version,
      rows,
      onUpdate,
      sewn,
      onSettings,
      updateStage,
      onHowToPlay,
      onPack,
      lazyListScope,
    )
  }
}
