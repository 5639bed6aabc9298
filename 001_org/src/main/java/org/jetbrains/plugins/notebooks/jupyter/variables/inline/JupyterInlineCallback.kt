package org.jetbrains.plugins.notebooks.jupyter.variables.inline

import com.intellij.xdebugger.frame.XValueChildrenList
import com.jetbrains.python.codeInsight.controlflow.ScopeOwner

/** Hears the variables of the notebook's frame, to show their values inline in the editor. */
interface JupyterInlineCallback {
  fun frameChanged(frameVars: XValueChildrenList, scopeOwner: ScopeOwner)
}
