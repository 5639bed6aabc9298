/*
 * Keeps a snapshot of each Python notebook session's variables so that completion and variable
 * views can read them. Every lookup maps a notebook file to its session through
 * JupyterRuntimeService, then reads a concurrent map keyed by that session. Entries are created
 * after a cell finishes (through CellExecutionListener and createState) or by refreshEnv. They are
 * dropped when the session is deleted or the service is disposed. Until an entry exists, readers
 * get null.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.completion

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.impl.frame.XStandaloneVariablesView
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree
import com.jetbrains.python.debugger.PyDebuggerEditorsProvider
import com.jetbrains.python.debugger.PyStackFrame
import com.jetbrains.python.debugger.state.PyRuntime
import com.jetbrains.python.debugger.state.PythonGlobalVariables
import java.util.concurrent.ConcurrentHashMap
import javax.swing.tree.TreeNode
import kotlinx.coroutines.launch
import org.jetbrains.plugins.notebooks.core.api.NotebookDisposable
import org.jetbrains.plugins.notebooks.core.impl.file.BackedNotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionListener
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.editor.isPythonNotebook
import org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.JupyterConsoleService
import org.jetbrains.plugins.notebooks.jupyter.variables.JupyterVarsFrameAccessor

class JupyterRuntimeEnvService(private val project: Project) : PyRuntime, Disposable {
  /**
   * Written from the coroutine in createState and from refreshEnv while the getters read it, so it
   * has to stay concurrent.
   */
  private val environments = ConcurrentHashMap<JupyterNotebookSession, JupyterEnvState>()

  /**
   * sessionCreated does nothing because a state is only built after a cell runs; sessionDeleted
   * removes the entry so ended sessions and their frame accessors are not kept.
   */
  class EnvSessionListener : JupyterRuntimeService.Listener {
    override fun sessionCreated(session: JupyterNotebookSession) = Unit

    override fun sessionDeleted(session: JupyterNotebookSession) {
      val project = session.project
      val runtime = project.service<JupyterRuntimeEnvService>()
      runtime.environments.remove(session)
    }
  }

  /**
   * Returns null both when the file has no session and when that session has no state yet.
   */
  fun getXValueChildrenList(notebookVirtualFile: VirtualFile): XValueChildrenList? {
    val runtimeService = JupyterRuntimeService.getInstance(project)
    val session = runtimeService.getSession(notebookVirtualFile) ?: return null
    val jupyterEnvState = environments[session]
    return jupyterEnvState?.pythonVariablesState?.values
  }

  /**
   * The editor argument is unused, and the session is looked up with the passed project rather
   * than the field.
   */
  override fun getGlobalPythonVariables(virtualFile: VirtualFile, project: Project, editor: Editor): List<TreeNode>? {
    val runtimeService = JupyterRuntimeService.getInstance(project)
    val session = runtimeService.getSession(virtualFile) ?: return null
    val jupyterEnvState = environments[session]
    return jupyterEnvState?.pythonVariablesState?.tree?.root?.children
  }

  fun getFrameAccessor(notebookVirtualFile: VirtualFile): JupyterVarsFrameAccessor? {
    val runtimeService = JupyterRuntimeService.getInstance(project)
    val session = runtimeService.getSession(notebookVirtualFile) ?: return null
    val jupyterEnvState = environments[session]
    return jupyterEnvState?.frameAccessor
  }

  /**
   * Returns the view even if no state exists yet, in which case the tree is simply not attached;
   * it returns null only when the file has no session.
   */
  fun createVariablesView(notebookVirtualFile: VirtualFile, stackFrame: PyStackFrame): XStandaloneVariablesView? {
    val runtimeService = JupyterRuntimeService.getInstance(project)
    val session = runtimeService.getSession(notebookVirtualFile) ?: return null
    val variablesView = XStandaloneVariablesView(project, PyDebuggerEditorsProvider(), stackFrame)
    setVariablesTree(session, variablesView.tree)
    return variablesView
  }

  fun updateVariablesView(notebookVirtualFile: VirtualFile, variablesView: XStandaloneVariablesView) {
    val runtimeService = JupyterRuntimeService.getInstance(project)
    val session = runtimeService.getSession(notebookVirtualFile) ?: return
    setVariablesTree(session, variablesView.tree)
  }

  private fun setVariablesTree(session: JupyterNotebookSession, variablesTree: XDebuggerTree) {
    // computeIfPresent leaves absent sessions untouched; returning the same object keeps the
    // entry, since a null result would remove it.
    environments.computeIfPresent(session) { _: JupyterNotebookSession, jupyterEnvState: JupyterEnvState ->
      jupyterEnvState.setVariablesTree(variablesTree)
      jupyterEnvState
    }
  }

  class CellExecutionListener(private val project: Project) : JupyterCellExecutionListener {
    override fun executionFinished(notebookVirtualFile: BackedNotebookVirtualFile) {
      // The read runs under a read lock via ReadAction.compute; non-Python notebooks never get a
      // state.
      val isPythonNotebook = ReadAction.compute<Boolean, Throwable> {
        notebookVirtualFile.isPythonNotebook()
      }
      if (!isPythonNotebook) {
        return
      }
      val service = project.service<JupyterRuntimeEnvService>()
      // Uses the file registered with the console service, if any, so the state is stored under
      // that file's session.
      val realNotebookVirtualFile = service.getRealVirtualFileFromVirtualFile(notebookVirtualFile)
      service.createState(realNotebookVirtualFile)
    }
  }

  private fun createState(notebookVirtualFile: BackedNotebookVirtualFile) {
    NotebookDisposable.forProject(project).launch {
      val frameAccessor = JupyterVarsFrameAccessor(project, notebookVirtualFile)
      val data = frameAccessor.envState
      val runtimeService = JupyterRuntimeService.getInstance(project)
      // The session is looked up only after envState has been read; if it is gone by then, the
      // result is dropped and nothing is published.
      val session = runtimeService.getSession(notebookVirtualFile.virtualFile) ?: return@launch
      environments[session] = JupyterEnvState(frameAccessor, PythonGlobalVariables(data, null))
      // syncPublisher delivers the message synchronously after the map update, so subscribers that
      // call the getters see the new state.
      project.messageBus.syncPublisher(JupyterRuntimeProcessListener.TOPIC).pythonEnvironmentUpdated(notebookVirtualFile.virtualFile, data)
    }
  }

  /**
   * Unlike createState, this runs on the caller's thread, skips the console-file mapping and
   * publishes nothing.
   */
  fun refreshEnv(notebookVirtualFile: BackedNotebookVirtualFile) {
    val runtimeService = JupyterRuntimeService.getInstance(project)
    val session = runtimeService.getSession(notebookVirtualFile.virtualFile) ?: return
    // Inserts a state when none exists; otherwise it reuses the old frame accessor and reads a
    // fresh envState from it.
    environments.compute(session) { _: JupyterNotebookSession, jupyterEnvState: JupyterEnvState? ->
      val frameAccessor = jupyterEnvState?.frameAccessor ?: JupyterVarsFrameAccessor(project, notebookVirtualFile)
      val data = frameAccessor.envState
      JupyterEnvState(frameAccessor, PythonGlobalVariables(data, null))
    }
  }

  // Resolves the file registered for the given one by the console service, falling back to the file itself.
  private fun getRealVirtualFileFromVirtualFile(virtualFile: BackedNotebookVirtualFile): BackedNotebookVirtualFile {
    return service<JupyterConsoleService>().realVirtualFiles[virtualFile] ?: virtualFile
  }

  override fun dispose() {
    environments.clear()
  }
}
