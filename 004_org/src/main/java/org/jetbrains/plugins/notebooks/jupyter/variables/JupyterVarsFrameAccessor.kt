package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.openapi.project.Project
import com.jetbrains.python.debugger.PyFrameAccessor
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.variables.inline.JupyterInlineCallback

/** The frame of the notebook's kernel that the variables view shows, and the inline values it feeds. */
class JupyterVarsFrameAccessor(
  private val project: Project,
  val notebookFile: NotebookVirtualFile,
  val frameVarsCallback: JupyterInlineCallback?
) : PyFrameAccessor {
  override fun getProject(): Project = project

  /** The values' loading policy changed: the values are loaded again when the view is rebuilt. */
  fun valuesPolicyUpdated() {
  }
}
