/*
 * Keeps one variables tab per notebook session in the Jupyter tool window and refreshes it as
 * cells run. Cell execution callbacks move onto the UI thread through invokeLater. There they look
 * up the file's session path in sessionToContent, create and select a tab if none exists, and then
 * reset, update or show a remote warning on that tab's panel. The sessionToContent map is the
 * shared state: initContent fills it, the content manager's removal listener prunes it, and
 * dispose clears it. Switching editors re-selects the session's existing tab. Turning the
 * variables setting off closes every tab whose name starts with "Variables: ".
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
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerAdapter
import com.intellij.ui.content.ContentManagerEvent
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionListener
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.isRemoteJupyterServerSettings
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterDebugSessionManager
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterTextEditorWithPreview
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JUPYTER_SETTINGS_TOPIC
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterSettingsChangeListener
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell
import org.jetbrains.plugins.notebooks.jupyter.server.ui.getOrCreateJupyterToolWindow
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings
import org.jetbrains.plugins.notebooks.jupyter.variables.introspect.JupyterIntrospectionManager

class JupyterVarsToolWindowManager(val project: Project) : JupyterCellExecutionListener, Disposable {
  /**
   * Keys are session paths, so files that share a session path also share one tab. The map is
   * replaced as a whole, not mutated, in contentRemoved and dispose.
   */
  private var sessionToContent: MutableMap<String, Content> = mutableMapOf()
  /**
   * Never reset, so the removal listener is registered on the tool window's content manager at
   * most once per manager.
   */
  private var contentListenerAdded = false
  /**
   * Set only after the window was actually shown. A run in a debugged session leaves it false, so
   * a later run can still show the window.
   */
  private var focusRequestedOnce = false
  private val introspectionManager = JupyterIntrospectionManager()

  init {
    // Bound to this Disposable, so the subscription ends when the manager is disposed.
    val connection = project.messageBus.connect(this)
    connection.subscribe<FileEditorManagerListener>(
      FileEditorManagerListener.FILE_EDITOR_MANAGER,
      object : FileEditorManagerListener {
        override fun selectionChanged(e: FileEditorManagerEvent) {
          val editor = e.newEditor as? JupyterTextEditorWithPreview ?: return
          val virtualFile = editor.sourceEditor.file as? JupyterVirtualFile ?: return
          val sessionPath = JupyterCellExecutionManager.getSessionPath(virtualFile)
          // Selection changes only re-select a tab that already exists; they never create one.
          if (sessionToContent.containsKey(sessionPath)) {
            val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Jupyter")
            val contentManager = toolWindow.contentManager
            selectContent(sessionPath, contentManager)
          }
        }
      })

    ApplicationManager.getApplication().messageBus.connect(this).subscribe(JUPYTER_SETTINGS_TOPIC,
                                                                           object : JupyterSettingsChangeListener {
                                                                             override fun settingsChanged(
                                                                               jupyterSettings: JupyterSettings) {
                                                                               // Only switching the view off acts here. Switching
                                                                               // it back on adds no tab until the next cell
                                                                               // execution.
                                                                               if (!jupyterSettings.showVariablesView) {
                                                                                 removeVariablesTabs()
                                                                               }
                                                                             }
                                                                           })
  }

  /**
   * Read on every call, so a settings change takes effect at the next execution event.
   */
  private val isEnabled: Boolean
    get() {
      return JupyterSettings.getInstance().showVariablesView
    }

  private fun isRemoteJupyterSession(cell: JupyterCell): Boolean {
    // The PSI lookup runs in a read action. This method is called directly from executionFinished,
    // outside any invokeLater block.
    val virtualFile = ReadAction.compute<VirtualFile?, RuntimeException> { cell.containingFile.virtualFile }
    return isRemoteJupyterServerSettings(project, virtualFile)
  }

  override fun executionStarted(cell: JupyterCell) {
    if (!isEnabled) return
    // The work is deferred to the UI thread. A remote session shows the warning panel, and a local
    // one has its variables cleared before the cell runs.
    ApplicationManager.getApplication().invokeLater({
      val virtualFile = cell.containingFile.virtualFile as JupyterVirtualFile
      if (isRemoteJupyterSession(cell)) {
        showRemoteWarning(virtualFile)
      }
      else {
        resetVariablesView(virtualFile)
      }
    }, ModalityState.defaultModalityState())
  }

  override fun executionFinished(cell: JupyterCell) {
    if (!isEnabled) return
    // Remote sessions return early and keep the warning shown at start; only local sessions get
    // refreshed variables.
    if (isRemoteJupyterSession(cell)) {
      return
    }
    val virtualFile = cell.containingFile.virtualFile as JupyterVirtualFile
    // The file is resolved before deferring, and only the panel update is queued.
    ApplicationManager.getApplication().invokeLater({
      updateVariablesView(virtualFile)
    }, ModalityState.defaultModalityState())
  }

  private fun addContentListener(toolWindow: ToolWindow) {
    if (!contentListenerAdded) {
      toolWindow.contentManager.addContentManagerListener(JupyterVarsContentManagerListener(this))
      contentListenerAdded = true
    }
  }

  private fun requestFocusOnce(toolWindow: ToolWindow, virtualFile: JupyterVirtualFile) {
    if (!focusRequestedOnce) {
      val sessionPath = JupyterCellExecutionManager.getSessionPath(virtualFile)
      if (!JupyterDebugSessionManager.getInstance(project).isSessionUnderDebug(sessionPath)) {
        toolWindow.show(null)
        focusRequestedOnce = true
      }
    }
  }

  private fun resetVariablesView(virtualFile: JupyterVirtualFile) {
    val toolWindow = project.getOrCreateJupyterToolWindow()
    addContentListener(toolWindow)
    val contentManager = toolWindow.contentManager
    // Passing contentCount as the index appends a new tab at the end. The index is unused when the
    // session already has a tab.
    updateContent(project, toolWindow, contentManager.contentCount, virtualFile) { resetVariables() }
  }

  private fun updateVariablesView(virtualFile: JupyterVirtualFile) {
    val toolWindow = project.getOrCreateJupyterToolWindow()
    addContentListener(toolWindow)
    val contentManager = toolWindow.contentManager
    updateContent(project, toolWindow, contentManager.contentCount, virtualFile) { updateVariables() }
    // Focus is requested only after a completed local run, not on reset or on a remote warning.
    requestFocusOnce(toolWindow, virtualFile)
  }

  private fun showRemoteWarning(virtualFile: JupyterVirtualFile) {
    val toolWindow = project.getOrCreateJupyterToolWindow()
    addContentListener(toolWindow)
    val contentManager = toolWindow.contentManager
    updateContent(project, toolWindow, contentManager.contentCount, virtualFile) { showRemoteWarning() }
  }

  fun contentRemoved(content: Content) {
    // Drops every session entry whose tab equals the removed content, so a closed tab is recreated
    // on the next run.
    sessionToContent = sessionToContent.filterValues { it != content }.toMutableMap()
  }

  /**
   * Returns true only when computeIfAbsent ran its lambda. For example, the first run for a
   * session path creates and adds a tab and returns true, while a second run for that path returns
   * false and adds nothing.
   */
  private fun initContent(project: Project,
                          toolWindow: ToolWindow,
                          index: Int,
                          file: JupyterVirtualFile): Boolean {
    val sessionPath = JupyterCellExecutionManager.getSessionPath(file)
    var newContentCreated = false
    sessionToContent.computeIfAbsent(sessionPath) {
      val content = JupyterVarsToolWindowPanel(project, file).createContent()
      toolWindow.contentManager.addContent(content, index)
      newContentCreated = true
      content
    }
    return newContentCreated
  }

  /**
   * Ensures the session's tab exists, selects it if it was just created, then applies
   * contentUpdater to its panel as the receiver.
   */
  private fun updateContent(
    project: Project,
    toolWindow: ToolWindow,
    index: Int,
    virtualFile: JupyterVirtualFile,
    contentUpdater: JupyterVarsToolWindowPanel.() -> Unit
  ) {
    val sessionPath = JupyterCellExecutionManager.getSessionPath(virtualFile)
    val isNewContent = initContent(project, toolWindow, index, virtualFile)
    if (isNewContent) {
      val contentManager = toolWindow.contentManager
      selectContent(sessionPath, contentManager)
    }
    (sessionToContent[sessionPath]?.component as? JupyterVarsToolWindowPanel)?.contentUpdater()
  }

  /**
   * Does nothing when the session path has no tab.
   */
  private fun selectContent(sessionPath: String, contentManager: ContentManager) {
    sessionToContent[sessionPath]?.let {
      contentManager.setSelectedContent(it)
    }
  }

  /**
   * Matches tabs by the name prefix, not by the map, so any tab titled this way is removed.
   * Removal passes true for dispose, and the registered listener then prunes sessionToContent.
   */
  fun removeVariablesTabs() {
    val toolWindow = ToolWindowManager.getInstance(project).getToolWindow("Jupyter")
    val contentManager = toolWindow.contentManager
    contentManager.contents.forEach { tab ->
      if (tab.tabName.startsWith("Variables: ")) {
        contentManager.removeContent(tab, true)
      }
    }
  }

  /**
   * Delegates to the single introspection manager owned by this instance.
   */
  fun showIntrospectionInfo(text: String) {
    introspectionManager.updateIntrospectionInfo(project, text)
  }

  /**
   * Only forgets the session-to-tab mapping; the tabs already in the tool window are left in
   * place.
   */
  override fun dispose() {
    sessionToContent = mutableMapOf()
  }

  /**
   * Forwards each content removal from the tool window to the manager so its map stays in step
   * with the open tabs.
   */
  private class JupyterVarsContentManagerListener(val jupyterToolWindowManager: JupyterVarsToolWindowManager) : ContentManagerAdapter() {

    override fun contentRemoved(event: ContentManagerEvent) {
      val content = event.content
      jupyterToolWindowManager.contentRemoved(content)
    }
  }

  companion object {
    /**
     * Returns the project-level service instance.
     */
    fun getInstance(project: Project): JupyterVarsToolWindowManager =
      ServiceManager.getService(project, JupyterVarsToolWindowManager::class.java)
  }
}
