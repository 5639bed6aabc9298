/*
 * Runs a command, or the cell's own source text when none is given, through
 * JupyterCellExecutionManager and blocks the caller on a CompletableFuture until the kernel
 * finishes. A status of IDLE or ERROR completes the future. A failure reported to the error
 * callback either completes it exceptionally or completes it normally, depending on
 * propagateError. Stream and error outputs become newline-terminated text for the optional
 * OutputConsumer, and every other callback is ignored. The future is never reset, so a second
 * executeAndWait on the same instance does not wait.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.lang.invoke.MethodHandles
import java.util.concurrent.CompletableFuture
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterCellExecutionCallback
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterInputRequestMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage
import org.jetbrains.plugins.notebooks.jupyter.debugger.OutputConsumer
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterErrorOutput
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputsBase
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterStreamOutput
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

open class JupyterMessageResultWaiter(val project: Project, val cell: JupyterPsiCell, var command: String?, private val output: OutputConsumer?) {
  private val latch = CompletableFuture<Unit>()


  companion object {
    val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }

  fun executeAndWait(ignoreOutput: Boolean = true, cleanOutput: Boolean = true, logTimeoutError: Boolean = true,
                     silent: Boolean = false, propagateError: Boolean = true) {
    ApplicationManager.getApplication().runReadAction {
      // The resolved source is stored back into command, so later calls and the timeout log reuse
      // it. Reading PSI text needs the surrounding read action.
      if (command == null) command = cell.source.text
      JupyterCellExecutionManager.getInstance(project).executeCode(
        command,
        cell,
        ignoreOutput,
        cleanOutput,
        { error: Throwable ->
          if (propagateError) latch.completeExceptionally(error)
          else cellExecutionFinished()
        },
        object : JupyterCellExecutionCallback {
          override fun onUpdateOutput(message: JupyterMessage) {
            onMessageOutput(message)
          }

          override fun onStatus(message: JupyterStatusMessage) {
            if (message.executionState == JupyterStatusMessage.JupyterExecutionState.IDLE) {
              cellExecutionFinished()
            }
            // ERROR is logged and then ends the wait just like IDLE, so the caller is not left
            // blocked.
            if (message.executionState == JupyterStatusMessage.JupyterExecutionState.ERROR) {
              LOG.error("Received ERROR status in Variables View")
              cellExecutionFinished()
            }
          }

          override fun onExecuteReply(message: JupyterMessage) = Unit
          override fun onExecuteInput(message: JupyterMessage) = Unit
          override fun onDisplayData(message: JupyterMessage) = Unit
          override fun onClearOutput(message: JupyterMessage) = Unit
          override fun onInputRequest(message: JupyterInputRequestMessage) = Unit
          override fun onInspectReply(message: JupyterMessage) = Unit
          override fun onCompleteReply(message: JupyterMessage) = Unit
        }, silent)
    }

    try {
      // If the future was completed exceptionally, get throws ExecutionException, which is not
      // caught here and reaches the caller.
      latch.get()
    }
    catch (e: InterruptedException) {
      // An interrupted wait is only logged and the method returns normally without the result.
      if (logTimeoutError) {
        LOG.warn("Command  waiting finished: $command")
      }
    }
  }

  protected open fun onMessageOutput(message: JupyterMessage) {
    // Stream text ["a", "b"] becomes "a\nb\n", and other output kinds give an empty string that is
    // still passed to the consumer.
    val text = when (val output = JupyterOutputsBase.fromMessage(message)) {
      is JupyterStreamOutput -> output.text.joinToString("\n", postfix="\n")
      is JupyterErrorOutput -> output.traceback.joinToString("\n", postfix="\n")
      else -> ""
    }
    this.output?.handle(text)
  }

  /**
   * complete has no effect on an already completed future, so an IDLE status after an ERROR status
   * is harmless.
   */
  private fun cellExecutionFinished() {
    latch.complete(Unit)
  }
}
