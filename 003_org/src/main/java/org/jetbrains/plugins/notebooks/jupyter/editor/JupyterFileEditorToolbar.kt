/*
 * Builds the header shown above a notebook editor, made of two horizontal action toolbars. The
 * left toolbar holds cell editing, execution and kernel actions, and the right toolbar holds
 * server, kernel-management, trust, cell-navigation and browser actions. Both toolbars take their
 * data context from the editor's content component. One kernel-management action instance is
 * shared between the right toolbar and showErrorBalloonForKernelComboBoxAction, so warnings appear
 * on the control the user sees.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.editor.impl.EditorHeaderComponent
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.util.NlsContexts
import com.intellij.util.ui.JBInsets
import java.awt.BorderLayout
import java.awt.GridBagConstraints
import javax.swing.BoxLayout
import javax.swing.JPanel
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookDeleteCellAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookInsertCellBelowAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookMoveCellDownAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookMoveCellUpAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookRunAllAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookRunCellSelectBelowAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookSelectCellAboveAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookSelectCellBelowAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterCellTypeComboBox
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterClearOutputsAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterEditorCopyAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterEditorCutAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterEditorPasteAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterOpenNotebookInBrowserAction
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterRestartKernelAction
import org.jetbrains.plugins.notebooks.jupyter.actions.getAction
import org.jetbrains.plugins.notebooks.jupyter.debugger.JupyterDebugAction
import org.jetbrains.plugins.notebooks.jupyter.trust.JupyterTrustAction

class JupyterFileEditorToolbar(private val textEditor: TextEditor) : EditorHeaderComponent() {
  /**
   * This must be declared before init: Kotlin runs initializers in order, and
   * createRightToolbarActionGroup reads this field, so moving it lower would leave it null there.
   */
  private val jupyterKernelManagementAction = JupyterKernelManagementAction(textEditor.editor)
  private val leftToolbar: ActionToolbar
  private val rightToolbar: ActionToolbar

  init {
    // The two toolbars share the place name "EditorToolbar" but get separate action groups.
    leftToolbar = ActionManager.getInstance()
      .createActionToolbar("EditorToolbar", createLeftToolbarActionGroup(), true)
    rightToolbar = ActionManager.getInstance()
      .createActionToolbar("EditorToolbar", createRightToolbarActionGroup(), true)
    // With BorderLayout, the left panel sits at WEST and the right panel, added without a
    // constraint, fills CENTER.
    layout = BorderLayout()

    val leftPanel = JPanel()
    leftPanel.layout = BorderLayout()
    leftPanel.add(leftToolbar.component)
    add(leftPanel, BorderLayout.WEST)

    val rightPanel = JPanel()
    rightPanel.layout = BoxLayout(rightPanel, BoxLayout.X_AXIS)
    // An empty filler panel is added ahead of the right toolbar inside the X-axis box.
    rightPanel.add(JPanel(BorderLayout()), GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.PAGE_START, GridBagConstraints.HORIZONTAL, JBInsets.emptyInsets(), 0, 0))
    rightPanel.add(rightToolbar.component)
    add(rightPanel)

    // Setting the target component makes the actions resolve their context from the editor content
    // rather than from the toolbar itself.
    leftToolbar.targetComponent = this.textEditor.editor.contentComponent
    rightToolbar.targetComponent = this.textEditor.editor.contentComponent
  }

  /**
   * Entries appear in the order given. Separators divide them into: add, clipboard, move,
   * run/debug, and kernel and cell management. The group ends with the cell-type combo box and the
   * group registered under "JupyterEditorLeftToolbarActions", so actions registered there show at
   * the end.
   */
  private fun createLeftToolbarActionGroup(): ActionGroup {
    val copy: AnAction = getAction(JupyterEditorCopyAction::class.java)
    val paste: AnAction = getAction(JupyterEditorPasteAction::class.java)
    val cut: AnAction = getAction(JupyterEditorCutAction::class.java)
    val moveUp: AnAction = getAction(NotebookMoveCellUpAction::class.java)
    val moveDown: AnAction = getAction(NotebookMoveCellDownAction::class.java)
    val clearOutputs: AnAction = getAction(JupyterClearOutputsAction::class.java)
    val executeDown: AnAction = getAction(NotebookRunCellSelectBelowAction::class.java)
    val debug: AnAction = getAction(JupyterDebugAction::class.java)
    val restartKernel: AnAction = getAction(JupyterRestartKernelAction::class.java)
    val interruptKernel: AnAction = getAction(JupyterInterruptKernelAction::class.java)
    val executeAll: AnAction = getAction(NotebookRunAllAction::class.java)
    val deleteCell: AnAction = getAction(NotebookDeleteCellAction::class.java)
    // The insert-below action's template icon is replaced with the general Add icon.
    val addCell: AnAction = getAction(NotebookInsertCellBelowAction::class.java)
      .also { it.templatePresentation.icon = AllIcons.General.Add }

    return DefaultActionGroup(
      addCell,
      Separator.create(),
      cut,
      copy,
      paste,
      Separator.create(),
      moveUp,
      moveDown,
      Separator.create(),
      executeDown,
      debug,
      Separator.create(),
      interruptKernel,
      restartKernel,
      executeAll,
      clearOutputs,
      deleteCell,
      JupyterCellTypeComboBox(textEditor.editor),
      ActionManager.getInstance().getAction("JupyterEditorLeftToolbarActions")
    )
  }

  /**
   * The trust action needs the editor to be an EditorImpl, because the cast throws otherwise.
   * Server and kernel controls come first, then cell navigation, then opening in a browser.
   */
  private fun createRightToolbarActionGroup(): ActionGroup {
    val openInBrowser: AnAction = getAction(JupyterOpenNotebookInBrowserAction::class.java)
    val selectCellUp: AnAction = getAction(NotebookSelectCellAboveAction::class.java)
    val selectCellDown: AnAction = getAction(NotebookSelectCellBelowAction::class.java)

    return DefaultActionGroup(
      JupyterServerChooserAction(textEditor.editor),
      jupyterKernelManagementAction,
      JupyterTrustAction.create(textEditor.editor as EditorImpl),
      Separator.create(),
      selectCellUp,
      selectCellDown,
      Separator.create(),
      openInBrowser
    )
  }

  /**
   * Forwards the message to the same kernel-management action instance shown in the right toolbar.
   */
  fun showErrorBalloonForKernelComboBoxAction(@NlsContexts.DialogMessage text: String) {
    jupyterKernelManagementAction.showWarning(text)
  }
}
