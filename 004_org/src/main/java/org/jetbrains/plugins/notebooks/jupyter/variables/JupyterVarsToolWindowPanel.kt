/*
 * Shows the variables of one Jupyter notebook in a tool window panel. The panel is in one of two
 * states: a centered message label, or a debugger-style variables tree built over a frame accessor
 * for the notebook. showMessage drops the tree by setting variablesView to null and clears the
 * inline values shown in the editor. rebuildView then creates the tree through initVariablesView
 * on its first call and afterwards only refreshes it. The Refresh toolbar action always recreates
 * the tree before rebuilding it. Inline values go through a callback from the project's
 * JupyterInlineService, and dispose detaches the click listener and clears those values.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.icons.AllIcons
import com.intellij.internal.statistic.eventLog.FeatureUsageData
import com.intellij.internal.statistic.service.fus.collectors.FUCounterUsageLogger
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.PsiManager
import com.intellij.ui.ClickListener
import com.intellij.ui.ListenerUtil
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentFactory
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.impl.frame.XStandaloneVariablesView
import com.jetbrains.python.codeInsight.controlflow.ScopeOwner
import com.jetbrains.python.debugger.PyDebuggerEditorsProvider
import com.jetbrains.python.debugger.PyStackFrame
import com.jetbrains.python.debugger.PyStackFrameInfo
import com.jetbrains.python.debugger.PyVariableViewSettings
import java.awt.BorderLayout
import java.awt.event.MouseEvent
import javax.swing.JLabel
import javax.swing.SwingConstants
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle.message
import org.jetbrains.plugins.notebooks.jupyter.variables.inline.JupyterInlineCallback
import org.jetbrains.plugins.notebooks.jupyter.variables.inline.JupyterInlineService

class JupyterVarsToolWindowPanel(
  val project: Project,
  val notebookFile: NotebookVirtualFile,
) : SimpleToolWindowPanel(false), Disposable {

  /**
   * Null while a message is shown and non-null after initVariablesView; rebuildView uses this to
   * choose between creating the tree and refreshing it.
   */
  private var variablesView: XStandaloneVariablesView? = null

  /**
   * Kept so the listener can be detached from the current tree's panel before the tree is replaced
   * and when the panel is disposed.
   */
  private var clickListener: ClickListener? = null

  companion object {
    private const val HELP_ID = "tool_window.jupyter_variables"
  }

  /**
   * The panel starts in the message state, so the first rebuildView builds the tree.
   */
  init {
    showInitMessage()
  }

  /**
   * Replaces the panel's contents with a new tree and toolbar over a fresh frame accessor; the
   * callback is null once the inline service is disposed.
   */
  private fun initVariablesView(frameVarsCallback: JupyterInlineCallback?) {
    removeAll()

    val frameAccessor = JupyterVarsFrameAccessor(project, notebookFile, frameVarsCallback)
    // The frame carries empty frame info, and its values are reached through frameAccessor.
    val stackFrame = PyStackFrame(project, frameAccessor, PyStackFrameInfo("", "", "", null), null)

    // Create variables view
    removeClickListener()
    // The removeClickListener call just above must run before this assignment, because it finds
    // the old panel through variablesView.
    variablesView = XStandaloneVariablesView(project, PyDebuggerEditorsProvider(), stackFrame)
    if (variablesView != null) {
      // Ties the tree's disposal to this panel.
      Disposer.register(this, variablesView!!)
      add(variablesView!!.panel, BorderLayout.CENTER)
      clickListener = object : ClickListener() {
        override fun onClick(event: MouseEvent, clickCount: Int): Boolean {
          logViewUsage()
          // Returning false leaves the click unconsumed, so the tree still handles it as usual.
          return false
        }
      }
      ListenerUtil.addClickListener(variablesView!!.panel, clickListener)
    }
    // removeAll also removed the old toolbar, so a new one is built here against the new accessor.
    createActionToolbar(frameAccessor)
    // The components were changed after layout, so validate and repaint make Swing lay out and
    // draw them.
    validate()
    repaint()
  }

  fun logViewUsage() {
    // Each click in the tree logs one counter event for this project.
    FUCounterUsageLogger.getInstance().logEvent("jupyter.vars", "jupyter.vars.click", FeatureUsageData().addProject(project))
  }

  /**
   * Does nothing unless both a tree and a listener exist.
   */
  private fun removeClickListener() {
    variablesView?.let {
      clickListener?.let {
        ListenerUtil.removeClickListener(variablesView!!.panel, clickListener)
      }
    }
  }

  private fun createActionToolbar(frameAccessor: JupyterVarsFrameAccessor) {
    val actionGroup: DefaultActionGroup = DefaultActionGroup()

    // Passing false makes the toolbar vertical, and it sits on the panel's west edge.
    val toolbar: ActionToolbar = ActionManager.getInstance().createActionToolbar("JupyterVarsToolWindowPanel", actionGroup, false)
    add(toolbar.getComponent(), BorderLayout.WEST)
    // With this panel as the target, the toolbar actions see the panel's data context, including
    // the help id from getData.
    toolbar.setTargetComponent(this)

    actionGroup.add(RefreshAction(this))

    val settings = DefaultActionGroup(
      message("jupyter.toolbar.variables.settings.short.name"), true)
    settings.templatePresentation.icon = AllIcons.General.GearPlain
    settings.add(PyVariableViewSettings.SimplifiedView(null))
    val variablesPolicyGroup = PyVariableViewSettings.VariablesPolicyGroup()
    // A change of values policy is passed to the accessor.
    variablesPolicyGroup.addValuesPolicyListener { frameAccessor.valuesPolicyUpdated() }
    settings.add(variablesPolicyGroup)
    actionGroup.add(settings)
  }

  /**
   * Returns the painter shared for the notebook's origin file, or null once the service is
   * disposed.
   */
  private fun getInlineCallback(project: Project, jupyterFile: NotebookVirtualFile): JupyterInlineCallback? {
    val inlineService = JupyterInlineService.getInstance(project)
    return inlineService.getInlineCallback(jupyterFile)
  }

  /**
   * Sends an empty variable list so that stale inline values disappear. It is skipped when there
   * is no callback, or when the origin file's PSI is not a ScopeOwner.
   */
  private fun clearInlineValuesData(project: Project, jupyterFile: NotebookVirtualFile) {
    val inlineCallback = getInlineCallback(project, jupyterFile)
    // The PSI lookup needs read access, so it runs inside a read action.
    val scopeOwner = ReadAction.compute<ScopeOwner?, Throwable> {
      PsiManager.getInstance(project).findFile(jupyterFile.originFile) as? ScopeOwner
    }
    scopeOwner?.let { owner ->
      inlineCallback?.frameChanged(XValueChildrenList.EMPTY, owner)
    }
  }

  private fun showMessage(@NlsContexts.DialogMessage text: String) {
    removeAll()

    val initLabel = JLabel().apply {
      horizontalAlignment = SwingConstants.CENTER
      verticalAlignment = SwingConstants.CENTER
      setText(text)
    }
    add(initLabel)

    // Clearing the field makes the next rebuildView create a new tree.
    variablesView = null
    clearInlineValuesData(project, notebookFile)
    repaint()
  }

  fun showInitMessage() = showMessage(message("variables.unavailable.while.cell.executing"))

  fun showRemoteWarning() = showMessage(message("variables.unavailable.for.remote.jupyter.server"))

  fun rebuildView() {
    if (variablesView == null) {
      initVariablesView(getInlineCallback(project, notebookFile))
    }
    else {
      variablesView?.rebuildView()
    }
  }

  /**
   * Builds the tab content with the prefix followed by the notebook's file name. The content
   * disposes this component when it is removed, and it is itself disposed together with the panel.
   */
  fun createContent(): Content {
    val contentFactory: ContentFactory = ContentFactory.SERVICE.getInstance()
    val content = contentFactory.createContent(this, JUPYTER_VARIABLES_TAB_PREFIX + notebookFile.name, true)
    content.setComponent(this)
    content.setShouldDisposeContent(true)
    Disposer.register(this, content)
    return content
  }

  override fun dispose() {
    removeClickListener()
    clearInlineValuesData(project, notebookFile)
  }

  private class RefreshAction(val view: JupyterVarsToolWindowPanel) : AnAction(
    message("jupyter.refresh.variables.title"),
    message("jupyter.refresh.variables.description"),
    AllIcons.Actions.Refresh) {
    /**
     * initVariablesView leaves variablesView non-null, so the rebuildView that follows takes its
     * refresh branch.
     */
    override fun actionPerformed(e: AnActionEvent) {
      // Recreate the variables view before rebuilding it
      val inlineCallback = view.getInlineCallback(view.project, view.notebookFile)
      view.initVariablesView(inlineCallback)
      view.rebuildView()
    }
  }

  /**
   * Supplies the help topic id for this panel; any other data key goes to the superclass.
   */
  override fun getData(dataId: String): Any? {
    if (PlatformDataKeys.HELP_ID.`is`(dataId)) {
      return HELP_ID
    }
    return super.getData(dataId)
  }
}
