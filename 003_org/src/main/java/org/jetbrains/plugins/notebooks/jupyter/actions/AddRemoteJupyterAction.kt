/*
 * Opens a dialog that adds a Jupyter server connection in one of three ways: starting a managed
 * server in a local directory, picking a server found by discovery, or entering a URL. Input is
 * validated on the Swing thread. For a URL, the server is contacted only during the OK-time check,
 * in a modal task, and the outcome is kept in a volatile field that later validation passes and
 * the OK handler read back. Once OK proceeds, the dialog closes and the chosen kind of connection
 * is set up. The companion helpers do this in one of three ways: they bind settings to a matching
 * module, attach the directory as a new project, or record a remote server and save settings.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.configurationStore.saveSettings
import com.intellij.execution.ExecutionException
import com.intellij.ide.impl.ProjectViewSelectInTarget
import com.intellij.ide.projectView.impl.ProjectViewPane
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.progress.util.ProgressIndicatorUtils
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.PlatformProjectOpenProcessor
import com.intellij.platform.attachToProjectAsync
import com.intellij.projectImport.ProjectOpenedCallback
import com.intellij.util.Alarm
import com.intellij.util.ExceptionUtil
import com.intellij.util.PathUtil
import com.intellij.util.Urls
import com.intellij.util.io.createDirectories
import com.intellij.util.io.isDirectory
import com.jetbrains.python.sdk.baseDir
import com.jetbrains.python.sdk.basePath
import icons.PythonJupyterIcons
import java.io.IOException
import java.net.InetAddress
import java.net.URI
import java.nio.file.Files
import java.nio.file.InvalidPathException
import java.nio.file.Path
import java.nio.file.Paths
import javax.swing.JComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.future.asCompletableFuture
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.plugins.notebooks.core.api.NotebookDisposable
import org.jetbrains.plugins.notebooks.jupyter.JupyterRemoteBundle
import org.jetbrains.plugins.notebooks.jupyter.connections.ConfiguredServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParameters
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterConnectionParametersSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.JupyterManagedServerConfiguration
import org.jetbrains.plugins.notebooks.jupyter.connections.ManagedServerJupyterModuleConnectionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.auth.JupyterAuthHandler
import org.jetbrains.plugins.notebooks.jupyter.connections.filecontentsapi.HttpSessionFileContentsApi
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.management.JupyterServerDiscoverer
import org.jetbrains.plugins.notebooks.jupyter.remote.VerifyJupyterUrlError
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerService
import org.jetbrains.plugins.notebooks.jupyter.server.ui.notifyJupyterServerRunning
import org.jetbrains.plugins.notebooks.jupyter.ui.remote.JupyterAddServerPanel

/**
 * A toolbar or menu action with no description text; being DumbAware, it stays available while
 * indexes are being built.
 */
class AddRemoteJupyterAction : AnAction(JupyterRemoteBundle.messagePointer("Jupyter.remote.add.connection"),
                                        { null },
                                        PythonJupyterIcons.AddJupyterConnection),
                               DumbAware {

  override fun actionPerformed(e: AnActionEvent) {
    // Project and module may both be null; the module from the data context is passed to the
    // panel.
    MyDialogWrapper(e.project, e.getData(PlatformCoreDataKeys.MODULE)).show()
  }

  private class MyDialogWrapper(private val project: Project?, module: Module?) : DialogWrapper(project, true) {
    private val dialog = JupyterAddServerPanel(project, module)

    /**
     * Written from the modal task's worker thread and read on the EDT by validateUrl and
     * addJupyterConnectionByUrl, hence volatile. It holds the result of the last server check and
     * stays null until a URL check has run.
     */
    @Volatile private var remoteServerValidation: RemoteServerValidation? = null

    /**
     * Valid carries the settings to be saved. Invalid remembers which trimmed URL failed, so its
     * error is shown only while the field still holds that same text.
     */
    private sealed class RemoteServerValidation {
      data class Valid(val settings: ConfiguredServerJupyterModuleConnectionSettings) : RemoteServerValidation()
      data class Invalid(val trimmedUrl: String, val error: VerifyJupyterUrlError) : RemoteServerValidation()
    }

    init {
      // The init block runs after the property initializers above, so the panel already exists
      // when init() builds the dialog via createCenterPanel.
      init()
      title = JupyterRemoteBundle.message("Jupyter.remote.add.dialog.title")
      setOKButtonText(JupyterRemoteBundle.message("Jupyter.remote.add.dialog.ok.button.text"))
    }

    override fun createCenterPanel(): JComponent = dialog.panel

    /**
     * Validation runs on the Swing thread, which lets validateUrl read the fields and start a
     * modal task directly from doValidate.
     */
    override fun getValidationThreadToUse(): Alarm.ThreadToUse = Alarm.ThreadToUse.SWING_THREAD

    /**
     * A null result means the input is acceptable. A discovered server needs no check here, so its
     * selection is not verified until connectToDiscoveredJupyter.
     */
    override fun doValidate(): ValidationInfo? {
      return when (dialog.connectionType) {
        JupyterAddServerPanel.ConnectionType.MANAGED_LOCAL -> validatePath()
        JupyterAddServerPanel.ConnectionType.DISCOVERED_LOCAL -> null  // Nothing to validate
        JupyterAddServerPanel.ConnectionType.URL -> validateUrl()
      }
    }

    private fun validatePath(): ValidationInfo? {
      val path: Path
      try {
        val pathString = dialog.managedServerPathField.text
        // Checked before parsing so that an empty field gets its own message instead of a parse or
        // not-absolute message.
        if (pathString.isEmpty())
          return ValidationInfo(JupyterRemoteBundle.message("Jupyter.remote.verify.managed.empty.path"), dialog.managedServerPathField)

        path = dialog.managedServerPathField.text.let(Paths::get)
      }
      catch (_: InvalidPathException) {
        return ValidationInfo(JupyterRemoteBundle.message("Jupyter.remote.verify.managed.wrong.path"), dialog.managedServerPathField)
      }

      // A path that does not exist yet passes, because startManagedServer creates it later. An
      // existing regular file is rejected, and this check comes before the absoluteness check.
      if (Files.exists(path) && !path.isDirectory())
        return ValidationInfo(JupyterRemoteBundle.message("Jupyter.remote.verify.managed.not.directory"), dialog.managedServerPathField)

      if (!path.isAbsolute)
        return ValidationInfo(JupyterRemoteBundle.message("Jupyter.remote.verify.managed.not.absolute"), dialog.managedServerPathField)

      return null
    }

    private fun validateUrl(): ValidationInfo? {
      val cf = dialog.jupyterUrlTextField
      // Trimmed here so that it compares equal with the trimmedUrl stored in an Invalid result.
      val urlString = cf.text.trim()

      if (urlString.isEmpty())
        return ValidationInfo(JupyterRemoteBundle.message("Jupyter.remote.verify.url.empty"), cf as JComponent)

      // The server is contacted only when myPerformAction is set. Otherwise no network call is
      // made and the previously stored result is reused.
      if (myPerformAction) {
        @Suppress("DialogTitleCapitalization")
        val title = JupyterRemoteBundle.message("Jupyter.remote.verify.url.connecting")
        // A cancellable modal progress task, so the user can abort a slow connection attempt.
        ProgressManager.getInstance().run(object : Task.Modal(project, title, true) {
          override fun run(indicator: ProgressIndicator) {
            try {
              // The check runs as a project-scoped coroutine on the IO dispatcher. Its future is
              // awaited while polling the indicator, so cancelling the progress dialog ends the
              // wait.
              remoteServerValidation = ProgressIndicatorUtils.awaitWithCheckCanceled(
                NotebookDisposable.forProject(project)
                  .async(Dispatchers.IO) { verifyRemoteServer(urlString) }
                  .asCompletableFuture(), indicator
              )
            }
            catch (err: Throwable) {
              // findCause searches the whole cause chain, so a VerifyJupyterUrlError wrapped in
              // another exception still becomes an Invalid result carrying its message.
              val e = ExceptionUtil.findCause(err, VerifyJupyterUrlError::class.java)
              remoteServerValidation = when {
                e != null -> {
                  LOG.info("Tried to add a remote Jupyter", e)
                  RemoteServerValidation.Invalid(urlString, e)
                }
                // Cancellation is stored as an Invalid result with a "cancelled" message, so the
                // dialog stays open showing it instead of failing.
                ExceptionUtil.findCause(err, ProcessCanceledException::class.java) != null -> {
                  RemoteServerValidation.Invalid(urlString, VerifyJupyterUrlError(JupyterRemoteBundle.message("Jupyter.remote.verify.url.check.cancelled")))
                }
                else -> {
                  // Any other failure is not turned into a validation message and propagates out
                  // of the task.
                  throw err
                }
              }
            }
          }
        })
      }

      (remoteServerValidation as? RemoteServerValidation.Invalid)?.let {
        if (it.trimmedUrl == urlString) {
          return ValidationInfo(it.error.localizedMessage, cf).apply {
            // Outside the OK-time check, the stale error stays visible but OK remains enabled so
            // the user can press it to retry. During the OK-time check the error blocks closing.
            if (!myPerformAction) {
              withOKEnabled()
            }
          }
        }
      }

      // Reached when no check has run, when the check succeeded, or when the failure belongs to
      // different text.
      return null
    }

    /** Connects to the server at the URL (its token taken from the URL) and lists its root; a URL that fails is an error to show. */
    private fun verifyRemoteServer(urlString: String): RemoteServerValidation {
      val url = Urls.parseEncoded(urlString)?.takeIf { (it.scheme == "http" || it.scheme == "https") && !it.authority.isNullOrEmpty() }
                ?: throw VerifyJupyterUrlError(JupyterRemoteBundle.message("Jupyter.remote.verify.url.malformed"))
      // The stored URL is the result of trimParameters, while the auth handler is chosen from the
      // full parsed URL.
      val settings = ConfiguredServerJupyterModuleConnectionSettings(url.trimParameters().toExternalForm(), JupyterAuthHandler.Factory.chooseAppropriate(url))
      try {
        // Fetching the root node without content serves as the reachability and authorization
        // probe. Any exception becomes a VerifyJupyterUrlError carrying the exception's message,
        // or its string form when the message is null.
        HttpSessionFileContentsApi(HttpSession.create(JupyterConnectionParameters(urlString = settings.url, authHandler = settings.authHandler)))
          .getFileNode("", false)
      }
      catch (e: Exception) {
        throw VerifyJupyterUrlError(JupyterRemoteBundle.message("Jupyter.remote.verify.url.failed", e.message ?: e.toString()))
      }
      return RemoteServerValidation.Valid(settings)
    }

    /**
     * The modality state is captured from the panel before the dialog closes. The coroutine then
     * runs on the EDT with it, first closing the dialog via super and then setting up the
     * connection.
     */
    override fun doOKAction() {
      val modalityState = ModalityState.stateForComponent(dialog.panel)
      NotebookDisposable.forProject(project).launch(context = Dispatchers.EDT + modalityState.asContextElement()) {
        super.doOKAction()

        doOkActionImpl()
      }
    }

    private suspend fun doOkActionImpl() {
      when (dialog.connectionType) {
        JupyterAddServerPanel.ConnectionType.MANAGED_LOCAL -> startManagedServer()
        JupyterAddServerPanel.ConnectionType.DISCOVERED_LOCAL -> connectToDiscoveredJupyter()
        JupyterAddServerPanel.ConnectionType.URL -> addJupyterConnectionByUrl()
      }
    }

    /**
     * Without a project nothing happens. Directory creation and server start run on a pooled
     * thread, off the EDT.
     */
    private fun startManagedServer() {
      val project = project ?: return

      ApplicationManager.getApplication().executeOnPooledThread {
        val path = Paths.get(dialog.managedServerPathField.text)

        try {
          if (!Files.exists(path)) {
            path.createDirectories()
          }
        }
        catch (e: IOException) {
          throw ExecutionException(JupyterRemoteBundle.message("Jupyter.remote.verify.cant.create.path"))
        }

        // The path is normalized and made system-independent; for example "/home/u/a/../nb"
        // becomes "/home/u/nb".
        val normalized = Paths.get(dialog.managedServerPathField.text).normalize().toString()
        val workingDirectory = PathUtil.toSystemIndependentName(normalized)

        // The built line's managed server has one kind of settings and one launch mechanism.
        val settings = ManagedServerJupyterModuleConnectionSettings()
        // Passes the managed-server settings on with the normalized directory; the server is
        // started only if the directory maps to a module or is attached as one.
        startManagedJupyterServer(project, workingDirectory, settings)
      }
    }

    private fun connectToDiscoveredJupyter() {
      val project = project ?: return
      // Fails with an error if nothing is selected, since doValidate does not check this
      // connection type.
      val selectedParameters = dialog.discoveredComboBox.item ?: error("No discovered server selected")
      val connectionSettings = ConfiguredServerJupyterModuleConnectionSettings(
        selectedParameters.targetUri.toString(),
        selectedParameters.authHandler,
      )
      // Only a discovered server with a local path is added; a targeted one is silently skipped.
      when (val path = selectedParameters.serverPath) {
        is JupyterConnectionParameters.ServerPath.Local -> addLocalJupyterConnection(project, path.path, connectionSettings)
        is JupyterConnectionParameters.ServerPath.Targeted -> Unit
      }
    }

    private suspend fun addJupyterConnectionByUrl() {
      val project = project
      // The cast relies on the OK-time check in validateUrl having stored a Valid result for this
      // URL.
      val connectionSettings = (remoteServerValidation as RemoteServerValidation.Valid).settings

      addJupyterConnection(project, connectionSettings)
    }
  }

  companion object {
    const val ID = "AddRemoteJupyter"
    /**
     * Looks the action up by ID in ActionManager each time and fails if it is not registered.
     */
    val instance: AnAction
      get() = ActionManager.getInstance().getAction(ID)
              ?: error("Failed to get action id=$ID")

    private val LOG = Logger.getInstance(AddRemoteJupyterAction::class.java)

    /**
     * Tries to find a local path of the same server in the background.
     * Falls back to adding the connection as a remote server.
     */
    suspend fun addJupyterConnection(project: Project?, connectionSettings: ConfiguredServerJupyterModuleConnectionSettings) = withContext(Dispatchers.Default) {
      if (project == null)
        return@withContext

      // When a discoverer exists, the first discovered local server that resolves to the same
      // address, port and scheme is bound as a local connection and ends the search.
      JupyterServerDiscoverer.getInstance(project)?.let { serverDiscoverer ->
        serverDiscoverer.discover().forEach { server ->
          when (val path = server.serverPath) {
            is JupyterConnectionParameters.ServerPath.Local -> {
              if (pointToTheSameServer(server.targetUri, URI(connectionSettings.url))) {
                addLocalJupyterConnection(project, path.path, connectionSettings)
                return@withContext
              }
            }
            is JupyterConnectionParameters.ServerPath.Targeted -> Unit
          }
        }
      }
      // Reached when there is no discoverer or no local server matched.
      addRemoteJupyterConnection(project, connectionSettings)
    }

    private fun startManagedJupyterServer(
      project: Project,
      serverPathStr: String,
      connectionSettings: ManagedServerJupyterModuleConnectionSettings,
    ) {
      // If the virtual file system has no entry for the directory, nothing is started.
      val file = VirtualFileManager.getInstance().findFileByNioPath(Paths.get(serverPathStr)) ?: return
      assert(file.isDirectory) { "Local Jupyter path is not a directory: $file" }

      project.coroutineScope.launch {
        // On the EDT, finds an open module whose base path equals the directory. If one exists, it
        // gets the settings, the server is started, and the module is selected in the project
        // view. The module, or null, is returned.
        val module = withContext(Dispatchers.EDT) f1@{
          var serverModule = ModuleManager.getInstance(project).modules.find { it.basePath == file.path }
          if (serverModule != null) {
            // The same project
            JupyterConnectionParametersSettings
              .setConnectionParametersForModule(serverModule, connectionSettings)
            startServer(serverModule, serverPathStr, connectionSettings)

            ProjectViewSelectInTarget.select(
              project,
              serverModule.baseDir,
              ProjectViewPane.ID,
              null,
              serverModule.baseDir,
              false)
          }

          return@f1 serverModule
        }

        // No module matched, so the directory is attached to the project, and the callback
        // configures and starts the server for the module created by attaching.
        if (module == null) {
          // New project
          val projectDir = Path.of(FileUtil.toSystemDependentName(file.path))
          val callback = ProjectOpenedCallback { _, module ->
            JupyterConnectionParametersSettings
              .setConnectionParametersForModule(module, connectionSettings)
            startServer(module, serverPathStr, connectionSettings)
          }
          attachToProjectAsync(project, projectDir, callback)
        }
      }

    }

    /**
     * If the module already has a running execution, the user is notified and no second server is
     * started. The configuration built here is used only for that notification.
     */
    private fun startServer(module: Module, serverPath: String, connectionSettings: ManagedServerJupyterModuleConnectionSettings) {
      val configuration = JupyterManagedServerConfiguration(module, serverPath, serverPath)
      val jupyterManagementService = JupyterServerService.getInstance(module.project)
      val existingProcess = jupyterManagementService.getCurrentExecution(module)
      if (existingProcess != null) {
        notifyJupyterServerRunning(module.project, configuration)
      }
      else {
        jupyterManagementService.startManagedServer(module, connectionSettings)
      }
    }

    /**
     * Mirrors startManagedJupyterServer for an existing server: it binds settings to a matching
     * module or attaches the directory, but starts nothing. The work runs later on the EDT.
     */
    private fun addLocalJupyterConnection(project: Project, localPath: Path, connectionSettings: ConfiguredServerJupyterModuleConnectionSettings) {
      val file = VirtualFileManager.getInstance().findFileByNioPath(localPath) ?: return

      assert(file.isDirectory) { "Local Jupyter path is not a directory: $file" }

      invokeLater {
        val module = ModuleManager.getInstance(project).modules.find { it.basePath == file.path }
        if (module != null) {
          // The same project
          setConnectionSettings(module, connectionSettings)
          ProjectViewSelectInTarget.select(
            project,
            module.baseDir,
            ProjectViewPane.ID,
            null,
            module.baseDir,
            false)
        }
        else {
          // New project
          val projectDir = Paths.get(FileUtil.toSystemDependentName(file.path))
          PlatformProjectOpenProcessor.attachToProject(project, projectDir, ProjectOpenedCallback { _, module ->
            setConnectionSettings(module, connectionSettings)
          })
        }
      }
    }

    private fun setConnectionSettings(module: Module, connectionSettings: ConfiguredServerJupyterModuleConnectionSettings) {
      JupyterConnectionParametersSettings.run {
        setConnectionParametersForModule(module, connectionSettings)
      }
    }

    private suspend fun addRemoteJupyterConnection(project: Project, connectionSettings: ConfiguredServerJupyterModuleConnectionSettings) {
      // The server is registered at the application level, and settings are then saved with the
      // force flag so the new entry is written out.
      JupyterConnectionParametersSettings.addRemoteServer(connectionSettings)
      ApplicationManager.getApplication().saveSettings(true)
    }

    /**
     * Hosts are compared by resolved address, so two different host names that resolve to the same
     * IP count as one server. Port and scheme must also match exactly.
     */
    private fun pointToTheSameServer(current: URI, other: URI) =
      InetAddress.getByName(current.host).hostAddress == InetAddress.getByName(other.host).hostAddress &&
      current.port == other.port &&
      current.scheme == other.scheme
  }
}
