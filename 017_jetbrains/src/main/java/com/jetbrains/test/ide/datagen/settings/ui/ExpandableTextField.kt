package com.jetbrains.test.ide.datagen.settings.ui

import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.ui.EditorTextField
import com.intellij.ui.ExpandableEditorSupport

/**
 * Displays a value in a single line but allows expanding it to see the entire value
 */
class ExpandableTextField(text: String, onChanged: (String) -> Unit) : EditorTextField(text) {
    init {
        document.addDocumentListener(object : DocumentListener {
            override fun documentChanged(event: DocumentEvent) {
                // Reports the full text after every edit, not just the changed fragment.
                onChanged(document.text)
            }
        })
        // Construction alone attaches the expand control.
        ExpandableEditorSupport(this)
    }
}
