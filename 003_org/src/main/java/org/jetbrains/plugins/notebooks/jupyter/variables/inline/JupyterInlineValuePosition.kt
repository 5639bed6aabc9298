package org.jetbrains.plugins.notebooks.jupyter.variables.inline

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.pom.Navigatable
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.impl.XDebuggerUtilImpl

/**
 * Line and offset are always 0, so the position is the start of the file.
 */
class JupyterInlineValuePosition(private val virtualFile: VirtualFile) : XSourcePosition {
  override fun getLine() = 0

  override fun getOffset() = 0

  override fun getFile(): VirtualFile = virtualFile

  override fun createNavigatable(project: Project): Navigatable = XDebuggerUtilImpl.createNavigatable(project, this)
}
