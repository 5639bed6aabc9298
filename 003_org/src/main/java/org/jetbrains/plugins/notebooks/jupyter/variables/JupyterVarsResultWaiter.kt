/*
 * Runs one command on the notebook kernel through the base waiter and collects what the kernel
 * sends back into two buffers. Stream and error messages go to one buffer, and display data goes
 * to the other. executeAndGetOutput waits for execution to finish and then returns the buffer that
 * matches the requested output type. For DISPLAY, it falls back to the stream text when no display
 * data arrived.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.python.debugger.pydev.tables.CommandOutputType
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterExecutionTask
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterMessageResultWaiter
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessageType
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterErrorOutput
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterOutputsBase
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterStreamOutput
import org.jetbrains.plugins.notebooks.jupyter.tables.newapi.elementToString
import org.jetbrains.plugins.notebooks.jupyter.tables.newapi.isPandasDataFrame
import org.jetbrains.plugins.notebooks.tables.ExternalTableDataProviderFactory

class JupyterVarsResultWaiter(
  project: Project,
  notebookVirtualFile: VirtualFile,
  command: String,
) : JupyterMessageResultWaiter(project, notebookVirtualFile, command, null) {

  /**
   * Error tracebacks are joined line by line with a trailing newline, so ["a", "b"] appends
   * "a\nb\n". Stream text chunks are joined with no separator.
   */
  private val streamOutput = StringBuilder()

  override fun onMessageOutput(message: JupyterMessage) {
    if (message.header.messageType == JupyterMessageType.STREAM || message.header.messageType == JupyterMessageType.ERROR) {
      streamOutput.append(JupyterOutputsBase.fromMessage(message).let { out ->
        when(out) {
          is JupyterStreamOutput -> out.text.joinToString(separator = "")
          is JupyterErrorOutput -> out.traceback.joinToString(separator = "\n", postfix = "\n")
          else -> ""
        }
      })
    }
  }

  private val displayOutput = StringBuilder()

  override fun onMessageDisplay(message: JupyterMessage) {
    // Messages whose content has no object-valued "data" field are ignored.
    val dataObject = (message.messageContent.get("data") as? ObjectNode) ?: return
    // A pandas frame contributes only its text/html entry. Data that any registered external table
    // provider can parse is kept as the full JSON text. Anything else goes through
    // elementToString.
    val dataStr = if (dataObject.isPandasDataFrame()) {
      elementToString(dataObject.get("text/html"))
    }
    else {
      val externalDataProvider = ExternalTableDataProviderFactory.EP_NAME.extensionList
        .firstNotNullOfOrNull { it.getDataProviderCapableToParseDataOrNull(dataObject.toString()) }
      if (externalDataProvider != null) {
        dataObject.toString()
      }
      else {
        elementToString(dataObject)
      }
    }
    displayOutput.append(dataStr)
  }

  /**
   * The buffers are never cleared here, so a second call on the same instance appends to the
   * output of the first.
   */
  suspend fun executeAndGetOutput(outputType: CommandOutputType, options: JupyterExecutionTask.Options): String {
    executeAndWait(options)
    return when (outputType) {
      CommandOutputType.STREAM -> streamOutput.toString()
      CommandOutputType.DISPLAY -> displayOutput.toString().ifEmpty { streamOutput.toString() }
    }
  }
}
