/*
 * Replays command start and finish markers carried by RdCmdItem into the local
 * ForeignCommandProcessor. perform dispatches on the descriptor's type, RdCmdModelSupport turns
 * the descriptor into a command event, and the processor's matching start or finish call receives
 * it.
 */
package com.jetbrains.rd.platform.codeWithMe.undo

import com.intellij.openapi.command.impl.ForeignCommandProcessor
import com.jetbrains.rd.ide.model.RdCmdItem
import com.jetbrains.rd.ide.model.RdPatchCmdFinish
import com.jetbrains.rd.ide.model.RdPatchCmdStart
import com.jetbrains.rd.platform.undo.RdCmdModelSupport

internal class RdCmdItemHandler(private val modelSupport: RdCmdModelSupport) {

  fun perform(item: RdCmdItem) {
    // Descriptors that are neither RdPatchCmdStart nor RdPatchCmdFinish match no branch and are
    // ignored.
    when (val descriptor = item.descriptor) {
      is RdPatchCmdStart -> startCommand(descriptor)
      is RdPatchCmdFinish -> finishCommand(descriptor)
    }
  }

  private fun startCommand(cmdStart: RdPatchCmdStart) {
    val event = modelSupport.getCmdEvent(cmdStart)
    ForeignCommandProcessor.getInstance().startCommand(event)
  }

  private fun finishCommand(cmdFinish: RdPatchCmdFinish) {
    val event = modelSupport.getCmdEvent(cmdFinish)
    ForeignCommandProcessor.getInstance().finishCommand(event)
  }

}
