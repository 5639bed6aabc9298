/*
 * Joins a source text editor and a Jupyter preview editor into one split editor, which also serves
 * as the kernel's front end by forwarding kernel messages to the preview. The left toolbar holds a
 * popup of cell, run and server actions, run-all, interrupt and restart, any actions registered
 * under "JupyterFileActions", a server chooser and the kernel combo box. The right toolbar holds a
 * trust checkbox and three settings toggles. Each toggle publishes a before/after pair on
 * JUPYTER_SETTINGS_TOPIC, and every open instance, the publisher included, rebuilds its source
 * document from the notebook model. On dispose, the Jupyter keys are removed from the origin file.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.WriteAction
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.fileEditor.TextEditorWithPreview
import com.intellij.openapi.fileEditor.TextEditorWithPreview.Layout
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ThrowableRunnable
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookRunAllAboveAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookRunAllAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookRunAllBelowAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookRunCellAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookRunCellSelectBelowAction
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.JupyterCustomizer
import org.jetbrains.plugins.notebooks.jupyter.JupyterFrontEndForKernelApi
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterClearOutputsAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterConfigureShortcutsAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterInsertCellAboveAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterInsertCellBelowAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterRestartKernelAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterSelectCellAboveAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterSelectCellBelowAction
import org.jetbrains.plugins.notebooks.jupyter.actions.getAction
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterMessage
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterDebugAction
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterPreviewFileEditor
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JupyterSettingsChangeListener
import org.jetbrains.plugins.notebooks.jupyter.editor.preview.JUPYTER_SETTINGS_TOPIC
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterStartServerAction
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterStopServerAction
import org.jetbrains.plugins.notebooks.jupyter.settings.JupyterSettings
import org.jetbrains.plugins.notebooks.jupyter.trust.JupyterTrustManager

/**
 * The initial layout comes from the companion's defaultLayout, because it must be computed before
 * the superclass constructor runs.
 */
class JupyterTextEditorWithPreview internal constructor(
  private val project: Project,
  private val fullFilePath: String,
  val sourceEditor: TextEditor,
  private val previewFileEditor: JupyterPreviewFileEditor,
  editorName: String
) : TextEditorWithPreview(
  sourceEditor,
  previewFileEditor,
  editorName,
  defaultLayout()
), JupyterFrontEndForKernelApi {

  /**
   * Kept as a field so that showErrorBalloonForKernelComboBoxAction reaches the same combo box
   * instance that the left toolbar shows.
   */
  private val kernelComboBoxAction = JupyterKernelManagementAction()

  init {
    // Passing this as the parent disposable ends the subscription when the editor is disposed, so
    // a closed editor no longer rewrites its document.
    val messageBusConnection = ApplicationManager.getApplication().messageBus.connect(this)
    // On any settings change, the source document is regenerated from the notebook model
    messageBusConnection.subscribe(JUPYTER_SETTINGS_TOPIC, object : JupyterSettingsChangeListener {
      // Both arguments are ignored, so any change, even one that leaves the values equal, triggers
      // a full rewrite of the document.
      override fun settingsChanged(before: JupyterSettings, after: JupyterSettings) {
        // Document.setText may only run inside a write action; this listener can be reached
        // synchronously from settingsChanged below.
        WriteAction.run(ThrowableRunnable<Throwable> {
          val editor = sourceEditor.editor
          val file = sourceEditor.file
          // Files that are not a NotebookVirtualFile are left untouched, because there is no
          // notebook model to regenerate from.
          if (file is NotebookVirtualFile) editor.document.setText(file.notebook.asSource())
        })
      }
    })
  }

  fun showErrorBalloonForKernelComboBoxAction(text: String) {
    kernelComboBoxAction.showWarning(text)
  }

  /**
   * Order on the toolbar: the actions popup, run all, interrupt, restart, a separator, the
   * registered file actions, then the server chooser and the kernel combo box.
   */
  override fun createLeftToolbarActionGroup(): ActionGroup? =
    DefaultActionGroup(
      createJupyterActionsPopup(),
      getAction(NotebookRunAllAction::class.java),
      getAction(JupyterInterruptKernelAction::class.java),
      getAction(JupyterRestartKernelAction::class.java),
      Separator.create()
    ).also { actionGroup ->
      addJupyterFileActions(actionGroup)
      actionGroup.addAll(
        JupyterServerChooserAction(),
        kernelComboBoxAction
      )
    }

  private fun addJupyterFileActions(actionGroup: DefaultActionGroup) {
    val actionManager = ActionManager.getInstance()
    // The id must be registered as an ActionGroup; the cast throws if it is missing or of another
    // type.
    val jupyterFileActionsGroup = actionManager.getAction("JupyterFileActions") as ActionGroup
    // The children are read with no event, so the list is the group's static content at toolbar
    // creation time.
    val jupyterFileActions = jupyterFileActionsGroup.getChildren(null)

    // The separator is only added when there are file actions, so an empty group leaves no doubled
    // separator.
    if (jupyterFileActions.isNotEmpty()) {
      actionGroup.addAll(*jupyterFileActions, Separator.create())
    }
  }

  private fun createJupyterActionsPopup(): ActionGroup =
    DefaultActionGroup(
      getAction(NotebookRunCellAction::class.java),
      getAction(NotebookRunAllAboveAction::class.java),
      getAction(NotebookRunAllBelowAction::class.java),
      getAction(NotebookRunCellSelectBelowAction::class.java),
      getAction(JupyterDebugAction::class.java),
      Separator.create(),
      getAction(JupyterInsertCellAboveAction::class.java),
      getAction(JupyterInsertCellBelowAction::class.java),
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
    ).also {
      // These settings make the group render as a single dropdown button with a bulb icon instead
      // of inlining its actions.
      it.templatePresentation.text = JupyterBundle.message("jupyter.actions")
      it.templatePresentation.icon = AllIcons.Actions.IntentionBulb
      it.isPopup = true
    }

  /**
   * Each toggle reads the shared application-wide JupyterSettings, so switching it in one editor
   * changes it for every open notebook editor.
   */
  private fun createScrollingSyncActionGroup(): ActionGroup =
    DefaultActionGroup(
      object : ToggleAction(
        JupyterBundle.message("jupyter.autoscroll.from.source.title"),
        JupyterBundle.message("jupyter.autoscroll.from.source.description"),
        AllIcons.General.AutoscrollFromSource
      ) {
        override fun isSelected(e: AnActionEvent): Boolean = JupyterSettings.getInstance().autoscrollFromSource

        override fun setSelected(e: AnActionEvent, state: Boolean) {
          // A copy is taken before the mutation so that listeners receive the old values as
          // before; without it, before and after would be the same object.
          val jupyterSettings = JupyterSettings.getInstance().copy()
          JupyterSettings.getInstance().autoscrollFromSource = state
          // The after argument defaults to the live settings instance, which already holds the new
          // state.
          settingsChanged(jupyterSettings)
        }
      },
      object : ToggleAction(
        JupyterBundle.message("jupyter.autoscroll.to.source.title"),
        JupyterBundle.message("jupyter.autoscroll.to.source.description"),
        AllIcons.General.AutoscrollToSource
      ) {
        override fun isSelected(e: AnActionEvent): Boolean = JupyterSettings.getInstance().autoscrollToSource

        override fun setSelected(e: AnActionEvent, state: Boolean) {
          val jupyterSettings = JupyterSettings.getInstance().copy()
          JupyterSettings.getInstance().autoscrollToSource = state
          settingsChanged(jupyterSettings)
        }
      },
      object : ToggleAction(
        JupyterBundle.message("jupyter.show.sources.in.preview.title"),
        JupyterBundle.message("jupyter.show.sources.in.preview.description"),
        AllIcons.Actions.ShowCode
      ) {
        override fun isSelected(e: AnActionEvent): Boolean = JupyterSettings.getInstance().showSourcesInPreview

        override fun setSelected(e: AnActionEvent, state: Boolean) {
          val jupyterSettings = JupyterSettings.getInstance().copy()
          JupyterSettings.getInstance().showSourcesInPreview = state
          settingsChanged(jupyterSettings)
        }
      }
    )

  /**
   * A null trust view from asFileSpecificView is handled by JupyterTrustAction.create.
   */
  override fun createRightToolbarActionGroup(): ActionGroup? =
    DefaultActionGroup(
      JupyterTrustAction.create(JupyterTrustManager.getTrustManager(project).asFileSpecificView(fullFilePath)),
      createScrollingSyncActionGroup()
    )

  /**
   * syncPublisher delivers to all subscribers on the calling thread before it returns, including
   * this editor's own listener from init.
   */
  private fun settingsChanged(before: JupyterSettings, after: JupyterSettings = JupyterSettings.getInstance()) =
    ApplicationManager.getApplication().messageBus.syncPublisher(JUPYTER_SETTINGS_TOPIC).settingsChanged(before, after)

  private fun clearJupyterData(originalFile: VirtualFile) {
    // Both keys are cleared only when an editor is recorded on the file, and always together.
    if (originalFile.getUserData(JUPYTER_EDITOR_KEY) != null) {
      originalFile.putUserData(JUPYTER_EDITOR_KEY, null)
      originalFile.putUserData(NOTEBOOK_VIRTUAL_FILE_KEY, null)
    }
  }

  override fun dispose() {
    val virtualFile = sourceEditor.file
    if (virtualFile is NotebookVirtualFile) {
      // The keys live on the origin file, not on the NotebookVirtualFile the source editor shows.
      clearJupyterData(virtualFile.originFile)
    }
    super.dispose()
  }

  /**
   * Kernel output goes only to the preview; the source editor never receives it.
   */
  override fun sendMessageToFrontEnd(message: JupyterMessage) = previewFileEditor.sendMessageToFrontEnd(message)

  companion object {
    private fun defaultLayout() = when {
      // With the customizer flag set, the editor opens split with the HTML preview; otherwise it
      // shows the source editor alone.
      JupyterCustomizer.getInstance().showHtmlPreviewPanelByDefault() -> Layout.SHOW_EDITOR_AND_PREVIEW
      else -> Layout.SHOW_EDITOR
    }
  }
}
