/*
 * Tracks the Jupyter runtime of each notebook file: offline settings (connection settings plus a
 * kernel spec), a live session, or a live session bound to a managed server process.
 * getOrCreateSession picks a path by what is stored for the file. With nothing stored, it guesses
 * connection settings. With offline settings, it reconnects using the stored kernel. With a
 * managed session, it acts on the server's current state. Every path ends in the private
 * createSession, which checks the kernel, opens a server session, stores the new settings and
 * publishes sessionCreated. switchKernel, clearRuntime and dispose tear sessions down, and
 * disposeSession deletes them on a pooled thread.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ExecutionException
import org.jetbrains.plugins.notebooks.core.api.lang.JupyterSupportedLanguageProvider
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.getModuleToRunJupyterServer
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.getOrCreateConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSessionImpl
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServer
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterServers
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterEditorByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterVirtualFileByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterWebViewHtmlPanel
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterKernelSpec
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterManagedServerConfigurationProvider
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerFinished
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerService
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarted
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStarting
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerState
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStateListener
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStopped

class JupyterRuntimeServiceImpl(private val project: Project) : JupyterRuntimeService, Disposable {
  /**
   * One entry per notebook. Session creation overwrites the entry, clearRuntime removes it, and a
   * managed server's state listener removes it when that server stops or finishes.
   */
  private val runtimeSettingsByFile: MutableMap<VirtualFile, JupyterNotebookRuntimeSettings> = mutableMapOf()

  /**
   * The safe cast gives null both for a file with no entry and for any entry that is not a
   * JupyterNotebookSessionSettings.
   */
  override fun getSession(file: VirtualFile): JupyterNotebookSession? =
      (runtimeSettingsByFile[file.originalVirtualFile] as? JupyterNotebookSessionSettings)?.session

  override fun getOrCreateSession(file: NotebookVirtualFile): JupyterNotebookSession {
    val originalVirtualFile = file.originalVirtualFile
    val settings = runtimeSettingsByFile[originalVirtualFile]
    return if (settings == null) {
      // First use of this file: no stored runtime, so the connection settings are guessed from the
      // project and file.
      val currentConnectionParameters = JupyterConnectionParametersSettings.guessConnectionSettings(project, file)
      if (currentConnectionParameters is ManagedServerJupyterModuleConnectionSettings) {
        // error throws IllegalStateException with the localized message when no module can run the
        // server for this file.
        val moduleToRunJupyterServer = project.getModuleToRunJupyterServer(file) ?: error(JupyterBundle.message("Jupyter.run.cell.this.file.does.not.belong.to.the.project"))
        val managedServerConfig = JupyterManagedServerConfigurationProvider.getJupyterManagedServerConfiguration(moduleToRunJupyterServer, file)
        // The server is started here, and createManagedServerSession then blocks until it reports
        // its connection parameters.
        val managedServer = JupyterServerService.getInstance(project).startManagedServer(managedServerConfig, currentConnectionParameters)
        createManagedServerSession(currentConnectionParameters, managedServer, file)
      }
      else {
        createSession(currentConnectionParameters, file)
      }
    }
    else {
      settings.accept(object : JupyterNotebookRuntimeSettings.Visitor<JupyterNotebookSession> {
        // Offline settings come from switchKernel, so the stored kernel spec's name becomes the
        // required kernel, overriding the notebook's own choice.
        override fun visit(settings: JupyterNotebookOfflineSettings): JupyterNotebookSession {
          val currentConnectionParameters = settings.connectionSettings
          val kernelName = settings.kernelSpec.name
          return if (currentConnectionParameters is ManagedServerJupyterModuleConnectionSettings) {
            // Unlike the first-use path, the module is found with findModuleForFile, and a miss
            // throws a bare IllegalStateException.
            val module = ModuleUtilCore.findModuleForFile(file, project) ?: throw IllegalStateException()
            val managedServerConfiguration = JupyterManagedServerConfigurationProvider.getJupyterManagedServerConfiguration(module, file)
            val managedServer = JupyterServerService.getInstance(project).startManagedServer(managedServerConfiguration, currentConnectionParameters)
            createManagedServerSession(currentConnectionParameters, managedServer, file, kernelName)
          }
          else {
            createSession(currentConnectionParameters, file, kernelName)
          }
        }

        // A stored plain session is returned as is, without contacting the server.
        override fun visit(settings: JupyterNotebookSessionSettings): JupyterNotebookSession = settings.session

        override fun visit(settings: ManagedJupyterServerNotebookSessionSettings): JupyterNotebookSession {
          // For a managed session, reuse depends on the server's state. Stopped or finished
          // restarts the server, started reuses the session, and starting fails.
          return settings.jupyterServerExecution.state.accept(object : JupyterServerState.Visitor<JupyterNotebookSession> {
            override fun visit(state: JupyterServerStopped): JupyterNotebookSession {
              return startManagedServerAndGetSession()
            }

            override fun visit(state: JupyterServerStarting): JupyterNotebookSession {
              // Calling again while the server is still starting throws instead of waiting for it.
              error("Jupyter Server is starting")
            }

            override fun visit(state: JupyterServerStarted): JupyterNotebookSession {
              return settings.session
            }

            override fun visit(state: JupyterServerFinished): JupyterNotebookSession {
              return startManagedServerAndGetSession()
            }

            private fun startManagedServerAndGetSession(): JupyterNotebookSession {
              val module = ModuleUtilCore.findModuleForFile(file, project) ?: throw IllegalStateException()
              val managedServerConfiguration = JupyterManagedServerConfigurationProvider.getJupyterManagedServerConfiguration(module, file)
              // This restart passes no connection settings to startManagedServer, while the other
              // call sites pass them.
              val managedServer = JupyterServerService.getInstance(project).startManagedServer(managedServerConfiguration)
              return createManagedServerSession(settings.connectionSettings, managedServer, file)
            }
          })
        }
      })
    }
  }

  /**
   * Updates the notebook model's kernel spec when a Jupyter virtual file exists for it. If a
   * runtime is stored under this exact file, the old session is disposed and replaced by offline
   * settings, so the next getOrCreateSession opens a session on the new kernel.
   */
  override fun switchKernel(file: VirtualFile, kernelSpec: JupyterKernelSpec) {
    getJupyterVirtualFileByOriginalVirtualFile(file)?.notebook?.kernelSpec = kernelSpec
    runtimeSettingsByFile[file]?.let {
      val newSettings = JupyterNotebookOfflineSettings(it.connectionSettings, kernelSpec)
      dispose(it)
      runtimeSettingsByFile[file] = newSettings
    }
  }

  private fun createSession(currentConnectionSettings: JupyterModuleConnectionSettings,
                            virtualFile: NotebookVirtualFile,
                            requiredKernelName: String? = null): JupyterNotebookSession {
    // Turns module-level connection settings into concrete server connection parameters.
    val currentConnectionParameters = getOrCreateConnectionParameters(currentConnectionSettings, project, virtualFile)
    return createSession(currentConnectionParameters, virtualFile, requiredKernelName).also { session ->
      val sessionSettings = JupyterNotebookSessionSettings(currentConnectionSettings, session)
      // Storing replaces any previous entry for the file without disposing it.
      runtimeSettingsByFile[virtualFile.originFile] = sessionSettings
      project.messageBus.syncPublisher(JupyterRuntimeService.Listener.TOPIC).sessionCreated(session)
    }
  }

  /**
   * Registers the state listener before waiting on the connection, so a server that stops or
   * finishes at any later point clears this file's runtime through clearRuntime.
   */
  fun createManagedServerSession(settings: ManagedServerJupyterModuleConnectionSettings,
                                 managedServer: JupyterServerExecution,
                                 virtualFile: NotebookVirtualFile,
                                 requiredKernelName: String? = null): JupyterNotebookSession {
    // Listen for server destroying and remove its session from cache
    managedServer.addStateListener(object : JupyterServerStateListener {
      override fun stateChanged(newState: JupyterServerState) {
        // The when is an expression with no else branch, so any new server state kind must be
        // handled here before this compiles.
        val shouldDestroy = when (newState) {
          is JupyterServerStopped -> true
          is JupyterServerStarting -> false
          is JupyterServerStarted -> false
          is JupyterServerFinished -> true
        }
        if (shouldDestroy) {
          clearRuntime(virtualFile)
        }
      }
    })

    val currentConnectionParameters = try {
      // Blocks the calling thread until the managed server's connection future completes.
      managedServer.connectionFuture.get()
    }
    catch (e: ExecutionException) {
      // Unwraps the ExecutionException so callers see the server's own failure, or the wrapper if
      // it has no cause.
      throw e.cause ?: e
    }

    return createSession(currentConnectionParameters, virtualFile, requiredKernelName).also { session ->
      val sessionSettings = ManagedJupyterServerNotebookSessionSettings(settings, managedServer, session)
      runtimeSettingsByFile[virtualFile.originFile] = sessionSettings
      project.messageBus.syncPublisher(JupyterRuntimeService.Listener.TOPIC).sessionCreated(session)
    }
  }

  private fun createSession(currentConnectionParameters: JupyterConnectionParameters,
                            virtualFile: NotebookVirtualFile,
                            requiredKernelName: String?) : JupyterNotebookSession {
    val notebook = virtualFile.notebook
    val preferredKernelName = notebook.chooseKernelName()

    // Refresh the kernel specs known to the server before looking the kernel up
    val server: JupyterServer = JupyterServers.getInstance().getServer(currentConnectionParameters)
    server.updateKernelSpecs()

    // The required kernel, or else the one preferred by the notebook, must exist on the server
    val kernelName = requiredKernelName ?: preferredKernelName ?: throw JupyterKernelSpecMissingException(virtualFile)
    val kernelSpec = server.kernelSpecs?.find { it.name == kernelName } ?: throw JupyterKernelDoesNotExistsException(virtualFile, kernelName)
    // The language check runs only after the kernel is found, so an unknown kernel is reported
    // before an unsupported language.
    checkLanguageSupport(kernelSpec.language, virtualFile)

    // The server client creates the session for this kernel and the computed notebook path, and
    // returns the kernel id, session id and path used below.
    val result = server.client.createSession(
      kernelName, calculateNotebookPathForFile(project, virtualFile.originFile)
    )
    return JupyterNotebookSessionImpl(
      virtualFile,
      JupyterServers.getInstance().getServer(currentConnectionParameters),
      kernelName,
      result.kernelId,
      result.sessionId,
      result.path
    ) {
      // Looked up on each call, so it yields null while no Jupyter editor is open for the file.
      getJupyterEditorByOriginalVirtualFile(virtualFile.originFile)?.let { JupyterWebViewHtmlPanel.getFrom(it) }
    }
  }

  private fun checkLanguageSupport(kernelSpecLanguage: String, virtualFile: NotebookVirtualFile) {
    // The supported languages are read from the extension point on every check, so newly
    // registered providers count at once.
    val supportedLanguages = JupyterSupportedLanguageProvider.EP_NAME.extensionList.map { it.language }

    if (supportedLanguages.contains(kernelSpecLanguage)) return

    // The exception carries the full supported list, for example python and R, so it can report
    // what would have been accepted.
    throw JupyterWrongNotebookLanguageException(virtualFile, supportedLanguages)
  }

  /**
   * Looked up by original virtual file, like getSession, and null when the file has no entry.
   */
  override fun getRuntime(file: VirtualFile): JupyterNotebookRuntimeSettings? = runtimeSettingsByFile[file.originalVirtualFile]

  /**
   * Removes before disposing, so a file with no entry is a no-op. A managed server's listener may
   * call this as well.
   */
  override fun clearRuntime(file: VirtualFile) {
    runtimeSettingsByFile.remove(file.originalVirtualFile)?.let { runtime ->
      dispose(runtime)
    }
  }

  /**
   * Deletes every stored session but leaves the map itself untouched.
   */
  override fun dispose() {
    runtimeSettingsByFile.forEach { (_, session) ->
      dispose(session)
    }
  }

  private fun dispose(settings: JupyterNotebookRuntimeSettings) {
    settings.accept(object : JupyterNotebookRuntimeSettings.Visitor<Unit> {
      // Offline settings hold no server session, so there is nothing to delete.
      override fun visit(settings: JupyterNotebookOfflineSettings) = Unit
      override fun visit(settings: JupyterNotebookSessionSettings) = disposeSession(settings.session)
      override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) = disposeSession(settings.session)
    })
  }

  private fun disposeSession(session: JupyterNotebookSession) {
    // Deletion runs off the calling thread. Its finally block still reports sessionDeleted when
    // deleteSession throws, but skips the report once the project or its message bus is disposed.
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        session.deleteSession()
      }
      finally {
        project.takeUnless { it.isDisposed }
          ?.messageBus
          ?.takeUnless { it.isDisposed }
          ?.syncPublisher(JupyterRuntimeService.Listener.TOPIC)
          ?.sessionDeleted(session)
      }
    }
  }
}
