/*
 * Defines an extension point through which plugins react to a notebook editor being created. call
 * passes the editor to each registered extension in turn.
 */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName

interface NotebookEditorCreatedCallback {
  fun editorCreated(editor: Editor)

  companion object {
    private const val ID = "org.jetbrains.plugins.notebooks.editor.notebookEditorCreatedCallback"
    private val EP_NAME = ExtensionPointName.create<NotebookEditorCreatedCallback>(ID)

    fun call(editor: Editor) = EP_NAME.extensions.forEach { it.editorCreated(editor) }
  }
}
