/*
 * Keeps one runtime record per notebook file in a per-project map and turns it into a live Jupyter
 * kernel session on demand. getOrCreateSession either builds a session from guessed connection
 * settings or dispatches on the stored record through a visitor. Offline records are rebuilt with
 * their saved kernel, plain sessions are returned as is, and managed-server records are checked
 * against the server state and restarted when stopped or finished. Both creation helpers end in
 * the createSession extension, which picks the kernel name, checks it against the server's kernel
 * specs and opens a session through the server client. switchKernel and clearRuntime replace or
 * remove records, passing the old one to dispose.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.Disposable
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.getOrCreateConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSessionImpl
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServers
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterFileEditorByOriginalVirtualFile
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

class JupyterRuntimeServiceImpl(private val project: Project)
    : JupyterRuntimeService, Disposable {
  /**
   * Keyed by the result of getOriginalVirtualFile in most lookups. Values are offline settings,
   * plain session settings or managed-server session settings, which are the cases the visitor in
   * getOrCreateSession handles.
   */
  private val map = mutableMapOf<VirtualFile, JupyterNotebookRuntimeSettings>()

  override fun getSession(file: VirtualFile): JupyterNotebookSession? {
    // Returns null both for files with no record and for records that are not plain session
    // settings, such as offline or managed-server ones.
    return (map[getOriginalVirtualFile(file)] as? JupyterNotebookSessionSettings)?.session
  }

  override fun getOrCreateSession(file: NotebookVirtualFile): JupyterNotebookSession {
    val originalVirtualFile = getOriginalVirtualFile(file)

    val settings = map[originalVirtualFile]
    return if (settings == null) {
      // No record yet: the connection settings are guessed for this file, and their type decides
      // whether a managed server must be started first.
      val currentConnectionParameters = JupyterConnectionParametersSettings.guessConnectionSettings(project, file)

      if (currentConnectionParameters is ManagedServerJupyterModuleConnectionSettings) {
        // error throws IllegalStateException carrying the localized message, so a file outside any
        // module cannot get a managed-server session.
        val module = ModuleUtilCore.findModuleForFile(file, project) ?: error(JupyterBundle.message("Jupyter.run.cell.this.file.does.not.belong.to.the.project"))
        val managedServer = JupyterServerService.getInstance(project).startManagedServer(module, currentConnectionParameters)
        val newSettings = createManagedServerSessionSettings(currentConnectionParameters, managedServer, file)
        map[originalVirtualFile] = newSettings
        newSettings.session
      }
      else {
        val newSettings = createSessionSettings(currentConnectionParameters, file)
        map[originalVirtualFile] = newSettings
        return@getOrCreateSession newSettings.session
      }
    }
    else {
      settings.accept(object : JupyterNotebookRuntimeSettings.Visitor<JupyterNotebookSession> {
        // Offline record left by switchKernel: its saved kernel spec name is passed on as the
        // required kernel name, so it overrides whatever kernel the notebook itself names.
        override fun visit(settings: JupyterNotebookOfflineSettings): JupyterNotebookSession {
          val currentConnectionParameters = settings.connectionSettings
          val kernelName = settings.kernelSpec.name

          return if (currentConnectionParameters is ManagedServerJupyterModuleConnectionSettings) {
            val module = ModuleUtilCore.findModuleForFile(file, project) ?: throw IllegalStateException()
            val managedServer = JupyterServerService.getInstance(project).startManagedServer(module, currentConnectionParameters)
            val newSettings = createManagedServerSessionSettings(currentConnectionParameters, managedServer, file, kernelName)
            map[originalVirtualFile] = newSettings
            newSettings.session
          }
          else {
            val newSettings = createSessionSettings(currentConnectionParameters, file, requiredKernelName = kernelName)
            map[originalVirtualFile] = newSettings
            newSettings.session
          }
        }

        override fun visit(settings: JupyterNotebookSessionSettings): JupyterNotebookSession {
          return settings.session
        }

        override fun visit(settings: ManagedJupyterServerNotebookSessionSettings): JupyterNotebookSession {
          // The stored session is reused only while the server is started. A stopped or finished
          // server is started again, and a server still starting makes the call fail instead of
          // waiting.
          return settings.jupyterServerExecution.state.accept(object : JupyterServerState.Visitor<JupyterNotebookSession> {
            override fun visit(state: JupyterServerStopped): JupyterNotebookSession = startManagedServerAndGetSession()
            override fun visit(state: JupyterServerStarting): JupyterNotebookSession = error("Jupyter Server is starting")
            override fun visit(state: JupyterServerStarted): JupyterNotebookSession = settings.session
            override fun visit(state: JupyterServerFinished): JupyterNotebookSession = startManagedServerAndGetSession()

            private fun startManagedServerAndGetSession(): JupyterNotebookSession {
              val module = ModuleUtilCore.findModuleForFile(file, project) ?: throw IllegalStateException()
              // Here startManagedServer gets only the module, and the new record reuses the old
              // record's connection settings with no required kernel name.
              val managedServer = JupyterServerService.getInstance(project).startManagedServer(module)
              val newSettings = createManagedServerSessionSettings(settings.connectionSettings, managedServer, file)
              map[originalVirtualFile] = newSettings
              return newSettings.session
            }
          })
        }
      })
    }
  }

  override fun switchKernel(file: VirtualFile, kernelSpec: JupyterKernelSpec) {
    // there is no way kernel spec is null
    getJupyterVirtualFileByOriginalVirtualFile(file)?.notebook?.kernelSpec = kernelSpec

    // Only an existing record is replaced. It is swapped for an offline record with the same
    // connection settings and the new spec after dispose is given the old one, so the next
    // getOrCreateSession opens a session on the new kernel.
    map[file]?.let { settings ->
      // if we has been running we will switch to offline mode
      // and new kernel will be picked up during session creation
      val newSettings = JupyterNotebookOfflineSettings(settings.connectionSettings, kernelSpec)
      dispose(settings)
      map[file] = newSettings
    }
  }

  /**
   * kernelName is a name returned by Jupyter Server (you cannot use not installed kernels).
   *
   * if requiredKernelName = null we will pick kernel up from file (from the kernel spec stored in .ipynb).
   */
  private fun createSessionSettings(
      currentConnectionSettings: JupyterModuleConnectionSettings,
      virtualFile: NotebookVirtualFile,
      requiredKernelName: String? = null
  ): JupyterNotebookSessionSettings {
    // Resolves connection parameters from the module settings for this file, then opens the
    // session against them.
    val currentConnectionParameters = currentConnectionSettings.getOrCreateConnectionParameters(project, virtualFile)
    val session = currentConnectionParameters.createSession(virtualFile, requiredKernelName)
    return JupyterNotebookSessionSettings(currentConnectionSettings, session)
  }

  private fun createManagedServerSessionSettings(
      settings: ManagedServerJupyterModuleConnectionSettings,
      managedServer: JupyterServerExecution,
      virtualFile: NotebookVirtualFile,
      requiredKernelName: String? = null
  ): ManagedJupyterServerNotebookSessionSettings {
    val connectionParameters = try {
      // get blocks until the managed server's connection parameters are available.
      managedServer.connectionFuture.get()
    }
    catch (e: ExecutionException) {
      // The ExecutionException wrapper is dropped so callers see the server's own failure; if
      // there is no cause, the wrapper itself is thrown.
      throw e.cause ?: e
    }
    val session = connectionParameters.createSession(virtualFile, requiredKernelName)
    return ManagedJupyterServerNotebookSessionSettings(settings, managedServer, session)
  }

  private fun JupyterConnectionParameters.createSession(
      virtualFile: NotebookVirtualFile,
      requiredKernelName: String?
  ): JupyterNotebookSession {
    val notebook = virtualFile.notebook
    val preferredKernelName = chooseKernelName(notebook)
    val server = JupyterServers.getInstance().getServer(this)
    // Kernel specs are updated on the server before kernelSpecs is read below.
    server.updateKernelSpecs()
    // An explicit name wins: required "python3" with notebook choice "ir" gives "python3". A null
    // required name falls back to the notebook's choice, and if both are null
    // JupyterKernelSpecMissingException is thrown.
    val kernelName = requiredKernelName ?: preferredKernelName ?: throw JupyterKernelSpecMissingException(virtualFile)

    // A null spec list is treated like a name that is not found, so both cases throw
    // JupyterKernelDoesNotExistsException.
    val kernelSpec = server.kernelSpecs?.firstOrNull { it.name == kernelName }
                     ?: throw JupyterKernelDoesNotExistsException(virtualFile, kernelName)

    // Only kernels whose spec language equals "python" are accepted; any other language fails here
    // before a server session is created.
    if (kernelSpec.language != KERNEL_SPEC_LANGUAGE_PYTHON) {
      throw JupyterWrongNotebookLanguageException(virtualFile)
    }

    // The server session is tied to a notebook path computed from the origin file, not the
    // notebook virtual file.
    val sessionInfo = server.client.createSession(
        kernelName = kernelName,
        notebookPath = calculateNotebookPathForFile(project, virtualFile.originFile))

    // The editor is looked up inside the findEditor lambda, so it is resolved when that lambda is
    // invoked rather than when the session is built.
    return JupyterNotebookSessionImpl(
        connectionParameters = this,
        kernelName = kernelName,
        kernelId = sessionInfo.kernelId,
        sessionId = sessionInfo.sessionId,
        findEditor = { getJupyterFileEditorByOriginalVirtualFile(project, virtualFile.originFile) }
    )
  }

  override fun getRuntime(file: VirtualFile): JupyterNotebookRuntimeSettings? {
    return map[getOriginalVirtualFile(file)]
  }

  override fun clearRuntime(file: VirtualFile) {
    // Removes the record and hands it to dispose; a file with no record does nothing.
    map.remove(getOriginalVirtualFile(file))?.let(::dispose)
  }

  override fun dispose() {
    map.forEach { _, _ -> }
  }

  companion object {
    private const val KERNEL_SPEC_LANGUAGE_PYTHON = "python"
  }
}
