/*
 * Groups the project, current cell and notebook file that the run-above and run-below functions
 * take from getJupyterExecutionData.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

data class JupyterExecutionData(
  val project: Project,
  val jupyterCell: JupyterPsiCell,
  val notebookVirtualFile: NotebookVirtualFile
)
