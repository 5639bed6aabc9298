/*
 * Shows the variables of a Python Jupyter notebook in a tool window panel. It reuses the Python
 * debugger's variables view, fed by the notebook's runtime frame accessor, and adds a vertical
 * toolbar with refresh and view-settings actions. initVariablesView clears the panel, builds the
 * view and controls from the accessor, and passes the current values to an optional inline
 * callback. The refresh action repeats the value fetch in a background task and then calls
 * rebuildView.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.ClickListener
import com.intellij.ui.ListenerUtil
import com.intellij.xdebugger.frame.XValueChildrenList
import com.jetbrains.python.codeInsight.controlflow.ScopeOwner
import com.jetbrains.python.debugger.PyStackFrame
import com.jetbrains.python.debugger.PyStackFrameInfo
import com.jetbrains.python.debugger.PyVariableViewSettings
import java.awt.BorderLayout
import java.awt.event.MouseEvent
import org.jetbrains.plugins.notebooks.core.impl.file.getOriginFile
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.editor.completion.JupyterRuntimeEnvService
import org.jetbrains.plugins.notebooks.jupyter.variables.common.JupyterVarsToolWindowPanel
import org.jetbrains.plugins.notebooks.jupyter.variables.inline.JupyterInlineCallback
import org.jetbrains.plugins.notebooks.jupyter.variables.inline.getPythonJupyterPsiFile

class PythonJupyterVarsToolWindowPanel private constructor(project: Project, notebookFile: VirtualFile) :
  JupyterVarsToolWindowPanel(project, notebookFile) {
  override fun initVariablesView(frameVarsCallback: JupyterInlineCallback?) {
    // Clearing first means a rebuild replaces the old contents rather than adding to them, and the
    // panel stays empty when the service has no frame accessor for the notebook.
    removeAll()
    getService().getFrameAccessor(notebookFile)?.run {
      // A PyStackFrame is built around the accessor because createVariablesView takes a frame
      // rather than the accessor itself.
      val customFrame = PyStackFrame(project, this, PyStackFrameInfo("", "", "", null), null)

      // This runs while variablesView still refers to the previous view, before the field is
      // reassigned.
      removeClickListener()
      variablesView = getService().createVariablesView(notebookFile, customFrame)
      val values = getService().getXValueChildrenList(notebookFile)
      // Inline values are updated only when both the values and a callback exist; otherwise this
      // step is skipped.
      if (values != null && frameVarsCallback != null) {
        callJupyterInlineCallback(project, notebookFile, values, frameVarsCallback)
      }

      variablesView?.run {
        // Registering the view as a child disposable of this panel disposes it together with the
        // panel.
        Disposer.register(this@PythonJupyterVarsToolWindowPanel, this)
        add(panel, BorderLayout.CENTER)
        clickListener = object : ClickListener() {
          override fun onClick(event: MouseEvent, clickCount: Int): Boolean {
            logViewUsage()
            // Returning false leaves the click unconsumed, so the view still handles it normally.
            return false
          }
        }
        // The listener is kept in clickListener so that removeClickListener can detach it on the
        // next rebuild.
        ListenerUtil.addClickListener(panel, clickListener!!)
      }

      // Here this is the frame accessor, not the panel, because the call sits inside the
      // accessor's run block.
      createActionToolbar(this)

      // The children were swapped, so Swing must relayout and repaint to show them.
      validate()
      repaint()
    }
  }

  companion object {
    /**
     * The PSI lookup runs in a read action; if the file is null or not a ScopeOwner, the callback
     * is not called.
     */
    private fun callJupyterInlineCallback(project: Project, notebookFile: VirtualFile, values: XValueChildrenList, frameVarsCallback: JupyterInlineCallback) {
      ReadAction.compute<ScopeOwner, RuntimeException> {
        getPythonJupyterPsiFile(project, notebookFile.getOriginFile()) as? ScopeOwner
      }?.let { scopeOwner ->
        frameVarsCallback.frameChanged(values, scopeOwner)
      }
    }
  }

  private fun createActionToolbar(frameAccessor: JupyterVarsFrameAccessor) {
    val toolbarActions = DefaultActionGroup()
    // The false argument makes the toolbar vertical, which matches its WEST placement.
    val toolbar = ActionManager.getInstance().createActionToolbar("PythonJupyterVarsToolWindowPanel", toolbarActions, false)
    // The target component lets the toolbar actions take their data context from this panel.
    toolbar.targetComponent = this@PythonJupyterVarsToolWindowPanel
    this.add(toolbar.component, BorderLayout.WEST)

    toolbarActions.add(RefreshAction(this))

    val settings = DefaultActionGroup(JupyterBundle.message("jupyter.toolbar.variables.settings.short.name"), true)
    settings.templatePresentation.icon = AllIcons.General.GearPlain
    settings.add(PyVariableViewSettings.SimplifiedView(null))
    val variablesPolicyGroup = PyVariableViewSettings.VariablesPolicyGroup()
    // A change in the variables loading policy makes the accessor update how it loads values.
    variablesPolicyGroup.addValuesPolicyListener {
      frameAccessor.updateLoadingPolicy()
    }
    settings.add(variablesPolicyGroup)

    toolbarActions.add(settings)
    this.setToolbar(toolbar.component)
  }

  private class RefreshAction(val view: PythonJupyterVarsToolWindowPanel) :

    AnAction(
      JupyterBundle.message("jupyter.refresh.variables.title"),
      JupyterBundle.message("jupyter.refresh.variables.description"),
      AllIcons.Actions.Refresh
    ) {
    override fun actionPerformed(e: AnActionEvent) {
      // refreshEnv and the value fetch run in a background task, off the UI thread.
      ProgressManager.getInstance().run(object : Task.Backgroundable(e.project, JupyterBundle.message("jupyter.refresh.variables.description")) {
        override fun run(indicator: ProgressIndicator) {
          val service = view.project.service<JupyterRuntimeEnvService>()
          service.refreshEnv(view.notebookFile)
          // refresh variables
          val frameValues = service.getXValueChildrenList(view.notebookFile)
          val inlineCallback = view.getInlineCallback(view.project, view.notebookFile)
          if (frameValues != null && inlineCallback != null) {
            callJupyterInlineCallback(view.project, view.notebookFile, frameValues, inlineCallback)
          }
          // The view is rebuilt only after the environment and the inline values have been
          // refreshed.
          view.rebuildView()
        }
      })
    }
  }
}
