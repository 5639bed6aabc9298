package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileSystem
import org.jetbrains.plugins.notebooks.jupyter.JupyterFileType
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterNotebookBase
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import org.jetbrains.plugins.notebooks.jupyter.remote.vfs.JupyterRemoteFileSystem
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * The file system of the notebooks' editable copies (NotebookVirtualFile): a notebook's copy stands at the path of its
 * .ipynb file, holding the notebook read from it; it knows which copies hold changes not yet written to their .ipynb files.
 */
class NotebookVirtualFileSystem : VirtualFileSystem() {
  private val modified: MutableSet<VirtualFile> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))
  private val files: MutableMap<String, NotebookVirtualFile> = ConcurrentHashMap()

  override fun getProtocol(): String = PROTOCOL

  /**
   * The editable copy of the notebook at that path, made once from the .ipynb file; null when there is no notebook
   * there or its JSON is no notebook. A path "/<authority>/<path>" of a remote server's file already opened stands for
   * that remote file.
   */
  override fun findFileByPath(path: String): VirtualFile? {
    val originalFile = LocalFileSystem.getInstance().findFileByPath(path) ?: openedRemoteFile(path) ?: return null
    if (originalFile.isDirectory || originalFile.fileType !is JupyterFileType) return null
    files[originalFile.path]?.takeIf { it.isValid }?.let { return it }
    val notebook = originalFile.inputStream.reader(originalFile.charset).use { JupyterNotebookBase.createJupyterNotebook(it) } ?: return null
    return NotebookVirtualFile(originalFile, notebook).also { files[originalFile.path] = it }
  }

  private fun openedRemoteFile(path: String): VirtualFile? =
    (VirtualFileManager.getInstance().getFileSystem(JupyterRemoteFileSystem.PROTOCOL) as? JupyterRemoteFileSystem)
      ?.takeIf { path.trim('/').isNotEmpty() }?.findFileByPath(JupyterRemotePath.parse(path))

  fun markModified(file: VirtualFile) {
    modified += file
  }

  fun markUnmodified(file: VirtualFile) {
    modified -= file
  }

  fun isModified(file: VirtualFile): Boolean = file in modified

  companion object {
    const val PROTOCOL = "notebook"

    @JvmStatic
    fun getNotebookVirtualFileSystem(): NotebookVirtualFileSystem =
      VirtualFileManager.getInstance().getFileSystem(PROTOCOL) as NotebookVirtualFileSystem
  }
}
