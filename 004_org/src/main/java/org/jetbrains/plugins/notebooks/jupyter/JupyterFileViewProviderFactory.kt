/*
 * Gives the platform a JupyterFileViewProvider for each Jupyter file it opens.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.lang.Language
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.FileViewProviderFactory
import com.intellij.psi.PsiManager

object JupyterFileViewProviderFactory : FileViewProviderFactory {
  override fun createFileViewProvider(
    file: VirtualFile,
    language: Language?,
    manager: PsiManager,
    eventSystemEnabled: Boolean
  ): JupyterFileViewProvider {
    // Language and eventSystemEnabled are not used, and the third argument is always true.
    return JupyterFileViewProvider(manager, file, true)
  }
}
