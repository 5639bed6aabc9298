package com.jetbrains.rdserver.codeInsight

import com.jetbrains.rd.util.lifetime.LifetimeDefinition

private class ShowHintLambda(
  private val onHintHidden: Runnable?,
  private val hintLifetime: LifetimeDefinition
) : (Unit) -> Unit {
  override fun invoke(it: Unit) {
    // The callback only runs while the host provides a key
    if (BackendCtrlClickHost.decodeKey() != null) {
      onHintHidden?.run()
    }
    hintLifetime.terminate()
  }
}
