/*
 * Joins a notebook source editor and an HTML preview in one split editor and fills its two
 * toolbars. The left toolbar holds run, kernel and server actions, a popup of cell actions and any
 * children of the registered JupyterFileActions group. The right toolbar holds the file trust
 * checkbox and three toggles over the global JupyterSettings. Each toggle copies the settings,
 * changes one flag, then publishes the old and new values on the application message bus, where
 * each open instance's listener repaints its source editor. Disposal clears the per-file editor
 * data on the notebook's origin file before the base editor is disposed.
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
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterClearOutputsAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterConfigureShortcutsAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterRestartKernelAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterSelectCellAboveAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterSelectCellBelowAction
import org.jetbrains.plugins.notebooks.jupyter.actions.getAction
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterDebugAction
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewFileEditor
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterSettingsChangeListener
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JUPYTER_SETTINGS_TOPIC
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterStartServerAction
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterStopServerAction
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings
import org.jetbrains.plugins.notebooks.jupyter.trust.JupyterTrustManager

/**
 * The starting layout comes from defaultLayout(), which is read once per construction, so a later
 * change to the customizer only affects editors opened after it.
 */
internal class JupyterTextEditorWithPreview(private val project: Project,
                                            private val virtualFile: VirtualFile,
                                            val sourceEditor: TextEditor,
                                            private val previewFileEditor: JupyterPreviewFileEditor,
                                            @Nls editorName: String = JupyterBundle.message("jupyter.notebook.editor.name"))
  : TextEditorWithPreview(sourceEditor, previewFileEditor, editorName, defaultLayout()) {

  /**
   * Kept as a field so the toolbar and showErrorBalloonForKernelComboBoxAction use the same
   * instance, and a warning shows on the combo box the user actually sees.
   */
  private val kernelComboBoxAction = JupyterKernelManagementAction()


  fun showErrorBalloonForKernelComboBoxAction(@NlsContexts.DialogMessage text: String) {
    kernelComboBoxAction.showWarning(text)
  }

  /**
   * Returns the file given to the constructor instead of the base editor's file; for the split
   * provider that is the original file, not the notebook virtual file the source editor is opened
   * on.
   */
  override fun getFile(): VirtualFile {
    return virtualFile
  }

  companion object {
    private fun defaultLayout(): Layout {
      // The preview starts visible only when the customizer asks for the HTML preview by default;
      // otherwise only the editor is shown.
      return if (JupyterCustomizer.getInstance().showHtmlPreviewPanelByDefault()) {
        Layout.SHOW_EDITOR_AND_PREVIEW
      }
      else {
        Layout.SHOW_EDITOR
      }
    }

  }

  /**
   * Order on the toolbar: the actions popup, Run All, interrupt, restart and a separator, then the
   * file actions with their own separator, then the server chooser and the kernel combo box.
   */
  override fun createLeftToolbarActionGroup(): ActionGroup? {
    return DefaultActionGroup(
      createJupyterActionsPopup(),
      getAction(NotebookRunAllAction::class.java),
      getAction(JupyterInterruptKernelAction::class.java),
      getAction(JupyterRestartKernelAction::class.java),
      Separator.create()).apply {
      addJupyterFileActions(this)
      addAll(JupyterServerChooserAction(), kernelComboBoxAction)
    }
  }

  private fun addJupyterFileActions(group: DefaultActionGroup) {
    val jupyterFileActions = ActionManager.getInstance()
      .getAction("JupyterFileActions") as ActionGroup
    // Children are read with a null event, so the list is taken without any data context from the
    // current editor.
    val actions = jupyterFileActions.getChildren(null)
    // When the group has no children nothing is added, which keeps a second separator from
    // following the one above.
    if (actions.isNotEmpty()) {
      group.addAll(*actions, Separator.create())
    }
  }

  /**
   * Adds run, debug, insert, select, clear-outputs, server and shortcut actions in groups split by
   * separators.
   */
  private fun createJupyterActionsPopup(): ActionGroup =
    DefaultActionGroup().apply {
      add(getAction(NotebookRunCellAction::class.java))
      add(getAction(NotebookRunAllAboveAction::class.java))
      add(getAction(NotebookRunAllBelowAction::class.java))
      add(getAction(NotebookRunCellSelectBelowAction::class.java))
      add(getAction(JupyterDebugAction::class.java))
      add(Separator.create())
      add(getAction(NotebookInsertCellAboveAction::class.java))
      add(getAction(NotebookInsertCellBelowAction::class.java))
      add(Separator.create())
      add(getAction(JupyterSelectCellAboveAction::class.java))
      add(getAction(JupyterSelectCellBelowAction::class.java))
      add(Separator.create())
      add(getAction(JupyterClearOutputsAction::class.java))
      add(Separator.create())
      add(getAction(JupyterStartServerAction::class.java))
      add(getAction(JupyterStopServerAction::class.java))
      add(Separator.create())
      add(getAction(JupyterConfigureShortcutsAction::class.java))

      // The template presentation sets the text and bulb icon that the toolbar shows for the whole
      // group.
      templatePresentation.apply {
        text = JupyterBundle.message("jupyter.actions")
        icon = AllIcons.Actions.IntentionBulb
      }
      // Marked as a popup so the group is shown as one drop-down button instead of spreading its
      // actions on the toolbar.
      isPopup = true
    }

  /**
   * Each toggle reads its state straight from the global settings, so every open editor shows the
   * same value.
   */
  private fun createScrollingSyncActionGroup(): ActionGroup {
    return DefaultActionGroup(
      object : ToggleAction(JupyterBundle.message("jupyter.autoscroll.from.source.title"),
                            JupyterBundle.message("jupyter.autoscroll.from.source.description"),
                            AllIcons.General.AutoscrollFromSource) {
        override fun isSelected(e: AnActionEvent) = JupyterSettings.getInstance().autoscrollFromSource
        override fun setSelected(e: AnActionEvent, state: Boolean) {
          // The copy has to be taken before the change; otherwise before and after would hold the
          // same values and listeners could not tell what changed.
          val before = JupyterSettings.getInstance().copy()
          JupyterSettings.getInstance().autoscrollFromSource = state
          // After the assignment, so the default after argument reads the already changed
          // settings.
          settingsChanged(before)
        }
      },
      object : ToggleAction(JupyterBundle.message("jupyter.autoscroll.to.source.title"),
                            JupyterBundle.message("jupyter.autoscroll.to.source.description"),
                            AllIcons.General.AutoscrollToSource) {
        override fun isSelected(e: AnActionEvent) = JupyterSettings.getInstance().autoscrollToSource
        override fun setSelected(e: AnActionEvent, state: Boolean) {
          val before = JupyterSettings.getInstance().copy()
          JupyterSettings.getInstance().autoscrollToSource = state
          settingsChanged(before)
        }
      },
      object : ToggleAction(JupyterBundle.message("jupyter.show.sources.in.preview.title"),
                            JupyterBundle.message("jupyter.show.sources.in.preview.description"),
                            AllIcons.Actions.ShowCode) {
        override fun isSelected(e: AnActionEvent) = JupyterSettings.getInstance().showSourcesInPreview
        override fun setSelected(e: AnActionEvent, state: Boolean) {
          val before = JupyterSettings.getInstance().copy()
          JupyterSettings.getInstance().showSourcesInPreview = state
          settingsChanged(before)
        }
      }
    )
  }

  override fun createRightToolbarActionGroup(): ActionGroup? {
    // The trust view is bound to this file's path; create() falls back to an always-untrusted
    // action when the view is null.
    val trustView = JupyterTrustManager.getTrustManager(project).asFileSpecificView(
      virtualFile.path)
    return DefaultActionGroup(JupyterTrustAction.create(trustView), createScrollingSyncActionGroup())
  }

  /**
   * Publishes synchronously, so all subscribers, this editor's listener included, run before the
   * toggle's setSelected returns.
   */
  private fun settingsChanged(before: JupyterSettings, after: JupyterSettings = JupyterSettings.getInstance()) {
    ApplicationManager.getApplication()
      .messageBus
      .syncPublisher(JUPYTER_SETTINGS_TOPIC)
      .settingsChanged(before, after)
  }

  private fun clearJupyterData(originalFile: VirtualFile) {
    // Both keys are cleared only when an editor is still recorded on the file; with no recorded
    // editor the notebook key is left as it is.
    if (originalFile.getUserData(JUPYTER_EDITOR_KEY) != null) {
      originalFile.putUserData(JUPYTER_EDITOR_KEY, null)
      originalFile.putUserData(NOTEBOOK_VIRTUAL_FILE_KEY, null)
    }
  }

  override fun dispose() {
    val file = sourceEditor.file
    // Only a notebook virtual file has an origin file to clean; any other file type skips the
    // cleanup.
    if (file is NotebookVirtualFile) clearJupyterData(file.originFile)
    // Cleanup runs before the base dispose, while the source editor and its file can still be
    // read.
    super.dispose()
  }

  init {
    // The connection is tied to this editor as its disposable, so the subscription ends when the
    // editor is disposed.
    ApplicationManager.getApplication().messageBus.connect(this).apply {
      subscribe(JUPYTER_SETTINGS_TOPIC, object : JupyterSettingsChangeListener {
        override fun settingsChanged(before: JupyterSettings, after: JupyterSettings) {
          // Redraw the source editor so it reflects the new settings
          sourceEditor.component.repaint()
        }
      })
    }
  }
}
