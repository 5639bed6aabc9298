/*
 * Project service that keeps one JupyterInlinePainter per original notebook file. Each painter is
 * made on first request and registered as a child disposable, so it is disposed with the service.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables.inline

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import java.util.concurrent.ConcurrentHashMap

class JupyterInlineService(private val project: Project): Disposable {
  /**
   * Returns null if the service is already disposed, otherwise the painter for the file, created on first request
   */
  fun getInlineCallback(notebookFile: NotebookVirtualFile): JupyterInlineCallback? {
    val originalFile = notebookFile.originFile

    return when {
        // After disposal no painter is made, since it would be registered to a parent that is
        // already disposed.
        Disposer.isDisposed(this) -> null
        else -> painters.computeIfAbsent(originalFile) {
          JupyterInlinePainter(project, notebookFile).also { Disposer.register(this, it) }
        }
    }
  }

  fun updateEditor(notebookFile: NotebookVirtualFile, editor: Editor) {
    // Only updates an existing painter and never creates one.
    painters[notebookFile.originFile]?.updateEditor(editor)
  }

  private var painters: ConcurrentHashMap<VirtualFile, JupyterInlinePainter> = ConcurrentHashMap()

  override fun dispose() {
    // Disposer disposes the painters as children, so the map is only replaced here.
    painters = ConcurrentHashMap()
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): JupyterInlineService = project.service<JupyterInlineService>()
  }
}
