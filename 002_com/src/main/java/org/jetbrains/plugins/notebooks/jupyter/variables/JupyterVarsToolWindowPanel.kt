/*
 * Shows the variables of one notebook file inside a tool window panel, which holds either a
 * centred message label or a variables tree with a toolbar at its left. The tree reads its values
 * through a Python stack frame backed by a JupyterVarsFrameAccessor for the file. variablesView is
 * the shared state: it is null while a message is shown, and rebuildView builds a new tree
 * whenever it finds null. Clicks on the tree are logged as usage events. The panel is the parent
 * disposable of the tree and of the tool window content it creates.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.icons.AllIcons
import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.ClickListener
import com.intellij.ui.ListenerUtil
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import com.intellij.xdebugger.impl.frame.XStandaloneVariablesView
import com.jetbrains.python.debugger.PyDebuggerEditorsProvider
import com.jetbrains.python.debugger.PyStackFrame
import com.jetbrains.python.debugger.PyStackFrameInfo
import com.jetbrains.python.debugger.PyVariableViewSettings
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile
import java.awt.BorderLayout
import java.awt.event.MouseEvent
import javax.swing.JLabel
import javax.swing.SwingConstants

class JupyterVarsToolWindowPanel(val project: Project, val jupyterFile: JupyterVirtualFile) : SimpleToolWindowPanel(false), Disposable {
  /**
   * Null whenever a message is shown; rebuildView relies on this to decide whether a new tree must
   * be built.
   */
  private var variablesView: XStandaloneVariablesView? = null
  private var clickListener: ClickListener? = null

  init {
    showInitMessage()
  }


  /**
   * Clears the panel and builds a new frame accessor, tree and toolbar each time; nothing from an
   * earlier tree is reused.
   */
  private fun initVariablesView() {
    removeAll()

    val frameAccessor = JupyterVarsFrameAccessor(project, jupyterFile)
    // The frame carries empty info, so the tree's values come only from the frame accessor.
    val stackFrame = PyStackFrame(project, frameAccessor, PyStackFrameInfo("", "", "", null), null)
    // This must run before variablesView is reassigned, because it finds the listener through the
    // current view's panel; afterwards the old panel can no longer be reached.
    removeClickListener()
    variablesView = XStandaloneVariablesView(project, PyDebuggerEditorsProvider(), stackFrame)
    variablesView?.apply {
      // Registered under this panel, so the tree is disposed when the panel is.
      Disposer.register(this@JupyterVarsToolWindowPanel, this)
      add(panel, BorderLayout.CENTER)
      clickListener = object : ClickListener() {
        override fun onClick(event: MouseEvent, clickCount: Int): Boolean {
          logViewUsage()
          // Returning false leaves the click unhandled, so other handling of the click still
          // happens after the usage is logged.
          return false
        }
      }
      ListenerUtil.addClickListener(panel, clickListener)
    }

    createActionToolbar(frameAccessor)

    // Components were added to a container that may already be showing, so the layout is
    // recomputed before the repaint.
    validate()
    repaint()
  }

  fun logViewUsage() {
    FUCounterUsageLogger.getInstance().logEvent("jupyter.vars", "jupyter.vars.click")
  }

  private fun removeClickListener() {
    variablesView?.let { variablesView ->
      clickListener?.let {
        ListenerUtil.removeClickListener(variablesView.panel, it)
      }
    }
  }

  private fun createActionToolbar(frameAccessor: JupyterVarsFrameAccessor) {
    val toolbarActions = DefaultActionGroup()
    // The false argument makes the toolbar vertical, which suits its place on the WEST side.
    val actionToolbar = ActionManager.getInstance().createActionToolbar(javaClass.simpleName, toolbarActions, false)
    add(actionToolbar.component, BorderLayout.WEST)
    // The toolbar's actions take their context from this panel.
    actionToolbar.setTargetComponent(this)
    toolbarActions.add(RefreshAction(this))
    val settings = DefaultActionGroup("Settings", true)
    settings.templatePresentation.icon = AllIcons.General.GearPlain
    settings.add(PyVariableViewSettings.SimplifiedView(null))
    val variablesPolicyGroup = PyVariableViewSettings.VariablesPolicyGroup()
    // reload the variable values when the loading policy changes
    variablesPolicyGroup.addValuesPolicyListener { frameAccessor.updateValuesPolicy() }
    settings.add(variablesPolicyGroup)
    toolbarActions.add(settings)
  }

  /**
   * Replaces all content with one centred label and sets variablesView to null, so the next
   * rebuildView builds a fresh tree.
   */
  private fun showMessage(text: String) {
    removeAll()
    val initLabel = JLabel().apply {
      horizontalAlignment = SwingConstants.CENTER
      verticalAlignment = SwingConstants.CENTER
      this.text = text
    }
    add(initLabel)
    variablesView = null
    repaint()
  }

  fun showInitMessage() {
    showMessage("Variables are unavailable while cell is executing")
  }

  fun showRemoteWarning() {
    showMessage("Variables are unavailable for Remote Jupyter Server")
  }

  /**
   * After showInitMessage, variablesView is null, so a tree is built first and then refreshed;
   * when a tree is already shown, only its rebuildView runs.
   */
  fun rebuildView() {
    if (variablesView == null) {
      initVariablesView()
    }
    variablesView?.rebuildView()
  }

  /**
   * The content is disposed when its tab is closed, and because it is registered under the panel,
   * disposing the panel also disposes the content.
   */
  fun createContent(): Content {
    val contentFactory = ContentFactory.SERVICE.getInstance()
    val content = contentFactory.createContent(this, "Variables: " + jupyterFile.name, true)
    content.component = this
    content.setShouldDisposeContent(true)
    Disposer.register(this@JupyterVarsToolWindowPanel, content)
    return content
  }

  override fun dispose() {
    removeClickListener()
  }

  private class RefreshAction(val view: JupyterVarsToolWindowPanel) : AnAction("Refresh Variables", "Refresh Variables",
                                                                               AllIcons.Actions.Refresh) {
    override fun actionPerformed(e: AnActionEvent) {
      // Refresh always builds a new tree, even if one is shown; the following rebuildView then
      // finds variablesView set and only refreshes it.
      view.initVariablesView()
      view.rebuildView()
    }
  }
}
