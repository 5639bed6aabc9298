/*
 * Finds the Python-dialect PSI of the Jupyter view for a notebook's original file. It returns null
 * when no Jupyter virtual file or view provider exists.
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

/**
 * @return PsiFile from python-compatible jupyter context
 */
fun getJupyterPythonPsiFile(project: Project, originalFile: VirtualFile): PsiFile? {
  // Callers must hold read access, as the painter does through runReadAction.
  ApplicationManager.getApplication().assertReadAccessAllowed()
  val jupyterVirtualFile = getJupyterVirtualFileByOriginalVirtualFile(originalFile)
  @Suppress("RedundantNullableReturnType")
  val file: PsiFile? = jupyterVirtualFile?.let {
    PsiManager.getInstance(project).findViewProvider(it)?.getPsi(JupyterPyDialect)
  }
  return file
}
