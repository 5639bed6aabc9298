/*
 * Starts a Jupyter server process and reads its stderr for the URL it serves at and its notebook
 * directory. A listener added at construction joins output chunks into whole lines under a lock on
 * stderrData and hands them to readLine. The first URL line fixes connectionParameters and
 * triggers onInit. Termination without such a line reports the collected stderr through
 * onInitError before onTerminate runs.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Key
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler

/**
 * Runs a managed Jupyter notebook server and reads its log: once the server prints the URL it serves at, [connectionParameters]
 * hold that URL and its token and [onInit] is called; if the process ends first, [onInitError].
 */
class JupyterNotebookProcessHandler(
  commandLine: GeneralCommandLine,
  private val onInit: (JupyterNotebookProcessHandler) -> Unit = {},
  private val onTerminate: (JupyterNotebookProcessHandler, ProcessEvent) -> Unit = { _, _ -> },
  private val onInitError: (Exception, JupyterNotebookProcessHandler) -> Unit = { _, _ -> },
) : OSProcessHandler(commandLine) {

  // Volatile because readLine writes it on the thread that delivers output while callbacks and
  // callers read it elsewhere; readLine sets it only while it is still null, so it is set at most
  // once.
  @Volatile
  var connectionParameters: JupyterConnectionParameters? = null
    private set

  @Volatile
  var serverPath: String? = null
    private set

  private val stderrData = StringBuilder()
  private val pendingLine = StringBuilder()

  init {
    addProcessListener(object : ProcessAdapter() {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        if (outputType != ProcessOutputTypes.STDERR) return
        val lines = synchronized(stderrData) {
          // Holds at most 8 KiB of recent output: with 8000 chars held and 500 arriving, 8500 >
          // 8192, so the buffer is cleared and then holds just the new 500.
          if (stderrData.length + event.text.length > STDERR_DATA_MAX_CAPACITY) stderrData.setLength(0)
          stderrData.append(event.text)
          pendingLine.append(event.text)
          // Only text up to the last newline is split; the rest waits for the next chunk, so "ab"
          // then "c\nde" yields the line "abc" and leaves "de" pending.
          val end = pendingLine.lastIndexOf("\n")
          // Returns from onTextAvailable itself, since synchronized is inline, so a chunk with no
          // newline produces no lines.
          if (end < 0) return
          pendingLine.substring(0, end).lines().also { pendingLine.delete(0, end + 1) }
        }
        lines.forEach(::readLine)
      }

      override fun processTerminated(event: ProcessEvent) {
        if (connectionParameters == null) {
          onInitError(IllegalStateException("Jupyter server process finished before it started to serve: ${collectErrorData()}"),
                      this@JupyterNotebookProcessHandler)
        }
        onTerminate(this@JupyterNotebookProcessHandler, event)
      }
    })
  }

  private fun readLine(line: String) {
    // A directory line reaches the connection parameters only if it comes before the URL line; one
    // printed later is still stored here but the parameters keep null.
    if (serverPath == null) {
      serverPath = SERVER_PATH_PATTERN.find(line)?.groupValues?.get(1)
    }
    if (connectionParameters != null) return
    val match = CONNECTION_PATTERN.find(line) ?: return
    val (protocol, host, port, token) = match.destructured
    connectionParameters = JupyterConnectionParameters(urlString = "$protocol://$host:$port/",
                                                       managed = true,
                                                       authHandler = JupyterNotebookAuthHandler(token.ifEmpty { null }),
                                                       serverPath = serverPath)
    ApplicationManager.getApplication().executeOnPooledThread { onInit(this) }
  }

  /** The server's last error output, for a report of why it did not start. */
  fun collectErrorData(): String = synchronized(stderrData) { stderrData.toString() }

  companion object {
    private const val STDERR_DATA_MAX_CAPACITY = 8 * 1024
    private val CONNECTION_PATTERN = Regex("""(https?)://([-.a-zA-Z0-9]+):(\d+)/(?:\?token=(\w+))?""")
    private val SERVER_PATH_PATTERN = Regex("""Serving notebooks from local directory: (.*)$""")
  }
}
