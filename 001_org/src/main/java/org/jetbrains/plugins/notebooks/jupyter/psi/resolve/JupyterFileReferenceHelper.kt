/*
 * Lets file references inside notebook cells, such as the path in the example below, resolve
 * against the notebook's origin file, and claims only NotebookVirtualFile instances.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi.resolve

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper
import com.intellij.psi.impl.source.resolve.reference.impl.providers.NullFileReferenceHelper
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile

/**
 * Example:
 * ```
 * import numpy as np
 * DATA = np.array()
 * with open("./moby_dick.txt") as f:
 *     for word in f.split():
 *         print(word)
 * ```
 */
class JupyterFileReferenceHelper : FileReferenceHelper() {

  override fun getContexts(project: Project?, file: VirtualFile): Collection<PsiFileSystemItem> {
    val originFile = (file as? NotebookVirtualFile)?.originFile
    // Contexts come from the default helper run on the origin file. A non-notebook file or a null
    // origin yields an empty list.
    return originFile?.let { NullFileReferenceHelper.INSTANCE.getContexts(project, it) } ?: ArrayList()
  }

  override fun isMine(project: Project?, file: VirtualFile): Boolean = file is NotebookVirtualFile

}
