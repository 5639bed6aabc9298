/*
 * Combines a notebook's source editor with an HTML preview and supplies the toolbars around them.
 * The left toolbar holds a popup of cell actions, then run, interrupt and restart, then any
 * registered file actions, a server chooser and a kernel combo box. The right toolbar holds a
 * per-file trust checkbox and three display toggles. Each toggle copies the global settings,
 * changes one flag and publishes the before and after values on the application message bus. Every
 * instance subscribes in its init block and answers by calling notifyChanged on the new settings.
 * Kernel messages go straight to the preview, and disposal clears the data attached to the origin
 * file.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.TextEditorWithPreview
import com.intellij.openapi.fileEditor.TextEditorWithPreview.Layout
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.annotations.Nls
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookInsertCellAboveAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookInsertCellBelowAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookRunAllAboveAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookRunAllAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookRunAllBelowAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookRunCellAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookRunCellSelectBelowAction
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.JupyterCustomizer
import org.jetbrains.plugins.notebooks.jupyter.JupyterFrontEndForKernelApi
import org.jetbrains.plugins.notebooks.jupyter.actions.getAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterClearOutputsAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterConfigureShortcutsAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterRestartKernelAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterSelectCellAboveAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterSelectCellBelowAction
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterDebugAction
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JUPYTER_SETTINGS_TOPIC
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewFileEditor
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterSettingsChangeListener
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterStartServerAction
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterStopServerAction
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings
import org.jetbrains.plugins.notebooks.jupyter.trust.JupyterTrustManager

/**
 * The initial layout is evaluated once, in the superclass call. The editor name defaults to a
 * bundle message, but callers may pass their own.
 */
class JupyterTextEditorWithPreview(
  private val project: Project,
  private val fullFilePath: String,
  val sourceEditor: TextEditor,
  private val previewFileEditor: JupyterPreviewFileEditor,
  @Nls editorName: String = JupyterBundle.message("jupyter.notebook.editor.name"),
) : TextEditorWithPreview(sourceEditor, previewFileEditor, editorName, defaultLayout()), JupyterFrontEndForKernelApi {

  /**
   * This is kept as a field, not rebuilt per toolbar, so showErrorBalloonForKernelComboBoxAction
   * reaches the same instance the left toolbar displays.
   */
  private val kernelComboBoxAction = JupyterKernelManagementAction()

  init {
    // connect(this) makes this editor the connection's parent disposable, so the subscription ends
    // when the editor is disposed. The listener does not check who published. With two notebooks
    // open, one toggle click therefore makes notifyChanged run twice, once per instance.
    ApplicationManager.getApplication().messageBus.connect(this).apply {
      subscribe(JUPYTER_SETTINGS_TOPIC, JupyterSettingsChangeListener { before, after -> after.notifyChanged(before) })
    }
  }

  fun showErrorBalloonForKernelComboBoxAction(@NlsContexts.DialogMessage text: String) {
    @Suppress("UnstableApiUsage")
    kernelComboBoxAction.showWarning(text)
  }

  /**
   * The order of these arguments is the left-to-right order on the toolbar: the popup, then run
   * all, interrupt and restart, then a separator.
   */
  override fun createLeftToolbarActionGroup(): ActionGroup? {
    val group = DefaultActionGroup(
      createJupyterActionsPopup(),
      getAction(NotebookRunAllAction::class.java),
      getAction(JupyterInterruptKernelAction::class.java),
      getAction(JupyterRestartKernelAction::class.java),
      Separator.create()
    )
    addJupyterFileActions(group)
    group.addAll(
      JupyterServerChooserAction(),
      kernelComboBoxAction
    )
    return group
  }

  private fun addJupyterFileActions(defaultActionGroup: DefaultActionGroup) {
    // Children are read once, when the group is built, with a null event. If the id is missing or
    // is not an ActionGroup, the cast throws.
    val jupyterFileActions = (ActionManager.getInstance().getAction("JupyterFileActions") as ActionGroup).getChildren(null)
    // Explicitly check for empty - otherwise leading Separator is unnecessarily added, which ends up being a double separator
    if (jupyterFileActions.isNotEmpty()) {
      // The trailing separator sets the file actions apart from the server chooser that is added
      // next.
      defaultActionGroup.addAll(*jupyterFileActions, Separator.create())
    }
  }

  /**
   * The separators split the popup into sections: run and debug, insert, select, clear outputs,
   * server start and stop, and shortcuts.
   */
  private fun createJupyterActionsPopup(): ActionGroup {
    val group = DefaultActionGroup(
      getAction(NotebookRunCellAction::class.java),
      getAction(NotebookRunAllAboveAction::class.java),
      getAction(NotebookRunAllBelowAction::class.java),
      getAction(NotebookRunCellSelectBelowAction::class.java),
      getAction(JupyterDebugAction::class.java),
      Separator.create(),
      getAction(NotebookInsertCellAboveAction::class.java),
      getAction(NotebookInsertCellBelowAction::class.java),
      Separator.create(),
      getAction(JupyterSelectCellAboveAction::class.java),
      getAction(JupyterSelectCellBelowAction::class.java),
      Separator.create(),
      getAction(JupyterClearOutputsAction::class.java),
      Separator.create(),
      getAction(JupyterStartServerAction::class.java),
      getAction(JupyterStopServerAction::class.java),
      Separator.create(),
      getAction(JupyterConfigureShortcutsAction::class.java)
    )
    group.templatePresentation.text = JupyterBundle.message("jupyter.actions")
    group.templatePresentation.icon = AllIcons.Actions.IntentionBulb

    // Without isPopup, the group's children would be laid out inline in the toolbar instead of
    // behind the bulb-icon dropdown.
    group.isPopup = true
    return group
  }

  /**
   * Each toggle reads its flag from the global settings on every update, so its checked state
   * follows changes made anywhere. setSelected snapshots the settings with copy before writing, so
   * the published before value still holds the old flag. Copying after the write would make before
   * and after equal.
   */
  private fun createScrollingSyncActionGroup(): ActionGroup {
    return DefaultActionGroup(
      object : ToggleAction(JupyterBundle.message("jupyter.autoscroll.from.source.title"),
                            JupyterBundle.message("jupyter.autoscroll.from.source.description"),
                            AllIcons.General.AutoscrollFromSource) {
        override fun isSelected(e: AnActionEvent): Boolean {
          return JupyterSettings.getInstance().autoscrollFromSource
        }

        override fun setSelected(e: AnActionEvent, state: Boolean) {
          val before = JupyterSettings.getInstance().copy()
          JupyterSettings.getInstance().autoscrollFromSource = state
          settingsChanged(before)
        }
      },
      object : ToggleAction(JupyterBundle.message("jupyter.autoscroll.to.source.title"),
                            JupyterBundle.message("jupyter.autoscroll.to.source.description"),
                            AllIcons.General.AutoscrollToSource) {
        override fun isSelected(e: AnActionEvent): Boolean {
          return JupyterSettings.getInstance().autoscrollToSource
        }

        override fun setSelected(e: AnActionEvent, state: Boolean) {
          val before = JupyterSettings.getInstance().copy()
          JupyterSettings.getInstance().autoscrollToSource = state
          settingsChanged(before)
        }
      },
      object : ToggleAction(JupyterBundle.message("jupyter.show.sources.in.preview.title"),
                            JupyterBundle.message("jupyter.show.sources.in.preview.description"),
                            AllIcons.Actions.ShowCode) {
        override fun isSelected(e: AnActionEvent): Boolean {
          return JupyterSettings.getInstance().showSourcesInPreview
        }

        override fun setSelected(e: AnActionEvent, state: Boolean) {
          val before = JupyterSettings.getInstance().copy()
          JupyterSettings.getInstance().showSourcesInPreview = state
          settingsChanged(before)
        }
      }
    )
  }

  /**
   * The trust entry is looked up by the origin file's full path. A null view makes create fall
   * back to an always-untrusted action.
   */
  override fun createRightToolbarActionGroup(): ActionGroup? {
    val trustManager = JupyterTrustManager.getTrustManager(project)
    val fileSpecificTrustEntry = trustManager.asFileSpecificView(fullFilePath)
    return DefaultActionGroup(
      JupyterTrustAction.create(fileSpecificTrustEntry),
      createScrollingSyncActionGroup()
    )
  }

  /**
   * after defaults to the live global instance, which already holds the new flag. The sync
   * publisher runs every subscriber, this editor's own init listener included, before returning.
   */
  private fun settingsChanged(before: JupyterSettings, after: JupyterSettings = JupyterSettings.getInstance()) {
    ApplicationManager.getApplication().messageBus.syncPublisher(JUPYTER_SETTINGS_TOPIC).settingsChanged(before, after)
  }

  /**
   * Both keys are cleared only when an editor is registered on the file; otherwise
   * NOTEBOOK_VIRTUAL_FILE_KEY is left untouched.
   */
  private fun clearJupyterData(originalFile: VirtualFile) {
    if (originalFile.getUserData(JUPYTER_EDITOR_KEY) != null) {
      originalFile.putUserData(JUPYTER_EDITOR_KEY, null)
      originalFile.putUserData(NOTEBOOK_VIRTUAL_FILE_KEY, null)
    }
  }

  /**
   * Clearing happens only when the source editor's file is a NotebookVirtualFile. The data lives
   * on its origin file and is removed before super.dispose runs.
   */
  override fun dispose() {
    (sourceEditor.file as? NotebookVirtualFile)?.let { clearJupyterData(it.originFile) }
    super.dispose()
  }

  /**
   * Kernel messages bypass the source pane and go to the preview panel.
   */
  override fun sendMessageToFrontEnd(message: JupyterMessage) {
    previewFileEditor.sendMessageToFrontEnd(message)
  }

  companion object {
    /**
     * This is read only when an editor is constructed, so a later customizer change does not alter
     * the layout of editors that are already open.
     */
    private fun defaultLayout(): Layout =
      if (JupyterCustomizer.getInstance().showHtmlPreviewPanelByDefault()) {
        Layout.SHOW_EDITOR_AND_PREVIEW
      }
      else {
        Layout.SHOW_EDITOR
      }
  }
}
