package com.jetbrains.rdserver.codeInsight

import com.intellij.ui.LightweightHint
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

private class ShowHintWithContextLambda(
  private val hint: LightweightHint,
  private val onHintHidden: Runnable?,
  private val hintLifetime: LifetimeDefinition
) : (Unit) -> Unit {
  override fun invoke(it: Unit) {
    hint.hide()
    // The callback only runs while the host provides a key
    if (BackendCtrlClickHost.decodeKey() != null) {
      onHintHidden?.run()
    }
    hintLifetime.terminate()
  }
}
