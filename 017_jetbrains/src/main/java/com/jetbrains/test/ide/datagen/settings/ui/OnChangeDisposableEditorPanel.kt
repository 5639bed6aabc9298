/*
 * Wraps an editor in a DisposableEditorPanel. While it is being built, it registers a document
 * listener that passes every change event of the editor's document to the given callback.
 */
package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.openapi.editor.DisposableEditorPanel
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener

class OnChangeDisposableEditorPanel(editor: Editor,
                                            onChange: (DocumentEvent) -> Unit) :
  DisposableEditorPanel(editor) {
  init {
    editor.document.addDocumentListener(object : DocumentListener {
      override fun documentChanged(event: DocumentEvent) = onChange(event)
    })
  }
}
