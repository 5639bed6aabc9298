/*
 * Turns a successful presentation reply into a live subscription that passes each property value
 * to ComputePresentationValueHandler for the node.
 */
package com.jetbrains.thinclient.debugger

import com.intellij.xdebugger.frame.XValueNode
import com.jetbrains.codeWithMe.model.LiveProperties
import com.jetbrains.rd.framework.RdTaskResult

class ComputePresentationResultHandler(private val namedValue: ThinClientNamedValue, private val node: XValueNode) :
  (RdTaskResult<LiveProperties>) -> Unit {
  override fun invoke(propertiesResult: RdTaskResult<LiveProperties>) {
    // Faulted and cancelled results are ignored
    if (propertiesResult is RdTaskResult.Success) {
      // The subscription lasts only as long as namedValue.lifetime, so updates stop once it ends.
      propertiesResult.value.value.advise(namedValue.lifetime, ComputePresentationValueHandler(namedValue, node))
    }
  }
}
