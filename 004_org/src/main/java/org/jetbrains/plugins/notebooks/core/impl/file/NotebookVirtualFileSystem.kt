package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileSystem
import java.util.Collections
import java.util.WeakHashMap

/**
 * The file system of the notebooks' editable copies (NotebookVirtualFile): it knows which copies hold changes not yet
 * written to their .ipynb files.
 */
class NotebookVirtualFileSystem : VirtualFileSystem() {
  private val modified: MutableSet<VirtualFile> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

  override fun getProtocol(): String = PROTOCOL

  fun markModified(file: VirtualFile) {
    modified += file
  }

  fun markUnmodified(file: VirtualFile) {
    modified -= file
  }

  fun isModified(file: VirtualFile): Boolean = file in modified

  companion object {
    const val PROTOCOL = "notebook"

    private val instance = NotebookVirtualFileSystem()

    @JvmStatic
    fun getNotebookVirtualFileSystem(): NotebookVirtualFileSystem = instance
  }
}
