/*
 * Runs a Jupyter server process on a target environment and reads its stderr to learn the server's
 * address, token and notebook directory. A listener parses each stderr chunk, fills location,
 * token and serverPath, and releases a latch when the first connection line appears. A coroutine
 * started in startNotify waits on that latch, checks that the server is reachable, and then calls
 * onServerInit or onServerError. On termination the fields are cleared and onServerTerminated runs
 * on a pooled thread.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections

import com.intellij.execution.process.KillableColoredProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessOutputTypes
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetedCommandLine
import com.intellij.execution.target.local.LocalTargetEnvironment
import com.intellij.execution.wsl.target.WslTargetEnvironment
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.util.Key
import com.intellij.util.io.BaseOutputReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.http.client.utils.URIBuilder
import org.jetbrains.plugins.notebooks.core.api.NotebookDisposable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

/**
 * Wrapper around target-aware process that allows extracting the token and location of the jupyter server.
 */
class JupyterNotebookProcessHandler(
  private val targetEnvironment: TargetEnvironment,
  targetCommandLine: TargetedCommandLine,
  startupProgressIndicator: ProgressIndicator,
  private val onServerInit: (JupyterNotebookProcessHandler) -> Unit = {},
  private val onServerTerminated: (JupyterNotebookProcessHandler, ProcessEvent) -> Unit = { _, _ -> },
  private val onServerError: (Exception, JupyterNotebookProcessHandler) -> Unit = { _, _ -> },
  private val connectionPattern: Pattern = NOTEBOOK_CONNECTION_PATTERN,
  private val allowNonLocalStorage: Boolean = false,
) : KillableColoredProcessHandler(
  targetEnvironment.createProcess(targetCommandLine, startupProgressIndicator),
  targetCommandLine.getCommandPresentation(targetEnvironment)
) {

  // Set from the first stderr chunk that matches connectionPattern and cleared when the process
  // ends; it is volatile because the output reader writes it and the IO coroutine reads it.
  var location: JupyterConnectionParameters.Location? = null
    @Volatile
    private set

  // Stays null when the printed URL has no token or shows the "..." placeholder.
  var token: String? = null
    @Volatile
    private set

  // Required after startup unless allowNonLocalStorage is true.
  var serverPath: String? = null
    @Volatile
    private set

  private val STDERR_DATA_MAX_CAPACITY = 8 * 1024
  private val stderrData = StringBuilder()

  // Counted down once, right after location is first assigned; initJupyterServer blocks on it.
  private val serverInitLatch = CountDownLatch(1)

  init {
    addProcessListener(object : ProcessAdapter() {
      override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
        if (LOG.isDebugEnabled) {
          // Strips trailing whitespace and leading CR/LF so each chunk logs as one clean entry.
          LOG.debug(event.text.trimEnd().trimStart('\r', '\n'))
        }
      }
    })
  }

  /**
   * Returns data from the stderr buffer.
   *
   * @return a string representing the captured stderr data.
   */
  fun collectErrorData(): String =
    stderrData.toString()

  // Blocks the calling thread, so it must not run on the dispatch thread. It polls the latch every
  // 500 ms so that a process ending before any connection line raises InterruptedException, which
  // startNotify ignores. If the latch is released but location is missing, or serverPath is
  // missing when non-local storage is not allowed, it throws JupyterProcessException with the exit
  // code and the collected stderr.
  private fun initJupyterServer() {
    ApplicationManager.getApplication().assertIsNonDispatchThread()

    while (!serverInitLatch.await(500, TimeUnit.MILLISECONDS)) {
      if (isProcessTerminating || isProcessTerminated)
        throw InterruptedException()
    }

    if (location == null || (!allowNonLocalStorage && serverPath == null)) {
      throw JupyterProcessException(exitCode, collectErrorData())
    }
  }

  override fun startNotify() {
    // Registered before super.startNotify starts reading output, so the first lines are not
    // missed.
    addProcessListener(JupyterProcessListener())
    NotebookDisposable.forApp.launch(Dispatchers.IO) {
      try {
          initJupyterServer()
          // The non-null assertion holds because initJupyterServer throws whenever location is
          // null.
          waitUntilServerReachable(location!!.uri)

        onServerInit(this@JupyterNotebookProcessHandler)
      }
      catch (e: InterruptedException) {
        // the process terminated before the server was initialized
      }
      catch (e: Exception) {
        // Covers JupyterProcessException and any failure from the reachability check.
        onServerError(e, this@JupyterNotebookProcessHandler)
      }
    }
    super.startNotify()
  }

  private inner class JupyterProcessListener : ProcessAdapter() {
    override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
      // Connection info is searched only in stderr; stdout chunks are ignored.
      if (outputType != ProcessOutputTypes.STDERR)
        return

      // add output to error buffer
      stderrData.append(event.text, STDERR_DATA_MAX_CAPACITY)

      if (serverPath == null) {
        // Takes the text after the colon up to the end of the chunk, e.g. "Serving notebooks from
        // local directory: /work" gives "/work".
        serverPath = SERVER_PATH_PATTERN.find(event.text)?.let{ it.groupValues[1]}
      }

      if (location == null) {
        findConnectionPattern(event.text, connectionPattern)?.let {
          val targetUri = URIBuilder()
            .setScheme(it.protocol)
            .setHost(it.host)
            .setPort(it.port)
            .build()
          val newLocation = when (targetEnvironment) {
            is LocalTargetEnvironment -> JupyterConnectionParameters.Location.Direct(targetUri)
            else -> targetEnvironment.targetPortBindings.entries
              .firstNotNullOf { (req, actual) ->
                if (req.target == targetUri.port) actual.toInt()
                else null
              }
              .let { port ->
                val host = if (targetEnvironment is WslTargetEnvironment) targetEnvironment.wslIpAddress else "localhost"
                URIBuilder(targetUri)
                  .setHost(host)
                  .setPort(port).build()
              }
              .let { JupyterConnectionParameters.Location.Tunneled(it, targetUri) }
          }
          // location and token are both assigned before countDown, so the waiting coroutine sees
          // both.
          location = newLocation
          token = it.token
          serverInitLatch.countDown()
        }
      }
    }

    override fun processTerminated(event: ProcessEvent) {
      ApplicationManager.getApplication().executeOnPooledThread {
        onServerTerminated(
          this@JupyterNotebookProcessHandler,
          event
        )
      }

      // reset private fields
      location = null
      token = null
      serverPath = null
    }
  }

  override fun readerOptions(): BaseOutputReader.Options =
    BaseOutputReader.Options.forMostlySilentProcess()

  companion object {
    val NOTEBOOK_CONNECTION_PATTERN =
      Pattern.compile("(?<protocol>\\w+)://" +
                      "((?<host>[-.a-zA-Z0-9]+)|(\\([-.a-zA-Z0-9]+ or (?<localhost>[-.a-zA-Z0-9]+)\\)))" +
                      ":(?<port>\\d*)" +
                      "(/(?<path>([a-zA-Z0-9.\\-_~!\$&'()*+,;=:@%/])*)(\\?token=((?<token>\\w+)|\\.\\.\\.))?)?" +
                      "$"
      )

    val SERVER_PATH_PATTERN = Regex("""Serving notebooks from local directory: (.*)$""")

    fun findConnectionPattern(
      input: CharSequence,
      connectionPattern: Pattern = NOTEBOOK_CONNECTION_PATTERN
    ): ConnectionPatternMatchResult? {
      val matcher = connectionPattern.matcher(input)
      val matchFound = matcher.find()
      if (!matchFound) {
        return null
      }

      val protocol = matcher.group("protocol") ?: return null
      val host = matcher.group("host") ?: matcher.group("localhost") ?: return null
      // A port with no digits becomes -1.
      val port = matcher.group("port")?.toIntOrNull() ?: -1
      val token = matcher.group("token")
      // Wrapped because a custom pattern without a "path" group makes group(name) throw. The other
      // named groups are not wrapped, so a custom pattern must define them.
      val path = runCatching { matcher.group("path") }.getOrNull()

      return ConnectionPatternMatchResult(protocol, host, port, token, path)
    }
  }

  data class ConnectionPatternMatchResult(val protocol: String, val host: String?, val port: Int, val token: String?, val path: String?)
}
