/*
 * Finds Jupyter servers that are already running by invoking the list command built by
 * createJupyterCommandLine. Each stdout line is parsed into connection parameters, and only
 * servers that answer a REST ping are kept. The result is then broadcast on the project message
 * bus. Instances are project services obtained through getInstance.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.management

import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.jetbrains.python.sdk.PySdkUtil
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRestClient
import java.lang.invoke.MethodHandles
import java.net.URL

internal class JupyterServerDiscoverer(private val project: Project) {
  companion object {
    private val LOG = Logger.getInstance(MethodHandles.lookup().lookupClass())
    private val CONNECTION_PATTERN = """(\w+)://(\w+):(\d*)/\?(?:token=(\w+))? :: (.*)$""".toRegex()

    @JvmStatic
    fun getInstance(project: Project): JupyterServerDiscoverer = ServiceManager.getService(project, JupyterServerDiscoverer::class.java)
  }

  fun discover() {
    val commandLine = createJupyterCommandLine(project, JupyterCommand.LIST)
    val processOutput = PySdkUtil.getProcessOutput(commandLine, project.basePath, null, 5000, null, false)
    // Only servers that answer the ping reach subscribers of JUPYTER_SERVER_DISCOVERY_TOPIC, and
    // the list is published even when it is empty.
    val activeConnections = getConnections(processOutput).filter { JupyterRestClient(it).ping() }
    project.messageBus.syncPublisher(JUPYTER_SERVER_DISCOVERY_TOPIC).discovered(activeConnections)
  }

  private fun getConnections(processOutput: ProcessOutput): List<JupyterConnectionParameters> =
    processOutput.stdoutLines.mapNotNull {
      try {
        val result = CONNECTION_PATTERN.find(it)
        return@mapNotNull if (result != null) {
          val (protocol, host, port, token, serverPath) = result.destructured
          JupyterConnectionParameters(
            url = URL(protocol, host, port.toIntOrNull() ?: -1, "").toExternalForm(),
            remote = true,
            running = true,
            autoOpen = false,
            authHandler = JupyterNotebookAuthHandler(token),
            serverRoot = serverPath
          )
        } else null
      } catch (e: Exception) {
        LOG.error("Discovered Jupyter connection data is invalid", e)
        // This return exits getConnections itself, so a single line that throws discards every
        // connection parsed from the output.
        return emptyList()
      }
    }
}
