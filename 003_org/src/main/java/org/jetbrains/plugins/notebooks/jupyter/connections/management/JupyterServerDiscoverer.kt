package org.jetbrains.plugins.notebooks.jupyter.connections.management

import com.fasterxml.jackson.databind.ObjectMapper
import com.intellij.execution.process.CapturingProcessHandler
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterAuthHandler
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterNotebookAuthHandler
import java.net.URI
import java.nio.file.Path

/** Finds the Jupyter servers running on this machine, as `jupyter notebook list --json` of the project's interpreter lists them. */
class JupyterServerDiscoverer(private val project: Project) {
  /** What a running server tells about itself. */
  data class ServerInfo(val url: String, val hostname: String?, val pid: Long?, val token: String?, val notebookDir: String?)

  /** A running server: where to connect to, how to log in, and the folder it serves. */
  data class DiscoveredServer(val serverInfo: ServerInfo?) {
    val url: String get() = serverInfo?.url.orEmpty()
    val pid: Long? get() = serverInfo?.pid
    val targetUri: URI get() = URI(url)
    val authHandler: JupyterAuthHandler get() = JupyterNotebookAuthHandler(serverInfo?.token?.takeIf { it.isNotEmpty() })
    val serverPath: JupyterConnectionParameters.ServerPath
      get() = JupyterConnectionParameters.ServerPath.Local(Path.of(serverInfo?.notebookDir ?: "."))
  }

  /** The servers running now; none when the project has no interpreter with Jupyter. */
  suspend fun discover(): List<DiscoveredServer> = withContext(Dispatchers.IO) {
    val output = try {
      val commandLine = createJupyterCommandLine(project, JupyterCommand.LIST).withParameters("--json")
      CapturingProcessHandler(commandLine.withWorkDirectory(project.basePath)).runProcess(5000)
    }
    catch (e: Exception) {
      LOG.info("Can't list the running Jupyter servers", e)
      return@withContext emptyList()
    }
    output.stdoutLines.filter { it.startsWith("{") }.mapNotNull {
      try {
        val info = MAPPER.readTree(it)
        DiscoveredServer(ServerInfo(info.path("url").asText(), info.path("hostname").textValue(), info.path("pid").takeIf { it.isNumber }?.asLong(),
                                    info.path("token").textValue(), info.path("notebook_dir").textValue()))
      }
      catch (e: Exception) {
        LOG.info("Not a Jupyter server's description: $it", e)
        null
      }
    }
  }

  companion object {
    private val LOG = Logger.getInstance(JupyterServerDiscoverer::class.java)
    private val MAPPER = ObjectMapper()

    @JvmStatic
    fun getInstance(project: Project): JupyterServerDiscoverer = project.service()
  }
}
