/*
 * Keeps one Variables tab per notebook session in the Jupyter tool window and refreshes it as
 * cells run. Cell execution callbacks move to the event-dispatch thread, then find or lazily
 * create the session's tab through updateContent and initContent. The tab's panel is then handed
 * to one of three updater lambdas, which reset it, rebuild it or show a remote warning. The shared
 * state is sessionToContent, keyed by session path: editor selection only selects tabs already in
 * it, removals from the content manager prune it through a listener, and turning the setting off
 * strips every Variables tab.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.fileEditor.FileEditorManagerEvent
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerAdapter
import com.intellij.ui.content.ContentManagerEvent
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionListener
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookOfflineSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookRuntimeSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.ManagedJupyterServerNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.isRemoteJupyterServerSettings
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterDebugSessionManager
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterTextEditorWithPreview
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JUPYTER_SETTINGS_TOPIC
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterSettingsChangeListener
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.server.ui.getJupyterToolWindow
import org.jetbrains.plugins.notebooks.jupyter.server.ui.getOrCreateJupyterToolWindow
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings
import org.jetbrains.plugins.notebooks.jupyter.variables.introspect.JupyterIntrospectionManager

/**
 * Obtained as a project service through getInstance. Both message bus connections use this object
 * as parent disposable, so disposing it ends those subscriptions.
 */
class JupyterVarsToolWindowManager(val project: Project) : JupyterCellExecutionListener, Disposable {

  /**
   * Session path from getSessionPath mapped to that session's tab. computeIfAbsent in initContent
   * keeps it to one tab per session. contentRemoved and dispose replace the map rather than
   * mutating it.
   */
  private var sessionToContent: MutableMap<String, Content> = mutableMapOf()

  init {
    val messageBusConnection = project.messageBus.connect(this)
    messageBusConnection.subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, object : FileEditorManagerListener {
      override fun selectionChanged(event: FileEditorManagerEvent) {
        // Only a newly selected Jupyter editor over a notebook file is handled; any other editor
        // leaves the tab selection alone.
        val jupyterTextEditor = event.newEditor as? JupyterTextEditorWithPreview ?: return
        val virtualFile = jupyterTextEditor.sourceEditor.file as? NotebookVirtualFile ?: return
        val sessionPath = JupyterCellExecutionManager.getSessionPath(virtualFile)
        // Select content only if it already has been inited. We don't want to init it right here.
        val toolWindow = getJupyterToolWindow(project) ?: return
        // Sessions whose cells have not run yet have no entry, so selecting their editor creates
        // nothing.
        if (sessionToContent.containsKey(sessionPath)) {
          val contentManager = toolWindow.contentManager
          selectContent(sessionPath, contentManager)
        }
      }
    })

    // Listen to JBNotebooks settings changes and lazy remove variables view tabs, if it is disabled.
    val applicationMessageBusConnection = ApplicationManager.getApplication().messageBus.connect(this)
    applicationMessageBusConnection.subscribe(JUPYTER_SETTINGS_TOPIC, object : JupyterSettingsChangeListener {
      override fun settingsChanged(before: JupyterSettings, after: JupyterSettings) {
        // Only turning the setting off acts here. Turning it back on creates no tab until the next
        // execution, because executionStarted checks isEnabled first.
        if (!after.showVariablesView) {
          removeVariablesTabs()
        }
      }
    })
  }

  companion object {
    /**
     * Runs synchronously. When reached from executionStarted, it already runs on the
     * event-dispatch thread.
     */
    private val resetVariablesViewUpdater: (JupyterVarsToolWindowPanel) -> Unit = { panel ->
      panel.showInitMessage()
    }

    /**
     * The extra invokeLater defers panel.rebuildView() to a later event-dispatch event, after whatever
     * queued the updater has finished. Reset, by contrast, runs immediately.
     */
    private val updateVariablesViewUpdater: (JupyterVarsToolWindowPanel) -> Unit = { panel ->
      ApplicationManager.getApplication().invokeLater {
        // Unlike the reset updater, the rebuild is queued again with invokeLater rather than run
        // at once.
        panel.rebuildView()
      }
    }

    /**
     * Deferred with invokeLater, like the rebuild updater, instead of running immediately like
     * reset.
     */
    private val showRemoteWarningUpdater: (JupyterVarsToolWindowPanel) -> Unit = { panel ->
      ApplicationManager.getApplication().invokeLater {
        panel.showRemoteWarning()
      }
    }

    /**
     * Resolves the per-project service instance; the constructor is not meant to be called
     * directly.
     */
    fun getInstance(project: Project): JupyterVarsToolWindowManager {
      return ServiceManager.getService(project, JupyterVarsToolWindowManager::class.java)
    }
  }

  /**
   * Used only by showIntrospectionInfo.
   */
  private val introspectionManager = JupyterIntrospectionManager()

  /**
   * Read on every call, so a settings change applies from the next cell execution.
   */
  private fun isEnabled() = JupyterSettings.getInstance().showVariablesView

  private fun isRemoteJupyterSession(cell: JupyterCell): Boolean {
    // The PSI access is wrapped in a read action because executionFinished calls this before it
    // hops to the event-dispatch thread.
    val virtualFile = ReadAction.compute<VirtualFile, Throwable> { cell.containingFile.virtualFile }
    return isRemoteJupyterServerSettings(project, virtualFile)
  }

  override fun executionStarted(cell: JupyterCell) {
    // When the setting is off, no tab is created or touched.
    if (!isEnabled()) return
    // Assumption: cell executions are executed one by one, not in parallel.

    // We assume that variable view from another kernel is irrelevant for current cell.
    ApplicationManager.getApplication().invokeLater({
                                                      // The cell's file is read inside the deferred block,
                                                      // just before it is used.
                                                      val virtualFile = cell.containingFile.virtualFile as NotebookVirtualFile
                                                      // A remote server session gets the warning in place
                                                      // of any variables.
                                                      if (isRemoteJupyterSession(cell)) {
                                                        showRemoteWarning(virtualFile)
                                                      }
                                                      else {
                                                        resetVariablesView(virtualFile)
                                                      }
                                                    }, ModalityState.defaultModalityState())
  }

  override fun executionFinished(cell: JupyterCell) {
    if (!isEnabled()) return

    // For a remote session, finishing leaves the warning shown by executionStarted in place and
    // queues no rebuild.
    if (isRemoteJupyterSession(cell)) return

    val virtualFile = cell.containingFile.virtualFile as NotebookVirtualFile
    ApplicationManager.getApplication().invokeLater({
                                                      updateVariablesView(virtualFile)
                                                    }, ModalityState.defaultModalityState())
  }


  /**
   * Stays true for the manager's lifetime, so the listener is attached only to the first tool
   * window passed in.
   */
  private var contentListenerAdded = false

  private fun addContentListener(toolWindow: ToolWindow) {
    if (!contentListenerAdded) {
      val contentManager = toolWindow.contentManager
      contentManager.addContentManagerListener(JupyterVarsContentManagerListener(this))
      contentListenerAdded = true
    }
  }


  /**
   * Set only after a successful show. An execution under debug therefore does not use up the
   * single automatic show.
   */
  private var focusRequestedOnce = false

  private fun requestFocusOnce(toolWindow: ToolWindow, virtualFile: NotebookVirtualFile) {
    // Don't open the tool window if a debug session is active in order to avoid stealing focus
    // from the debug tool window. If the current debug session doesn't have variables
    // view open, the content will still get updated, but the tool window won't be activated.
    // The Variables view won't pop up again until the user selects a non-debugged notebook cell.
    if (!focusRequestedOnce && !project.isDisposed) {
      val sessionPath = JupyterCellExecutionManager.getSessionPath(virtualFile)
      if (!JupyterDebugSessionManager.getInstance(project).isSessionUnderDebug(sessionPath)) {
        toolWindow.show(null)
        focusRequestedOnce = true
      }
    }
  }

  private fun resetVariablesView(virtualFile: NotebookVirtualFile) {
    val toolWindow = getOrCreateJupyterToolWindow(project)
    addContentListener(toolWindow)
    // The current tab count is the insert index, so a new tab is appended: with 2 tabs present, it
    // goes in at index 2.
    updateContent(project, toolWindow, toolWindow.contentManager.contentCount, virtualFile, resetVariablesViewUpdater)
  }

  private fun updateVariablesView(virtualFile: NotebookVirtualFile) {
    val toolWindow = getOrCreateJupyterToolWindow(project)
    addContentListener(toolWindow)
    updateContent(project, toolWindow, toolWindow.contentManager.contentCount, virtualFile, updateVariablesViewUpdater)
    // Runs after updateContent, so the window shown already holds this session's tab.
    requestFocusOnce(toolWindow, virtualFile)
  }

  private fun showRemoteWarning(virtualFile: NotebookVirtualFile) {
    val toolWindow = getOrCreateJupyterToolWindow(project)
    addContentListener(toolWindow)
    updateContent(project, toolWindow, toolWindow.contentManager.contentCount, virtualFile, showRemoteWarningUpdater)
  }


  /**
   * Called by the content manager listener. It rebuilds the map without any entry whose tab equals
   * the removed one, so the next execution of that session creates a fresh tab.
   */
  fun contentRemoved(content: Content) {
    val filtered: MutableMap<String, Content> = mutableMapOf()
    sessionToContent.forEach { (key, value) ->
      if (value != content) filtered[key] = value
    }
    sessionToContent = filtered
  }

  private fun initContent(project: Project, toolWindow: ToolWindow, index: Int, virtualFile: NotebookVirtualFile): Boolean {
    var isNewContentCreated = false

    val sessionPath = JupyterCellExecutionManager.getSessionPath(virtualFile)
    // The lambda runs only for a missing key, so tab creation, insertion and the server state
    // listener happen once per session until its tab is removed. A later re-creation registers
    // another listener.
    sessionToContent.computeIfAbsent(sessionPath) {
      val content = JupyterVarsToolWindowPanel(project, virtualFile).createContent()
      toolWindow.contentManager.addContent(content, index)
      isNewContentCreated = true

      // Registered only together with a new tab.
      addServerStateListener(virtualFile)

      content
    }
    return isNewContentCreated
  }

  private fun addServerStateListener(
    virtualFile: NotebookVirtualFile,
  ) {
    val runtimeService = JupyterRuntimeService.getInstance(project)
    val settings = runtimeService.getRuntime(virtualFile)
    // With no runtime, nothing is registered. Of the three visited settings kinds, only managed
    // server sessions get a state listener.
    settings?.accept(object : JupyterNotebookRuntimeSettings.Visitor<Unit> {
      override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) {
        settings.jupyterServerExecution.addStateListener(ServerStateListener(this@JupyterVarsToolWindowManager, virtualFile))
      }

      override fun visit(settings: JupyterNotebookSessionSettings) {
        // No action required
      }

      override fun visit(settings: JupyterNotebookOfflineSettings) {
        // No action required
      }
    })
  }

  /**
   * Shared path for reset, rebuild and remote warning: ensure the tab, select it if it was just
   * made, then apply the updater to its panel.
   */
  private fun updateContent(project: Project,
                            toolWindow: ToolWindow,
                            index: Int,
                            virtualFile: NotebookVirtualFile,
                            contentUpdater: (JupyterVarsToolWindowPanel) -> Unit) {

    val sessionPath = JupyterCellExecutionManager.getSessionPath(virtualFile)

    // If there is no variables view content for this session, initialize it.
    val isNewContentCreated = initContent(project, toolWindow, index, virtualFile)
    // Auto-select a new content.
    if (isNewContentCreated) selectContent(sessionPath, toolWindow.contentManager)

    // There is an assumption that variables content exists for this session path
    // We initialize it if it wasn't initialized earlier in the lines above.
    val panel = (sessionToContent[sessionPath]?.component as? JupyterVarsToolWindowPanel)
    // If the tab's component is not a JupyterVarsToolWindowPanel, the updater is skipped without
    // error.
    if (panel != null) contentUpdater(panel)
  }

  private fun selectContent(sessionPath: String, contentManager: ContentManager) {
    val content = sessionToContent[sessionPath]
    // A missing session leaves the current selection unchanged.
    if (content != null) contentManager.setSelectedContent(content)
  }

  fun removeVariablesTabs() {
    getJupyterToolWindow(project)?.let { toolWindow ->
      val contentManager = toolWindow.contentManager
      // Matches tabs by name prefix, not through the map, so every tab named this way is removed
      // and disposed. Map entries are pruned through the content listener once it is installed.
      contentManager.contents.forEach { content ->
        if (content.tabName.startsWith("Variables: ")) contentManager.removeContent(content, true)
      }
    }
  }

  fun removeVariablesTab(virtualFile: NotebookVirtualFile) {
    // The project, the tool window and the content manager are each checked for disposal before
    // use, since this can run while they are being torn down.
    if (project.isDisposed) return

    getJupyterToolWindow(project)?.let { toolWindow ->
      if (toolWindow.isDisposed) return

      val contentManager = toolWindow.contentManager
      if (contentManager.isDisposed) return

      // The map entry itself is dropped by contentRemoved via the listener, not here.
      val sessionPath = JupyterCellExecutionManager.getSessionPath(virtualFile)

      sessionToContent[sessionPath]?.let {
        contentManager.removeContent(it, true) // dispose content during remove
      }
    }
  }

  fun showIntrospectionInfo(introspectionInfo: String) {
    // Delegates directly; the manager keeps no introspection state of its own.
    introspectionManager.updateIntrospectionInfo(project, introspectionInfo)
  }

  // On project close.
  override fun dispose() {
    // Only drops the references; the tabs themselves are not removed here.
    sessionToContent = mutableMapOf()
  }

  /**
   * Forwards every removal from the tool window's content manager to the manager so
   * sessionToContent stays in step.
   */
  private class JupyterVarsContentManagerListener(val jupyterToolWindowManager: JupyterVarsToolWindowManager) : ContentManagerAdapter() {

    override fun contentRemoved(event: ContentManagerEvent) {
      jupyterToolWindowManager.contentRemoved(event.content)
    }

  }
}
