/*
 * Finds the PSI of a notebook in the Jupyter Python dialect, starting from its origin file.
 * Callers must hold read access, which is asserted. Returns null if the project is disposed, if no
 * Jupyter virtual file maps to the origin, or if there is no view provider.
 */
@file:JvmName("JupyterInlinePainterKt")

package org.jetbrains.plugins.notebooks.jupyter.variables.inline

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import org.jetbrains.plugins.notebooks.jupyter.editor.getJupyterVirtualFileByOriginalVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.python.JupyterPyDialect

fun getPythonJupyterPsiFile(project: Project, originalFile: VirtualFile): PsiFile? {
  ApplicationManager.getApplication().assertReadAccessAllowed()

  if (project.isDisposed) return null

  val jupyterVirtualFile = getJupyterVirtualFileByOriginalVirtualFile(originalFile) ?: return null
  return PsiManager.getInstance(project).findViewProvider(jupyterVirtualFile)?.getPsi(JupyterPyDialect)
}
