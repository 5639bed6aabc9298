/*
 * Builds the tool window panel for a Jupyter console: vertical toolbars on the west side and an
 * editor panel supplied later in the center. Construction creates the execute action bound to the
 * view's handler, registers its shortcuts on the console editor and builds two toolbars. One holds
 * execute and restart, the other history browsing and saving. createContent wraps the panel as a
 * tab titled with the notebook file name, and disposing the panel disposes the console view.
 */
package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole

import com.intellij.execution.console.ConsoleExecuteAction
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.JBColor
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import com.intellij.util.ui.JBEmptyBorder

import java.awt.BorderLayout

import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JPanel

import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.actions.JupyterConsoleRestartAction
import org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.actions.JupyterConsoleSaveDocumentAction

class JupyterConsolePanel(private val consoleView: JupyterConsoleView) : SimpleToolWindowPanel(true), Disposable {

  private val notebookFile = consoleView.realNotebookVirtualFile
  private val executeAction: AnAction = ConsoleExecuteAction(consoleView, consoleView.myJupyterConsoleActionHandler)
  /**
   * Set only by createContent, so reading it earlier throws UninitializedPropertyAccessException.
   */
  lateinit var content: Content

  init {
    // The shortcuts are registered on the console editor component, so they act only while focus
    // is in that editor.
    executeAction.registerCustomShortcutSet(CustomShortcutSet.fromString("control ENTER", "shift ENTER"), consoleView.consoleEditor.component)
    add(createActionToolBar(), BorderLayout.WEST)
  }

  fun setMainPanel(jupyterEditorPanel: JComponent) {
    // Fills the center region; the toolbar built in init already holds the west region.
    add(jupyterEditorPanel, BorderLayout.CENTER)
  }

  fun createContent(): Content {
    val contentFactory = ContentFactory.getInstance()
    content = contentFactory.createContent(this, JupyterBundle.message("tab.title.JupyterConsole", notebookFile.file.name), true)
    content.component = this
    content.isShouldDisposeContent = true
    // Makes the content a child of this panel, so disposing the panel also disposes the tab
    // content.
    Disposer.register(this, content)
    return content
  }

  /**
   * Disposing the panel also disposes the console view it wraps.
   */
  override fun dispose() {
    Disposer.dispose(consoleView)
  }

  private fun createRightActionsGroup(): DefaultActionGroup {
    val rightActions = mutableListOf<AnAction>().apply {
      add(consoleView.historyController.browseHistory)
      add(JupyterConsoleSaveDocumentAction(consoleView))
    }
    return DefaultActionGroup().also {
      it.addAll(rightActions)
    }
  }

  private fun createLeftActionsGroup(): DefaultActionGroup {
    val leftActions = mutableListOf<AnAction>().apply {
      add(executeAction)
      add(JupyterConsoleRestartAction(consoleView).also {
        // Restart takes whatever shortcuts the Rerun action has, scoped to the console editor.
        it.registerCustomShortcutSet(ActionUtil.getShortcutSet("Rerun"), consoleView.consoleEditor.component)
      })
    }
    return DefaultActionGroup().also {
      it.addAll(leftActions)
    }
  }


  private fun createActionToolBar(): JPanel {
    val actionsPanel = JPanel(BorderLayout())

    val actionManager = ActionManager.getInstance()

    // The false argument makes the toolbar vertical.
    val leftActionsToolbar = actionManager.createActionToolbar(NAME, createLeftActionsGroup(), false)
    // Actions take their context from the console editor rather than from the toolbar.
    leftActionsToolbar.targetComponent = consoleView.consoleEditor.component
    actionsPanel.add(leftActionsToolbar.component, BorderLayout.WEST)

    val rightActionsToolbar = actionManager.createActionToolbar(NAME, createRightActionsGroup(), false)
    rightActionsToolbar.targetComponent = consoleView.consoleEditor.component
    // Draws a 1-pixel left line in the border color between the two toolbars. An empty border
    // sized from the toolbar's existing left inset is applied on every side, so the spacing is
    // kept.
    rightActionsToolbar.component.border = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(
      ACTION_TOOLBAR_TOP_BORDER_WIDTH,
      ACTION_TOOLBAR_LEFT_BORDER_WIDTH,
      ACTION_TOOLBAR_BOTTOM_BORDER_WIDTH,
      ACTION_TOOLBAR_RIGHT_BORDER_WIDTH,
      JBColor.border()), JBEmptyBorder(rightActionsToolbar.component.border.getBorderInsets(rightActionsToolbar.component).left))

    actionsPanel.add(rightActionsToolbar.component, BorderLayout.CENTER)

    return actionsPanel
  }

  companion object {
    /**
     * With these widths, only the left side of the matte border is drawn.
     */
    private const val ACTION_TOOLBAR_TOP_BORDER_WIDTH = 0
    private const val ACTION_TOOLBAR_RIGHT_BORDER_WIDTH = 0
    private const val ACTION_TOOLBAR_LEFT_BORDER_WIDTH = 1
    private const val ACTION_TOOLBAR_BOTTOM_BORDER_WIDTH = 0
    private const val NAME = "JupyterConsolePanel"
  }
}
