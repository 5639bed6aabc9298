/*
 * Resolves file references inside notebook virtual files by borrowing the contexts of the file the
 * notebook came from, and claims only notebook virtual files.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi.resolve

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper
import com.intellij.psi.impl.source.resolve.reference.impl.providers.NullFileReferenceHelper
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile

class JupyterFileReferenceHelper : FileReferenceHelper() {
  override fun getContexts(project: Project?, file: VirtualFile): Collection<PsiFileSystemItem> {
    // A file that is not a notebook, or a notebook whose origin file is null, yields an empty list
    // rather than null.
    return (file as? NotebookVirtualFile)?.originFile?.let { NullFileReferenceHelper.INSTANCE.getContexts(project, it) } ?: arrayListOf()
  }

  override fun isMine(project: Project?, file: VirtualFile): Boolean {
    return file is NotebookVirtualFile
  }
}
