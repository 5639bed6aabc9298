/*
 * Shows one debug-adapter scope as an expandable group in the variables view. It loads the scope's
 * variables from the adapter when expanded and wraps each one as a JupyterRemotePyDebugValue.
 */
package org.jetbrains.plugins.notebooks.jupyter.debugger.remote

import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueGroup
import com.jetbrains.python.debugger.PyFrameAccessor
import icons.PythonIcons
import javax.swing.Icon
import kotlinx.coroutines.runBlocking
import org.jetbrains.annotations.Nls
import org.jetbrains.plugins.notebooks.jupyter.debugger.remote.dap.Scope
import org.jetbrains.plugins.notebooks.jupyter.debugger.remote.dap.Variable

class ScopeValueGroup(private val scope: Scope,
                      private val adapter: JupyterRemoteDebuggerAdapter,
                      name: @Nls String) : XValueGroup(name) {
  /**
   * Only the locals scope auto-expands and keeps its expansion state.
   */
  private val isLocalsGroup: Boolean = scope.presentationHint == "locals"

  override fun getIcon(): Icon = PythonIcons.Python.Debug.SpecialVar

  override fun computeChildren(node: XCompositeNode) {
    // runBlocking holds the calling thread until the adapter returns the variables.
    val variables = runBlocking { loadVariables(adapter, scope) }
    val groupChildren = XValueChildrenList()
    for (variable: Variable in variables) {
      // Requires adapter.debugProcess to be a PyFrameAccessor, otherwise the cast throws.
      val pyDebugValue = JupyterRemotePyDebugValue(variable, scope.variablesReference,
                                                   adapter.debugProcess as PyFrameAccessor)
      groupChildren.add(pyDebugValue);
    }
    // true marks this as the last batch, so the node stops loading.
    node.addChildren(groupChildren, true);
  }

  override fun isAutoExpand(): Boolean = isLocalsGroup

  override fun isRestoreExpansion(): Boolean = isLocalsGroup
}
