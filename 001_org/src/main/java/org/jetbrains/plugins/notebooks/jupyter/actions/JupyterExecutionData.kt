/*
 * Bundles the project, the Jupyter cell and its notebook file, which the run helpers destructure
 * after resolving an action event.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterCell

data class JupyterExecutionData(
  val project: Project,
  val jupyterCell: JupyterCell,
  val notebookVirtualFile: NotebookVirtualFile
)
