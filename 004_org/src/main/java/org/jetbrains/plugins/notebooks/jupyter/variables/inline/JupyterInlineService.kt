/*
 * Keeps one inline painter per notebook origin file for a project. A painter is created on its
 * first request and registered for disposal with the service. Panels receive the painter as an
 * inline callback, while updateEditor passes an editor only to a painter that already exists.
 * After disposal no further callbacks are handed out.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables.inline

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.JvmStatic
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile

class JupyterInlineService(private val project: Project) : Disposable {
  /**
   * Keyed by origin file, so notebook files with the same origin share one painter.
   */
  private var painters =
    ConcurrentHashMap<VirtualFile, JupyterInlinePainter>()

  fun getInlineCallback(notebookFile: NotebookVirtualFile): JupyterInlineCallback? {
    val originalFile = notebookFile.originFile
    return if (Disposer.isDisposed(this)) {
      null
    }
    else painters.computeIfAbsent(originalFile) { k: VirtualFile? ->
      val inlinePainter = JupyterInlinePainter(project, notebookFile)
      // computeIfAbsent creates at most one painter per key, even when calls run concurrently, and
      // the Disposer registration disposes each painter with the service.
      Disposer.register(this, inlinePainter)
      return@computeIfAbsent inlinePainter
    }
  }

  fun updateEditor(notebookFile: NotebookVirtualFile, editor: Editor) {
    // If no callback has yet been requested for this file, there is no painter and the editor is
    // ignored.
    val painter = painters[notebookFile.originFile]
    painter?.updateEditor(editor)
  }

  override fun dispose() {
    // Only drops the map's references; the painters themselves are disposed through their
    // registration with this service.
    painters = ConcurrentHashMap()
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): JupyterInlineService {
      return project.getService(JupyterInlineService::class.java)
    }
  }
}
