/*
 * Finds Jupyter servers that are already running by executing the LIST command line. It parses
 * each stdout line into JupyterConnectionParameters and keeps only servers that answer a ping. The
 * survivors are published on JUPYTER_SERVER_DISCOVERY_TOPIC. Instances are obtained per project
 * through getInstance.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.management

import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.python.sdk.PySdkUtil
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRestClient
import java.lang.invoke.MethodHandles
import java.net.URL

class JupyterServerDiscoverer(private val project: Project) {

  fun discover() {
    val commandLine = createJupyterCommandLine(project, JupyterCommand.LIST)
    // Waits at most 5000 ms for the listing process.
    val processOutput = PySdkUtil.getProcessOutput(commandLine, project.basePath, null, 5000, null, false)
    // The list is published even when it is empty, so listeners also learn that nothing was found.
    getConnections(processOutput).filter { JupyterRestClient(it).ping() }.also {
      project.messageBus.syncPublisher(JUPYTER_SERVER_DISCOVERY_TOPIC).discovered(it)
    }
  }

  private fun getConnections(processOutput: ProcessOutput): List<JupyterConnectionParameters> =
    try {
      // Lines that do not match are skipped. However, any exception, such as a malformed URL,
      // discards the whole result rather than just the bad line.
      processOutput.stdoutLines.mapNotNull { s ->
        CONNECTION_PATTERN.find(s)
          ?.groupValues
          ?.let { groups ->
            JupyterConnectionParameters(
              url = URL(groups[1], groups[2], groups[3].toIntOrNull() ?: -1, "").toExternalForm(),
              hostTrusted = true,
              modelsLoadingSupported = true,
              modelsDownloadingSupported = false,
              token = groups[4],
              serverRootDirectoryPath = groups[5]
            )
          }
      }
    } catch (e: Exception) {
      LOG.error("Discovered Jupyter connection data is invalid", e)
      emptyList()
    }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): JupyterServerDiscoverer = ServiceManager.getService(project, JupyterServerDiscoverer::class.java)

    private val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())

    private val CONNECTION_PATTERN = "(\\w+)://(\\w+):(\\d*)/\\?(?:token=(\\w+))? :: (.*)$".toRegex()
  }
}
