/*
 * Supplies file-reference resolution contexts for JupyterVirtualFile instances, and isMine claims
 * only those files. getContexts delegates to NullFileReferenceHelper on the wrapped original file.
 * It falls back to an empty list when there is no original file, when the delegate returns null,
 * or when the file is not a JupyterVirtualFile.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi.resolve

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper
import com.intellij.psi.impl.source.resolve.reference.impl.providers.NullFileReferenceHelper
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterVirtualFile

class JupyterFileReferenceHelper : FileReferenceHelper() {
  override fun getContexts(project: Project?, file: VirtualFile): Collection<PsiFileSystemItem> {
    if (file is JupyterVirtualFile) {
      file.originalFile?.let { originalFile ->
        NullFileReferenceHelper.INSTANCE.getContexts(project, originalFile)?.let { return it }
      }
    }
    return ArrayList()
  }

  override fun isMine(project: Project?, file: VirtualFile): Boolean = file is JupyterVirtualFile
}
