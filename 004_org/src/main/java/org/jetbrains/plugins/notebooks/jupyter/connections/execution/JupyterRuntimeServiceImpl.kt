/*
 * Keeps one runtime entry per notebook file and creates, reuses or tears down the Jupyter kernel
 * session behind it. Entries are stored in a plain map. An entry is either offline settings (a
 * connection plus a chosen kernel), a session on a server reached by connection parameters, or a
 * session on a managed server started for the file's module. getOrCreateSession branches on the
 * entry's kind through its visitor, and dispose uses the same visitor to pick what to tear down.
 * New sessions are announced on the project message bus as sessionCreated, and removed ones as
 * sessionDeleted.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.JupyterFrontEndForKernelApi
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSessionImpl
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServers
import org.jetbrains.plugins.notebooks.jupyter.connections.getOrCreateConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterFileEditorByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterVirtualFileByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerService
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarting
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerState
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStateListener
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped
import java.util.concurrent.ExecutionException

class JupyterRuntimeServiceImpl(val project: Project) : JupyterRuntimeService, Disposable {

  /**
   * Keyed by the original file, so a notebook and its wrapper file share one entry. Lookups go
   * through originalVirtualFile.
   */
  private val runtimeSettingsByFile: MutableMap<VirtualFile, JupyterNotebookRuntimeSettings> = mutableMapOf()

  /**
   * Returns null when there is no entry, or when the entry is not a
   * JupyterNotebookSessionSettings.
   */
  override fun getSession(file: VirtualFile): JupyterNotebookSession? =
    runtimeSettingsByFile[file.originalVirtualFile]
      ?.let { it as? JupyterNotebookSessionSettings }
      ?.let { it.session }

  override fun getOrCreateSession(file: NotebookVirtualFile): JupyterNotebookSession {

    // Resolves connection parameters from the settings, builds the session, and stores it under
    // originFile before publishing, so listeners reacting to sessionCreated can already find it.
    fun createSession(
      currentConnectionSettings: JupyterModuleConnectionSettings,
      requiredKernelName: String? = null,
    ): JupyterNotebookSession =
      currentConnectionSettings.getOrCreateConnectionParameters(project, file).let { currentConnectionParameters ->
        val session = createSession(currentConnectionParameters, file, requiredKernelName)
        JupyterNotebookSessionSettings(currentConnectionSettings, session).apply {
          runtimeSettingsByFile[file.originFile] = this
        }
        project
          .messageBus
          .syncPublisher(JupyterRuntimeService.Listener.TOPIC)
          .sessionCreated(session)
        session
      }

    fun createManagedServerSession(
      settings: ManagedServerJupyterModuleConnectionSettings,
      managedServer: JupyterServerExecution,
      requiredKernelName: String? = null,
    ): JupyterNotebookSession {
      // The listener is registered before waiting on the connection. If the server stops during
      // startup, clearRuntime finds no entry yet, and the remove is a no-op.
      managedServer.addStateListener(object : JupyterServerStateListener {
        override fun stateChanged(newState: JupyterServerState) {
          // The when is an expression without else, so Kotlin requires every state type to be
          // handled here. Only Stopped and Finished drop the runtime.
          val shouldDestroy = when (newState) {
            is JupyterServerStopped -> true
            is JupyterServerStarting -> false
            is JupyterServerStarted -> false
            is JupyterServerFinished -> true
          }
          if (shouldDestroy) {
            clearRuntime(file)
          }
        }
      })
      val currentConnectionParameters =
        try {
          // Blocks the calling thread until the managed server reports its connection parameters.
          managedServer.connectionFuture.get()
        }
        catch (e: ExecutionException) {
          // Rethrows the underlying failure rather than the wrapper, so callers see why the server
          // failed to start.
          throw e.cause ?: e
        }
      val session = createSession(currentConnectionParameters, file, requiredKernelName)
      val sessionSettings = ManagedJupyterServerNotebookSessionSettings(settings, managedServer, session)
      runtimeSettingsByFile[file.originFile] = sessionSettings
      project
        .messageBus
        .syncPublisher(JupyterRuntimeService.Listener.TOPIC)
        .sessionCreated(session)
      return session
    }

    val originalVirtualFile = file.originalVirtualFile
    val settings = runtimeSettingsByFile[originalVirtualFile]
    // With no entry yet, connection settings are guessed for the file. Managed settings need the
    // file's module to start a server, and any other settings connect directly.
    if (settings == null) {
      val currentConnectionParameters = JupyterConnectionParametersSettings.guessConnectionSettings(project, file)

      return when (currentConnectionParameters) {
        is ManagedServerJupyterModuleConnectionSettings -> {
          val module = ModuleUtilCore.findModuleForFile(file, project) ?: throw IllegalStateException(JupyterBundle.message("Jupyter.run.cell.this.file.does.not.belong.to.the.project"))
          val managedServer = JupyterServerService.getInstance(project).startManagedServer(module, currentConnectionParameters)
          createManagedServerSession(currentConnectionParameters, managedServer)
        }
        else -> createSession(currentConnectionParameters)
      }
    }
    else {
      return settings.accept(object : JupyterNotebookRuntimeSettings.Visitor<JupyterNotebookSession> {
        // Offline settings come from switchKernel. The stored kernel name is passed as required,
        // so it overrides whatever kernel the notebook itself prefers.
        override fun visit(settings: JupyterNotebookOfflineSettings): JupyterNotebookSession {
          val currentConnectionParameters = settings.connectionSettings
          val kernelName = settings.kernelSpec.name
          return when (currentConnectionParameters) {
            is ManagedServerJupyterModuleConnectionSettings -> {
              val module = ModuleUtilCore.findModuleForFile(file, project) ?: throw IllegalStateException()
              val managedServer = JupyterServerService.getInstance(project).startManagedServer(module, currentConnectionParameters)
              createManagedServerSession(currentConnectionParameters, managedServer, kernelName)
            }
            else -> createSession(currentConnectionParameters, kernelName)
          }
        }

        // An existing plain session is returned as is, with no server check.
        override fun visit(settings: JupyterNotebookSessionSettings): JupyterNotebookSession =
          settings.session

        override fun visit(settings: ManagedJupyterServerNotebookSessionSettings): JupyterNotebookSession {
          // Reuse depends on the managed server's current state: started returns the stored
          // session, starting fails fast, and stopped or finished starts a new server.
          return settings.jupyterServerExecution.state.accept(object : JupyterServerState.Visitor<JupyterNotebookSession> {
            override fun visit(state: JupyterServerStopped): JupyterNotebookSession {
              return startManagedServerAndGetSession()
            }

            override fun visit(state: JupyterServerStarting): JupyterNotebookSession {
              throw IllegalStateException("Jupyter Server is starting")
            }

            override fun visit(state: JupyterServerStarted): JupyterNotebookSession =
              settings.session

            override fun visit(state: JupyterServerFinished): JupyterNotebookSession {
              return startManagedServerAndGetSession()
            }

            private fun startManagedServerAndGetSession(): JupyterNotebookSession {
              val module = ModuleUtilCore.findModuleForFile(file, project) ?: throw IllegalStateException()
              // Unlike the other branches, this restart passes only the module and no kernel name.
              // The new session therefore uses the notebook's own preferred kernel.
              val managedServer = JupyterServerService.getInstance(project).startManagedServer(module)
              return createManagedServerSession(settings.connectionSettings, managedServer)
            }

          })
        }

      })
    }
  }

  override fun switchKernel(file: VirtualFile, kernelSpec: JupyterKernelSpec) {
    // Writes the kernel spec into the open notebook's model even when no runtime exists. In that
    // case, only the notebook metadata changes.
    getJupyterVirtualFileByOriginalVirtualFile(file)?.let {
      it.notebook.kernelSpec = kernelSpec
    }
    // Here the map is read and written with the given file as the key, not through
    // originalVirtualFile.
    val settings = runtimeSettingsByFile[file]
    if (settings != null) {
      val connectionParameters = settings.connectionSettings
      // The entry is replaced with offline settings that keep the connection but carry the new
      // kernel. The old session is deleted, and the next getOrCreateSession builds a session for
      // the new kernel.
      val newSettings = JupyterNotebookOfflineSettings(connectionParameters, kernelSpec)
      dispose(settings)
      runtimeSettingsByFile[file] = newSettings
    }
  }

  private fun createSession(
    currentConnectionParameters: JupyterConnectionParameters,
    virtualFile: NotebookVirtualFile,
    requiredKernelName: String? = null
  ): JupyterNotebookSession {
    val notebook = virtualFile.notebook
    // The notebook's own choice is a fallback. For example, with requiredKernelName "python3" and
    // a preferred "ir", the session is created for "python3".
    val preferredKernelName = notebook.chooseKernelName()

    val server = JupyterServers.instance.getServer(currentConnectionParameters)
    // Kernel specs are refreshed first, so a kernel just installed on the server can be found by
    // name.
    server.updateKernelSpecs()
    (requiredKernelName ?: preferredKernelName)?.let { kernelName ->
      val kernelSpecFromServer = server.kernelSpecs?.firstOrNull { kernelSpec -> kernelSpec.name == kernelName } ?: throw JupyterKernelDoesNotExistsException(virtualFile, kernelName)
      // Only kernels whose spec language is exactly "python" are accepted. Any other language
      // raises JupyterWrongNotebookLanguageException.
      if (kernelSpecFromServer.language != KERNEL_SPEC_LANGUAGE_PYTHON) throw JupyterWrongNotebookLanguageException(virtualFile)

      val result =  server
        .client
        .createSession(kernelName, calculateNotebookPathForFile(project, virtualFile.originFile))

      return JupyterNotebookSessionImpl(
        virtualFile = virtualFile,
        jupyterServer = JupyterServers.instance.getServer(currentConnectionParameters),
        kernelName = kernelName,
        kernelId = result.kernelId,
        sessionId = result.sessionId,
        pathFromRoot = result.path,
        frontEndProducer = { getJupyterFileEditorByOriginalVirtualFile(project, virtualFile.originFile) as JupyterFrontEndForKernelApi? }
      )
    }

    // Reached only when there is neither a required nor a preferred kernel name.
    throw JupyterKernelSpecMissingException(virtualFile)
  }

  override fun getRuntime(file: VirtualFile): JupyterNotebookRuntimeSettings? {
    return runtimeSettingsByFile[file.originalVirtualFile]
  }

  override fun clearRuntime(file: VirtualFile) {
    // Removing and disposing together means a repeated call for the same file finds nothing and
    // does nothing.
    runtimeSettingsByFile.remove(file.originalVirtualFile)?.let { dispose(it) }
  }

  override fun dispose() {
    // Tears down every stored session but leaves the map itself as it is.
    runtimeSettingsByFile.forEach { (_, session) ->
      dispose(session)
    }
  }

  private fun dispose(runtimeSettings: JupyterNotebookRuntimeSettings) {
    runtimeSettings.accept(object : JupyterNotebookRuntimeSettings.Visitor<Unit> {
      // Offline settings hold no server session, so there is nothing to delete.
      override fun visit(settings: JupyterNotebookOfflineSettings) {}
      override fun visit(settings: JupyterNotebookSessionSettings) = disposeSession(settings.session)
      override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) = disposeSession(settings.session)
    })
  }

  private fun disposeSession(session: JupyterNotebookSession) {
    // Deletion talks to the server, so it runs on a pooled thread and the caller returns at once.
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        session.deleteSession()
      }
      finally {
        // The finally block publishes sessionDeleted even if deleteSession throws. It skips
        // publishing once the project or its message bus has been disposed, for example during
        // project close.
        if (!project.isDisposed && !project.messageBus.isDisposed) {
          project
            .messageBus
            .syncPublisher(JupyterRuntimeService.Listener.TOPIC)
            ?.sessionDeleted(session)
        }
      }
    }
  }

  companion object {
    /**
     * Compared with != against the spec's language, so the match is exact and case-sensitive.
     */
    private const val KERNEL_SPEC_LANGUAGE_PYTHON = "python"
  }
}
