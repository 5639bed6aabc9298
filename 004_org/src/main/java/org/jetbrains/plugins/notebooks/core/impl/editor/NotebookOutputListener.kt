package org.jetbrains.plugins.notebooks.core.impl.editor

import com.intellij.openapi.editor.Editor
import com.intellij.util.messages.Topic

interface NotebookOutputListener {
  /**
   * Signals that the output of some notebook cell has been updated.
   *
   * @param notebookEditor of the updated notebook.
   */
  fun outputUpdated(notebookEditor: Editor, startOffset: Int, length: Int) {}

  companion object {
    /**
     * Subscribers get this through a project message bus; JupyterOriginEventHandler publishes it
     * with the whole document range.
     */
    val TOPIC: Topic<NotebookOutputListener> = Topic.create("Notebook Output Update", NotebookOutputListener::class.java)
  }
}
