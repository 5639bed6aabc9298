/*
 * Caches, for each project, the latest global variables and variable tree of every Pydev console,
 * keyed by its communication object. A single companion listener receives frame events from the
 * application message bus. It routes each event to the service of the communication's own project,
 * which stores the values or tree, or drops the entry when the session stops. Completion asks
 * getGlobalPythonVariables, which finds the console for the editor and returns the children of
 * that console's cached tree root.
 */
package com.jetbrains.python.scientific.console

import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.impl.frame.XStandaloneVariablesView
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree
import com.jetbrains.python.actions.PyExecuteInConsole
import com.jetbrains.python.console.PyExecuteConsoleCustomizer
import com.jetbrains.python.console.PydevConsoleCommunication
import com.jetbrains.python.console.PythonConsoleView
import com.jetbrains.python.debugger.PyFrameAccessor
import com.jetbrains.python.debugger.PyFrameListener
import com.jetbrains.python.debugger.state.PyRuntime
import com.jetbrains.python.debugger.state.PythonGlobalVariables
import java.util.concurrent.ConcurrentHashMap
import javax.swing.tree.TreeNode

class PyConsoleRuntimeEnvService(
  project: Project
) : PyRuntime, Disposable {

  init {
    val messageBus = ApplicationManager.getApplication().messageBus
    // connect(project) ties the subscription to the project, so it is disconnected when the
    // project is disposed.
    messageBus
      .connect(project)
      .subscribe(PyFrameListener.TOPIC, consoleListener)
  }

  companion object {
    /**
     * One stateless listener object serves every project; it finds the target service through
     * communication.project, and events whose project is null are ignored.
     */
    val consoleListener = ConsoleFrameListener()

    class ConsoleFrameListener : PyFrameListener {
      // Only values and views are cached, so frame changes need no handling.
      override fun frameChanged() {
        //nothing
      }

      // Removing the entry when the session ends keeps the map from holding stopped consoles.
      override fun sessionStopped(communication: PyFrameAccessor?) {
        if (communication is PydevConsoleCommunication) {
          val project = communication.project ?: return
          val consoleEnv = project.service<PyConsoleRuntimeEnvService>()
          consoleEnv.consoleEnv.remove(communication)
        }
      }

      override fun valuesUpdated(communication: PyFrameAccessor, values: XValueChildrenList) {
        if (communication is PydevConsoleCommunication) {
          val project = communication.project ?: return
          val consoleEnv = project.service<PyConsoleRuntimeEnvService>()
          consoleEnv.updateVariables(communication, values)
        }
      }

      override fun viewCreated(communication: PyFrameAccessor, view: XStandaloneVariablesView) {
        if (communication is PydevConsoleCommunication) {
          val project = communication.project ?: return
          val consoleEnv = project.service<PyConsoleRuntimeEnvService>()
          consoleEnv.setDebugTree(communication, view.tree)
        }
      }
    }

    /**
     * A custom descriptor is preferred when the file supports one and the lookup yields it;
     * otherwise this falls back to the currently selected Python console.
     */
    private fun getDescriptorIfExist(virtualFile: VirtualFile?, project: Project, editor: Editor): RunContentDescriptor? {
      if (virtualFile != null &&
          PyExecuteConsoleCustomizer.getInstance().isCustomDescriptorSupported(virtualFile)) {
        tryGetCustomDescriptor(project, editor)?.let { return it }
      }
      return PyExecuteInConsole.getSelectedPythonConsole(project)
    }

    private fun tryGetCustomDescriptor(project: Project, editor: Editor): RunContentDescriptor? {
      return try {
        // component1() takes the first component of the returned value; an IllegalStateException
        // from the lookup is treated as having no custom descriptor.
        PyExecuteInConsole.getCustomDescriptor(project, editor).component1()
      }
      catch (e: IllegalStateException) {
        null
      }
    }

    /**
     * Returns null when there is no descriptor, the console view is not a PythonConsoleView, the
     * communication is not Pydev, or a command is still running, so completion never reads from a
     * busy console.
     */
    fun getPyDevConsoleCommunication(virtualFile: VirtualFile, project: Project, editor: Editor): PydevConsoleCommunication? {
      val existingConsole = getDescriptorIfExist(virtualFile, project, editor) ?: return null

      val consoleView = existingConsole.executionConsole
      val pydev = consoleView as? PythonConsoleView ?: return null

      val consoleCommunication = pydev.executeActionHandler?.consoleCommunication as? PydevConsoleCommunication ?: return null
      if (consoleCommunication.isExecuting) return null
      return consoleCommunication
    }
  }

  /**
   * Each value holds both the variable list and the tree, which arrive through separate events and
   * are updated independently.
   */
  private val consoleEnv = ConcurrentHashMap<PydevConsoleCommunication, PythonGlobalVariables>()

  fun setDebugTree(communication: PyFrameAccessor?, tree: XDebuggerTree?) {
    if (communication !is PydevConsoleCommunication) return
    // compute keeps the earlier values and swaps in the tree. For example, after valuesUpdated and
    // then viewCreated, the entry holds both.
    consoleEnv.compute(communication) { _, variables -> PythonGlobalVariables(variables?.values, tree) }
  }

  fun updateVariables(communication: PydevConsoleCommunication, values: XValueChildrenList) {
    // Mirrors setDebugTree: the new values replace the old ones, while any tree already stored is
    // kept.
    consoleEnv.compute(communication) { _, variables -> PythonGlobalVariables(values, variables?.tree) }
  }

  /**
   * Yields null when no usable console is found, no entry exists yet, or no tree or root has been
   * stored.
   */
  override fun getGlobalPythonVariables(virtualFile: VirtualFile, project: Project, editor: Editor): List<TreeNode>? {
    return getPyDevConsoleCommunication(virtualFile, project, editor)
      ?.let { communication -> consoleEnv[communication] }
      ?.tree?.root?.children
  }

  override fun dispose() {
    // Drops every cached console entry when the service is disposed.
    consoleEnv.clear()
  }
}
