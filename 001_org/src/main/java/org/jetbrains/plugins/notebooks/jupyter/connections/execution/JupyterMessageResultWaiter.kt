/*
 * Runs code for a notebook cell through JupyterCellExecutionManager and blocks the caller until
 * the kernel reports IDLE or ERROR. A CompletableFuture serves as a one-shot latch: the status
 * callback completes it normally, and when propagateError is set, a failure passed to
 * executeCode's error handler completes it exceptionally. Output messages are turned into text and
 * passed to the optional consumer, and subclasses can change that by overriding onMessageOutput.
 * The latch is never reset, so once it has completed, later calls to executeAndWait don't wait.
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
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

open class JupyterMessageResultWaiter(val project: Project,
                                      val cell: JupyterCell,
                                      var command: String?,
                                      private val output: OutputConsumer?) {
  /**
   * Completes at most once; further complete calls after IDLE or ERROR have no effect.
   */
  private val latch = CompletableFuture<Unit>()

  // Executes the command (or the cell source) and blocks until the kernel reports IDLE or ERROR
  fun executeAndWait(ignoreOutput: Boolean = true,
                     cleanOutput: Boolean = true,
                     logTimeoutError: Boolean = true,
                     silent: Boolean = false,
                     propagateError: Boolean = true) {
    // Reading cell.source and submitting the code both happen inside a read action.
    ApplicationManager.getApplication().runReadAction {
      // The default is stored in the field, so later calls reuse the same command text.
      if (command == null) command = cell.source.text
      val instance = JupyterCellExecutionManager.getInstance(project)

      val callback = object : JupyterCellExecutionCallback {
        override fun onStatus(message: JupyterStatusMessage) {
          if (message.executionState == JupyterStatusMessage.JupyterExecutionState.IDLE) {
            cellExecutionFinished()
          }
          if (message.executionState == JupyterStatusMessage.JupyterExecutionState.ERROR) {
            // ERROR also releases the latch, so the waiting thread is not left blocked.
            LOG.error("Received ERROR status in Variables View")
            cellExecutionFinished()
          }
        }


        override fun onExecuteInput(message: JupyterMessage) {
        }

        override fun onUpdateOutput(message: JupyterMessage) {
          onMessageOutput(message)
        }

        override fun onExecuteReply(message: JupyterMessage) {}

        override fun onDisplayData(message: JupyterMessage) {}

        override fun onClearOutput(message: JupyterMessage) {}

        override fun onInputRequest(message: JupyterInputRequestMessage) {}

        override fun onInspectReply(message: JupyterMessage) {}

        override fun onCompleteReply(message: JupyterMessage) {}
      }
      instance.executeCode(command, cell, ignoreOutput, cleanOutput, { e ->
        if (propagateError) {
          // With propagateError false, a failure leaves the latch alone, and only a status message
          // can release the wait.
          latch.completeExceptionally(e)
        }
      }, callback, silent)
    }

    try {
      // Waits with no timeout. An exceptional completion makes get throw ExecutionException, which
      // is not caught here and reaches the caller.
      latch.get()
    }
    catch (e: InterruptedException) {
      if (logTimeoutError) {
        LOG.warn("Command  waiting finished: $command")
      }
    }
  }


  protected open fun onMessageOutput(message: JupyterMessage) {
    val out = JupyterOutputsBase.fromMessage(message)
    // Each entry is joined with a newline and followed by one more, so ["a", "b"] becomes
    // "a\nb\n". Other output kinds give an empty string, which is still handed to the consumer.
    val text = when (out) {
      is JupyterStreamOutput -> out.text.joinToString("\n", postfix = "\n")
      is JupyterErrorOutput -> out.traceback.joinToString("\n", postfix = "\n")
      else -> ""
    }
    output?.handle(text)
  }


  /**
   * Releases executeAndWait; it is called from the status callback and can be called from
   * elsewhere in the module.
   */
  internal fun cellExecutionFinished() {
    latch.complete(Unit)
  }

  companion object {
    /**
     * lookupClass resolves to JupyterMessageResultWaiter, so log entries carry that class name.
     */
    val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())
  }
}
