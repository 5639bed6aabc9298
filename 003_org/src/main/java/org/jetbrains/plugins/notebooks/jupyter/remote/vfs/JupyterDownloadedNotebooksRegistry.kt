/*
 * Remembers, as an application service, which remote paths were last downloaded as notebooks. The
 * set is concurrent, so downloads on different threads can add and remove paths without locking.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.components.service
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.util.concurrent.ConcurrentHashMap

/** The remote paths whose last download was a notebook. */
class JupyterDownloadedNotebooksRegistry {
  private val notebooks: MutableSet<JupyterRemotePath> = ConcurrentHashMap.newKeySet()

  /**
   * Adding the same path twice keeps one entry.
   */
  fun add(remotePath: JupyterRemotePath) {
    notebooks.add(remotePath)
  }

  fun remove(remotePath: JupyterRemotePath) {
    notebooks.remove(remotePath)
  }

  operator fun contains(remotePath: JupyterRemotePath): Boolean = remotePath in notebooks

  companion object {
    fun getInstance(): JupyterDownloadedNotebooksRegistry = service()
  }
}
