/*
 * Tracks the Jupyter runtime of each notebook in a project and hands out kernel sessions for it.
 * Runtime settings are kept in a map keyed by the notebook's original file and come in three
 * kinds: offline settings (connection plus kernel spec, no session yet), a session on a given
 * server, and a session on a server started by the IDE for the file's module. getOrCreateSession
 * picks one of these with visitors and creates a session when needed, storing the result back in
 * the map. switchKernel swaps a live entry for offline settings, so the next getOrCreateSession
 * opens a new session with the chosen kernel. clearRuntime and dispose pass stored settings to
 * dispose.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.Disposable
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSessionImpl
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServers
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterVirtualFileByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerService
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarting
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerState
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped
import java.util.concurrent.ExecutionException

class JupyterRuntimeServiceImpl(
  private val project: Project
) : JupyterRuntimeService, Disposable {

  /**
   * Keys are original files, so getSession, getRuntime and clearRuntime map a JupyterVirtualFile
   * wrapper and its underlying file to the same entry.
   */
  private val map = mutableMapOf<VirtualFile, JupyterNotebookRuntimeSettings>()

  /**
   * Yields null when there is no entry or the entry is not a JupyterNotebookSessionSettings, for
   * example offline settings.
   */
  override fun getSession(file: VirtualFile): JupyterNotebookSession? =
    map[file.originalVirtualFile]
      ?.let { it as? JupyterNotebookSessionSettings }
      ?.session

  override fun getOrCreateSession(file: JupyterVirtualFile): JupyterNotebookSession {
    val originalVirtualFile = file.originalVirtualFile
    val settings = map[originalVirtualFile]
    // No entry yet: connection parameters are guessed from the project and file instead of being
    // read from stored settings.
    if (settings == null) {
      val currentConnectionParameters = JupyterConnectionParametersSettings.guessConnectionParameters(project, file)

      return if (currentConnectionParameters.managed) {
        // A managed server is started per module, so a file outside every module cannot get a
        // managed session.
        val module = ModuleUtilCore.findModuleForFile(file, project)
                     ?: throw IllegalStateException(
                       JupyterBundle.message("Jupyter.run.cell.this.file.does.not.belong.to.the.project")
                     )

        val managedServer = JupyterServerService.getInstance(project).startManagedServer(module)
        createManagedServerSessionSettings(managedServer, file)
          .also { map[originalVirtualFile] = it }
          .session
      } else {
        createSessionSettings(currentConnectionParameters, file)
          .also { map[originalVirtualFile] = it }
          .session
      }
    } else {
      // An existing entry decides the outcome by its kind; every branch that creates a session
      // also overwrites the map entry.
      return settings.accept(object : JupyterNotebookRuntimeSettings.Visitor<JupyterNotebookSession> {
        // Offline settings keep the kernel spec chosen in switchKernel, so its name is passed as
        // the required kernel and wins over the notebook's own choice.
        override fun visit(settings: JupyterNotebookOfflineSettings): JupyterNotebookSession {
          val currentConnectionParameters = settings.connectionParameters
          val kernelName = settings.kernelSpec.name
          return if (currentConnectionParameters.managed) {
            val module = ModuleUtilCore.findModuleForFile(file, project)
                         ?: throw IllegalStateException()
            val managedServer = JupyterServerService.getInstance(project).startManagedServer(module)
            createManagedServerSessionSettings(managedServer, file, kernelName)
              .also { map[originalVirtualFile] = it }
              .session
          } else {
            createSessionSettings(currentConnectionParameters, file, kernelName)
              .also { map[originalVirtualFile] = it }
              .session
          }
        }

        override fun visit(settings: JupyterNotebookSessionSettings): JupyterNotebookSession {
          return settings.session
        }

        override fun visit(settings: ManagedJupyterServerNotebookSessionSettings): JupyterNotebookSession {
          // A managed entry's session is reused only while its server is running; a stopped or
          // finished server is restarted and a new session replaces the entry.
          return settings.jupyterServerExecution.state.accept(object : JupyterServerState.Visitor<JupyterNotebookSession> {
            override fun visit(state: JupyterServerStopped): JupyterNotebookSession {
              return startManagedServerAndGetSession()
            }

            override fun visit(state: JupyterServerStarting): JupyterNotebookSession {
              // Fails instead of waiting, so a call made during startup gets an exception.
              throw IllegalStateException("Jupyter Server is starting")
            }

            override fun visit(state: JupyterServerStarted): JupyterNotebookSession {
              return settings.session
            }

            override fun visit(state: JupyterServerFinished): JupyterNotebookSession {
              return startManagedServerAndGetSession()
            }

            private fun startManagedServerAndGetSession(): JupyterNotebookSession {
              val module = ModuleUtilCore.findModuleForFile(file, project)
                           ?: throw IllegalStateException()
              val managedServer = JupyterServerService.getInstance(project).startManagedServer(module)
              // No kernel name is passed here, so createSession falls back to the notebook's
              // preferred kernel.
              return createManagedServerSessionSettings(managedServer, file)
                .also { map[originalVirtualFile] = it }
                .session
            }
          })
        }
      })
    }
  }

  override fun switchKernel(file: VirtualFile, kernelSpec: JupyterKernelSpec) {
    // The new kernel spec is written into the open notebook and flushed, whether or not a runtime
    // entry exists.
    getJupyterVirtualFileByOriginalVirtualFile(file)?.let {
      it.notebook.kernelSpec = kernelSpec
      it.flush()
    }
    // The lookup uses the file exactly as passed, not its original file.
    val settings = map[file]
    if (settings != null) {
      // Gets the connection the current entry uses, read from the live session's server client
      // when there is one.
      val connectionParameters = settings.accept(object : JupyterNotebookRuntimeSettings.Visitor<JupyterConnectionParameters> {
        override fun visit(settings: JupyterNotebookOfflineSettings): JupyterConnectionParameters {
          return settings.connectionParameters
        }

        override fun visit(settings: JupyterNotebookSessionSettings): JupyterConnectionParameters {
          return settings.session.jupyterServer.client.getConnectionParameters()
        }

        override fun visit(settings: ManagedJupyterServerNotebookSessionSettings): JupyterConnectionParameters {
          return settings.session.jupyterServer.client.getConnectionParameters()
        }
      })
      // The offline settings are built before dispose, so the connection parameters come from the
      // settings while they are still live.
      val newSettings = JupyterNotebookOfflineSettings(connectionParameters, kernelSpec)
      dispose(settings)
      map[file] = newSettings
    }
  }

  private fun createSessionSettings(
    currentConnectionParameters: JupyterConnectionParameters,
    virtualFile: JupyterVirtualFile,
    requiredKernelName: String? = null,
  ): JupyterNotebookSessionSettings {
    val session = createSession(currentConnectionParameters, virtualFile, requiredKernelName)
    return JupyterNotebookSessionSettings(session)
  }

  private fun createManagedServerSessionSettings(
    managedServer: JupyterServerExecution,
    virtualFile: JupyterVirtualFile,
    requiredKernelName: String? = null,
  ): ManagedJupyterServerNotebookSessionSettings {
    // Blocks until the managed server reports its connection parameters.
    val currentConnectionParameters =
      try {
        managedServer.connectionFuture.get()
      }
      catch (e: ExecutionException) {
        // Rethrows the failure stored in the future instead of its ExecutionException wrapper, so
        // callers see the server's own error.
        throw e.cause ?: e
      }
    val session = createSession(currentConnectionParameters, virtualFile, requiredKernelName)
    return ManagedJupyterServerNotebookSessionSettings(managedServer, session)
  }

  private fun createSession(
    currentConnectionParameters: JupyterConnectionParameters,
    virtualFile: JupyterVirtualFile,
    requiredKernelName: String?,
  ): JupyterNotebookSession {
    val preferredKernelName = chooseKernelName(virtualFile.notebook)
    // Kernel precedence: the required name, then the notebook's preferred name; with neither,
    // session creation fails. Example: offline settings naming "python3" open a "python3" session
    // even if the notebook prefers another kernel.
    val kernelName = requiredKernelName ?: preferredKernelName
                     ?: throw IllegalStateException("Kernel is not specified for " + virtualFile)
    val server = JupyterServers.getInstance().getServer(currentConnectionParameters)
    // Kernel specs are refreshed on the server before a session is requested from its client.
    server.updateKernelSpecs()
    // The session is tied to a notebook path computed from the project and the original file.
    val result = server.client.createSession(kernelName, calculateNotebookPathForFile(project, virtualFile.originalFile))
    return JupyterNotebookSessionImpl(currentConnectionParameters, kernelName, result.kernelId, result.sessionId)
  }

  override fun getRuntime(file: VirtualFile): JupyterNotebookRuntimeSettings? {
    return map[file.originalVirtualFile]
  }

  /**
   * The removed entry, if any, is passed to dispose; a file with no entry is a no-op.
   */
  override fun clearRuntime(file: VirtualFile) {
    map.remove(file.originalVirtualFile)?.let { dispose(it) }
  }

  override fun dispose() {
    // Each stored entry is passed to dispose; the map itself is left as it is.
    map.forEach { _, settings -> dispose(settings) }
  }
}
